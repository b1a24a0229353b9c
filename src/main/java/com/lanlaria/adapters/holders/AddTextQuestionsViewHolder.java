/*
 * Holds the row where a new text question is typed. Each keystroke writes the text into the bound
 * PollAnswers through onTextChanged. The add button then passes that answer to the listener, so
 * the adapter receives the current text.
 */
package com.lanlaria.adapters.holders;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanlaria.R;
import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.base.adapter.holder.BaseViewHolder;
import com.lanlaria.model.PollAnswers;

public class AddTextQuestionsViewHolder extends BaseViewHolder implements TextWatcher {
    @BindView(R.id.txt_question)
    EditText questionText;

    public AddTextQuestionsViewHolder(View view, ItemListener listener) {
        super(view, listener);
        ButterKnife.bind(this, view);
        // The watcher is added once for the holder's life and writes into whichever item is bound
        // at the time.
        questionText.addTextChangedListener(this);
    }

    @Override
    public void bind(Object answer) {
        bindAnswer((PollAnswers) answer);
    }

    public void bindAnswer(PollAnswers answer)
    {
        super.bind(answer);
        // setText triggers onTextChanged, which writes the same text back into the answer.
        questionText.setText(answer.getAnswer());
    }

    @OnClick(R.id.btn_addquestion)
    void thisAddClick(final View view)
    {
        // The click is ignored when no listener was given.
        if (listener != null)
            listener.onItemClick(item, view);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        ((PollAnswers) item).setAnswer(s.toString());
    }

    @Override
    public void onClick(View view) {
        // Override the default listener
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Do nothing
    }
}

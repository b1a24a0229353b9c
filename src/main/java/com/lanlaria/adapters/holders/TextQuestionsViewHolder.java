/*
 * Shows one poll answer as plain text: bind casts the item to PollAnswers, stores it through the
 * base bind and puts the answer string into the bound text view.
 */
package com.lanlaria.adapters.holders;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlaria.R;
import com.lanlaria.base.adapter.holder.BaseViewHolder;
import com.lanlaria.model.PollAnswers;

public class TextQuestionsViewHolder extends BaseViewHolder {
    @BindView(R.id.txt_question)
    TextView questionText;

    @Override
    public void bind(Object item) {
        bindAnswer((PollAnswers)item);
    }

    public TextQuestionsViewHolder(View v) {
        super(v);
        ButterKnife.bind(this, v);
    }

    public void bindAnswer(PollAnswers item) {
        super.bind(item);
        questionText.setText(item.getAnswer());
    }
}

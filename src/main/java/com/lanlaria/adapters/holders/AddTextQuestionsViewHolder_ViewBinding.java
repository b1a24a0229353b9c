/*
 * Connects the question EditText and the add button of AddTextQuestionsViewHolder, routes button
 * clicks to thisAddClick, and undoes both on unbind.
 */
package com.lanlaria.adapters.holders;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class AddTextQuestionsViewHolder_ViewBinding implements Unbinder {
    private AddTextQuestionsViewHolder target;

    /**
     * Kept so unbind can detach the click listener set here.
     */
    private View addQuestionButton;

    public AddTextQuestionsViewHolder_ViewBinding(final AddTextQuestionsViewHolder target, View source) {
        this.target = target;

        View view;
        target.questionText = Utils.findRequiredViewAsType(source, R.id.txt_question, "field 'questionText'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_addquestion, "method 'thisAddClick'");
        addQuestionButton = view;
        // DebouncingOnClickListener drops taps that arrive before the previous click has been
        // handled, so a quick double tap triggers thisAddClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.thisAddClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        AddTextQuestionsViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.questionText = null;

        // Removing the listener stops the button from calling into a holder whose fields are now
        // null.
        addQuestionButton.setOnClickListener(null);
        addQuestionButton = null;
    }
}

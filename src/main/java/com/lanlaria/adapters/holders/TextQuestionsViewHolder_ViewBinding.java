/*
 * Assigns TextQuestionsViewHolder's single text view from the layout by id, and Utils throws if it
 * is missing or not a TextView. unbind clears the field and throws if run a second time.
 */
package com.lanlaria.adapters.holders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class TextQuestionsViewHolder_ViewBinding implements Unbinder {
  private TextQuestionsViewHolder target;

  public TextQuestionsViewHolder_ViewBinding(TextQuestionsViewHolder target, View source) {
    this.target = target;

    target.questionText = Utils.findRequiredViewAsType(source, R.id.txt_question, "field 'questionText'", TextView.class);
  }

  @Override
  public void unbind() {
    TextQuestionsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionText = null;
  }
}

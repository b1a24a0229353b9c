/*
 * Finds the answer row's layout, answer text and check views by id in the source view and stores
 * them in a PollAnswersViewHolder. unbind clears them again and can run only once.
 */
package com.lanlaria.adapters.holders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class PollAnswersViewHolder_ViewBinding implements Unbinder {
  private PollAnswersViewHolder target;

  public PollAnswersViewHolder_ViewBinding(PollAnswersViewHolder target, View source) {
    this.target = target;

    // layout and checkText are plain View fields, so they are looked up without a type check.
    target.layout = Utils.findRequiredView(source, R.id.ans_layout, "field 'layout'");
    target.answerText = Utils.findRequiredViewAsType(source, R.id.poll_answer, "field 'answerText'", TextView.class);
    target.checkText = Utils.findRequiredView(source, R.id.poll_answer_chk, "field 'checkText'");
  }

  @Override
  public void unbind() {
    PollAnswersViewHolder target = this.target;
    // A second unbind throws because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.answerText = null;
    target.checkText = null;
  }
}

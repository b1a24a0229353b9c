/*
 * Connects PollPhotoAnswersViewHolder to its views. The constructor looks up each view by id,
 * stores it in the holder's field and routes clicks on the check area to toggleCheckClick; unbind
 * reverses this. Utils.findRequiredView throws if an id is missing from the inflated layout,
 * naming the field in the message.
 */
package com.lanlaria.adapters.holders;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class PollPhotoAnswersViewHolder_ViewBinding implements Unbinder {
  private PollPhotoAnswersViewHolder target;

  private View checkLayoutView;

  public PollPhotoAnswersViewHolder_ViewBinding(final PollPhotoAnswersViewHolder target, View source) {
    this.target = target;

    View view;
    target.layout = Utils.findRequiredView(source, R.id.ans_layout, "field 'layout'");
    target.answerImg = Utils.findRequiredViewAsType(source, R.id.poll_answer, "field 'answerImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_check, "field 'checkLayout' and method 'toggleCheckClick'");
    target.checkLayout = view;
    checkLayoutView = view;
    // The debouncing listener ignores a click that follows another too quickly, so one tap toggles
    // the selection only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleCheckClick(v);
      }
    });
    target.checkText = Utils.findRequiredView(source, R.id.poll_answer_chk, "field 'checkText'");
  }

  @Override
  public void unbind() {
    PollPhotoAnswersViewHolder target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.answerImg = null;
    target.checkLayout = null;
    target.checkText = null;

    // Detaching the listener stops the view from holding the anonymous class, which refers to the
    // holder.
    checkLayoutView.setOnClickListener(null);
    checkLayoutView = null;
  }
}

/*
 * Wires PollActivity's views after ButterKnife.bind. Each field is found by id and type-checked,
 * failing if missing. The two admin buttons get debounced click listeners that call
 * togglePrivateBtnClick and closePollBtnClick, which declare no ids of their own. unbind nulls
 * every field and detaches both listeners, and throws if called a second time.
 */
package com.lanlaria.activities.polls;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class PollActivity_ViewBinding implements Unbinder {
  private PollActivity target;

  /**
   * Kept so unbind can remove the click listeners from these buttons.
   */
  private View togglePrivateView;
  private View closePollView;

  public PollActivity_ViewBinding(PollActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.pollClosedText = Utils.findRequiredViewAsType(source, R.id.poll_closed_text, "field 'pollClosedText'", TextView.class);
    target.answerList = Utils.findRequiredViewAsType(source, R.id.poll_answers, "field 'answerList'", RecyclerView.class);
    target.multipleAnsLabel = Utils.findRequiredView(source, R.id.txt_multiple_ans, "field 'multipleAnsLabel'");
    View view;
    view = Utils.findRequiredView(source, R.id.btn_toggle_private, "field 'togglePrivateBtn' and method 'togglePrivateBtnClick'");
    target.togglePrivateBtn = Utils.castView(view, R.id.btn_toggle_private, "field 'togglePrivateBtn'", Button.class);
    togglePrivateView = view;
    // DebouncingOnClickListener filters rapid repeated clicks, so a quick double tap triggers one
    // call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.togglePrivateBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close_poll, "field 'closePollBtn' and method 'closePollBtnClick'");
    target.closePollBtn = Utils.castView(view, R.id.btn_close_poll, "field 'closePollBtn'", Button.class);
    closePollView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closePollBtnClick();
      }
    });
  }

  @Override
  public void unbind() {
    PollActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.pollClosedText = null;
    target.answerList = null;
    target.multipleAnsLabel = null;
    target.togglePrivateBtn = null;
    target.closePollBtn = null;

    // Removing the listeners drops the anonymous classes that still reference the activity.
    togglePrivateView.setOnClickListener(null);
    togglePrivateView = null;
    closePollView.setOnClickListener(null);
    closePollView = null;
  }
}

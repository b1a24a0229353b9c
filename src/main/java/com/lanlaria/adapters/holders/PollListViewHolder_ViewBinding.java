/*
 * Finds the poll row's question, info and answers TextViews by id and stores them in a
 * PollListViewHolder. unbind nulls those fields again and throws if it is called a second time.
 */
package com.lanlaria.adapters.holders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class PollListViewHolder_ViewBinding implements Unbinder {
  private PollListViewHolder target;

  public PollListViewHolder_ViewBinding(PollListViewHolder target, View source) {
    this.target = target;

    target.pollText = Utils.findRequiredViewAsType(source, R.id.poll_text, "field 'pollText'", TextView.class);
    target.pollInfo = Utils.findRequiredViewAsType(source, R.id.poll_info, "field 'pollInfo'", TextView.class);
    target.pollAnswers = Utils.findRequiredViewAsType(source, R.id.poll_answers, "field 'pollAnswers'", TextView.class);
  }

  @Override
  public void unbind() {
    PollListViewHolder target = this.target;
    // Fails on a repeated unbind because the first call nulled target before clearing the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pollText = null;
    target.pollInfo = null;
    target.pollAnswers = null;
  }
}

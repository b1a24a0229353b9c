/*
 * Attaches VotesViewHolder to its layout. The constructor looks up the row, answer, details,
 * voters text, progress bar and date button by id, casting each to its widget type, and routes
 * debounced button taps to thisDateClick. unbind nulls every field, removes the button's listener
 * and refuses to run twice. A view missing from the layout makes Utils throw with the field name
 * in the message.
 */
package com.lanlaria.adapters.holders;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class VotesViewHolder_ViewBinding implements Unbinder {
  private VotesViewHolder target;

  private View thisDateBtnView;

  public VotesViewHolder_ViewBinding(final VotesViewHolder target, View source) {
    this.target = target;

    View view;
    // The row is kept as a plain View because the holder only changes its layout params.
    target.layout = Utils.findRequiredView(source, R.id.vote_layout, "field 'layout'");
    target.answerText = Utils.findRequiredViewAsType(source, R.id.text_answer, "field 'answerText'", TextView.class);
    target.voteDetails = Utils.findRequiredViewAsType(source, R.id.vote_details, "field 'voteDetails'", TextView.class);
    target.voteByText = Utils.findRequiredViewAsType(source, R.id.text_voteby, "field 'voteByText'", TextView.class);
    target.voteProgress = Utils.findRequiredViewAsType(source, R.id.progress_votes, "field 'voteProgress'", ProgressBar.class);
    // The button is found once, then cast for the field and kept so that unbind can remove its
    // listener.
    view = Utils.findRequiredView(source, R.id.btn_thisdate, "field 'thisDateBtn' and method 'thisDateClick'");
    target.thisDateBtn = Utils.castView(view, R.id.btn_thisdate, "field 'thisDateBtn'", Button.class);
    thisDateBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.thisDateClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    VotesViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.answerText = null;
    target.voteDetails = null;
    target.voteByText = null;
    target.voteProgress = null;
    target.thisDateBtn = null;

    // Detaching the listener drops the button's reference to the anonymous class, and through it
    // to the holder.
    thisDateBtnView.setOnClickListener(null);
    thisDateBtnView = null;
  }
}

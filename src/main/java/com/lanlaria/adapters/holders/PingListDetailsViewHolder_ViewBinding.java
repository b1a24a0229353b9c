/*
 * Wires a PingListDetailsViewHolder to its row layout: each view is found by id in the source view
 * and stored in the holder's fields, and taps on the accept and decline buttons go to the holder's
 * acceptBtnClick and declineBtnClick. unbind undoes this by clearing the fields and detaching both
 * listeners. It can run only once, because it nulls target first and throws on a second call.
 */
package com.lanlaria.adapters.holders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;
import com.lanlaria.views.CircularTextAwesome;

public class PingListDetailsViewHolder_ViewBinding implements Unbinder {
  private PingListDetailsViewHolder target;

  /**
   * Keeps the accept view so unbind can still remove its click listener after the holder's
   * acceptButton field has been cleared.
   */
  private View viewAccept;

  private View viewDecline;

  public PingListDetailsViewHolder_ViewBinding(final PingListDetailsViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.date = Utils.findRequiredViewAsType(source, R.id.chat_date, "field 'date'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.chat_descping, "field 'desc'", TextView.class);
    target.messageautopong = Utils.findRequiredViewAsType(source, R.id.autopongmessage, "field 'messageautopong'", TextView.class);
    target.circle = Utils.findRequiredViewAsType(source, R.id.circle, "field 'circle'", CircularTextAwesome.class);
    // An untyped lookup is used here because the same view is both cast into a Button field and
    // given a click listener.
    view = Utils.findRequiredView(source, R.id.acceptin, "field 'acceptButton' and method 'acceptBtnClick'");
    target.acceptButton = Utils.castView(view, R.id.acceptin, "field 'acceptButton'", Button.class);
    viewAccept = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.acceptBtnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.declinein, "field 'denyButton' and method 'declineBtnClick'");
    target.denyButton = Utils.castView(view, R.id.declinein, "field 'denyButton'", Button.class);
    viewDecline = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.declineBtnClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    PingListDetailsViewHolder target = this.target;
    // A repeated unbind fails fast here instead of dereferencing already-cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.date = null;
    target.desc = null;
    target.messageautopong = null;
    target.circle = null;
    target.acceptButton = null;
    target.denyButton = null;

    // The saved views are used because the holder's fields were nulled just above.
    viewAccept.setOnClickListener(null);
    viewAccept = null;
    viewDecline.setOnClickListener(null);
    viewDecline = null;
  }
}

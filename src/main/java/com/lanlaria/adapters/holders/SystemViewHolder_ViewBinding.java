/*
 * Wires SystemViewHolder to its layout. The constructor finds the row, status text and date
 * heading by id, with type checks, and sends debounced taps on the status text to onClick. unbind
 * clears the fields and the listener. A missing or mistyped view makes Utils throw with the field
 * name.
 */
package com.lanlaria.adapters.holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class SystemViewHolder_ViewBinding implements Unbinder {
  private SystemViewHolder target;

  private View statusTextView;

  public SystemViewHolder_ViewBinding(final SystemViewHolder target, View source) {
    this.target = target;

    View view;
    target.messageRowLayout = Utils.findRequiredViewAsType(source, R.id.message_row_layout, "field 'messageRowLayout'", LinearLayout.class);
    // The same view serves as the field and as the click source, so it is looked up once, then
    // cast and kept for unbind.
    view = Utils.findRequiredView(source, R.id.status_text, "field 'statusText' and method 'onClick'");
    target.statusText = Utils.castView(view, R.id.status_text, "field 'statusText'", TextView.class);
    statusTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.dateHead = Utils.findRequiredViewAsType(source, R.id.message_date_head, "field 'dateHead'", TextView.class);
  }

  @Override
  public void unbind() {
    SystemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a second unbind throw instead of clearing twice.
    this.target = null;

    target.messageRowLayout = null;
    target.statusText = null;
    target.dateHead = null;

    // Removing the listener drops the view's reference to the holder.
    statusTextView.setOnClickListener(null);
    statusTextView = null;
  }
}

/*
 * Fills StatusViewHolder's three view fields from the inflated layout by id, checking that each is
 * the expected widget type, and clears them again on unbind. Utils throws if a view is missing or
 * of the wrong type.
 */
package com.lanlaria.adapters.holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class StatusViewHolder_ViewBinding implements Unbinder {
  private StatusViewHolder target;

  public StatusViewHolder_ViewBinding(StatusViewHolder target, View source) {
    this.target = target;

    target.messageRowLayout = Utils.findRequiredViewAsType(source, R.id.message_row_layout, "field 'messageRowLayout'", LinearLayout.class);
    target.statusText = Utils.findRequiredViewAsType(source, R.id.status_text, "field 'statusText'", TextView.class);
    target.dateHead = Utils.findRequiredViewAsType(source, R.id.message_date_head, "field 'dateHead'", TextView.class);
  }

  @Override
  public void unbind() {
    StatusViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a repeated unbind throw.
    this.target = null;

    target.messageRowLayout = null;
    target.statusText = null;
    target.dateHead = null;
  }
}

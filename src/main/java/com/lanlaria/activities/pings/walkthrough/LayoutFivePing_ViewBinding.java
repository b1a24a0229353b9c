/*
 * Binds LayoutFivePing's start button: the constructor finds bottonestartping in the inflated view
 * and sends debounced clicks to btnStartPingClick, and unbind() removes that listener and drops
 * both references.
 */
package com.lanlaria.activities.pings.walkthrough;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class LayoutFivePing_ViewBinding implements Unbinder {
  private LayoutFivePing target;

  private View startPingView;

  public LayoutFivePing_ViewBinding(final LayoutFivePing target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, naming the bound method in the
    // error message.
    view = Utils.findRequiredView(source, R.id.bottonestartping, "method 'btnStartPingClick'");
    startPingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnStartPingClick();
      }
    });
  }

  @Override
  public void unbind() {
    LayoutFivePing target = this.target;
    // A null target marks bindings that were already released, so a second unbind fails at once
    // instead of touching a nulled view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    startPingView.setOnClickListener(null);
    startPingView = null;
  }
}

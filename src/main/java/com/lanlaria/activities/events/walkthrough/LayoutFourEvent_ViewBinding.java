/*
 * Binds LayoutFourEvent's btn_create_event view to btnCreateClick through a debouncing click
 * listener, and keeps the view so unbind can detach it. The constructor fails if the view is
 * missing; unbind clears the target and listener once and throws if called again.
 */
package com.lanlaria.activities.events.walkthrough;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class LayoutFourEvent_ViewBinding implements Unbinder {
  private LayoutFourEvent target;

  private View btnCreateEventView;

  public LayoutFourEvent_ViewBinding(final LayoutFourEvent target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_create_event, "method 'btnCreateClick'");
    btnCreateEventView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnCreateClick();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btnCreateEventView.setOnClickListener(null);
    btnCreateEventView = null;
  }
}

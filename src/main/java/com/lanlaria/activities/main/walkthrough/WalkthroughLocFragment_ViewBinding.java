/*
 * Finds the bottoneLocation view in the location page, routes its debounced clicks to
 * bntLocationClick, and detaches them on unbind.
 */
package com.lanlaria.activities.main.walkthrough;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class WalkthroughLocFragment_ViewBinding implements Unbinder {
  private WalkthroughLocFragment target;

  private View locationButton;

  public WalkthroughLocFragment_ViewBinding(final WalkthroughLocFragment target, View source) {
    this.target = target;

    View view;
    // Throws at bind time if the layout has no bottoneLocation, naming the bound method.
    view = Utils.findRequiredView(source, R.id.bottoneLocation, "method 'bntLocationClick'");
    locationButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.bntLocationClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A repeated unbind throws because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listener frees the anonymous class that holds the fragment.
    locationButton.setOnClickListener(null);
    locationButton = null;
  }
}

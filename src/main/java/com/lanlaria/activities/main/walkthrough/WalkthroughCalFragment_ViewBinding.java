/*
 * Finds the bottoneCalendario view in the calendar page layout and sends its debounced clicks to
 * btnCalendarClick. On unbind it detaches the listener and drops both references.
 */
package com.lanlaria.activities.main.walkthrough;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class WalkthroughCalFragment_ViewBinding implements Unbinder {
  private WalkthroughCalFragment target;

  private View calendarButton;

  public WalkthroughCalFragment_ViewBinding(final WalkthroughCalFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, naming the bound method. A layout without this
    // button therefore fails at bind time instead of on a click.
    view = Utils.findRequiredView(source, R.id.bottoneCalendario, "method 'btnCalendarClick'");
    calendarButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnCalendarClick();
      }
    });
  }

  @Override
  public void unbind() {
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Clearing the listener releases the anonymous class, which holds the target fragment.
    calendarButton.setOnClickListener(null);
    calendarButton = null;
  }
}

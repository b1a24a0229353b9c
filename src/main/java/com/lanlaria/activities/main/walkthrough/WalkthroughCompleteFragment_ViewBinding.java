/*
 * Finds the bottoneFine view in the completion page and routes its debounced clicks to
 * btnFineClick. On unbind it removes the listener and clears the stored references.
 */
package com.lanlaria.activities.main.walkthrough;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class WalkthroughCompleteFragment_ViewBinding implements Unbinder {
  private WalkthroughCompleteFragment target;

  private View finishButton;

  public WalkthroughCompleteFragment_ViewBinding(final WalkthroughCompleteFragment target, View source) {
    this.target = target;

    View view;
    // If the layout lacks bottoneFine, binding throws with the method name in the message.
    view = Utils.findRequiredView(source, R.id.bottoneFine, "method 'btnFineClick'");
    finishButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnFineClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Unbind works once; later calls throw because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Dropping the listener releases the anonymous class that holds the fragment.
    finishButton.setOnClickListener(null);
    finishButton = null;
  }
}

/*
 * Finds the view with id bottoneCalendario inside the VoIP page layout and sends its debounced
 * clicks to btnVoipClick. On unbind it removes the listener and clears references.
 */
package com.lanlaria.activities.main.walkthrough;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class WalkthroughVoipFragment_ViewBinding implements Unbinder {
  private WalkthroughVoipFragment target;

  private View voipButton;

  public WalkthroughVoipFragment_ViewBinding(final WalkthroughVoipFragment target, View source) {
    this.target = target;

    View view;
    // Binding throws if this id is absent from walkthrough_voip, naming btnVoipClick.
    view = Utils.findRequiredView(source, R.id.bottoneCalendario, "method 'btnVoipClick'");
    voipButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnVoipClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Only the first unbind succeeds; later ones throw since target is null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Clearing the listener drops the anonymous class holding the fragment.
    voipButton.setOnClickListener(null);
    voipButton = null;
  }
}

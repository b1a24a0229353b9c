/*
 * Assigns the LoginButton found under login_button to the fragment's loginButton field, and nulls
 * that field on unbind.
 */
package com.lanlaria.activities.main.walkthrough;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;
import com.lanlaria.R;

public class WalkthroughFBFragment_ViewBinding implements Unbinder {
  private WalkthroughFBFragment target;

  public WalkthroughFBFragment_ViewBinding(WalkthroughFBFragment target, View source) {
    this.target = target;

    // Also checks that the view is a LoginButton, throwing with the field name if it is missing or
    // of another class.
    target.loginButton = Utils.findRequiredViewAsType(source, R.id.login_button, "field 'loginButton'", LoginButton.class);
  }

  @Override
  public void unbind() {
    // target is copied to a local before this.target is nulled, so its field can still be cleared.
    WalkthroughFBFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginButton = null;
  }
}

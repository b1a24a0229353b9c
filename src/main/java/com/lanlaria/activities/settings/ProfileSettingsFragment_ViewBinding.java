/*
 * Connects ProfileSettingsFragment's annotated fields to views found in an inflated layout and
 * routes save-button clicks to saveBtnClick; unbind undoes all of it. One binding object pairs
 * with one view lifetime of the fragment.
 */
package com.lanlaria.activities.settings;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class ProfileSettingsFragment_ViewBinding implements Unbinder {
  private ProfileSettingsFragment target;

  private View buttonView;

  public ProfileSettingsFragment_ViewBinding(final ProfileSettingsFragment target, View source) {
    this.target = target;

    View view;
    target.usernameText = Utils.findRequiredViewAsType(source, R.id.text_user, "field 'usernameText'", TextView.class);
    target.statusText = Utils.findRequiredViewAsType(source, R.id.text_status, "field 'statusText'", TextView.class);
    // The button is looked up once and used for both the field and the click listener, so the
    // description names both uses if the view is missing.
    view = Utils.findRequiredView(source, R.id.btnsave, "field 'saveBtn' and method 'saveBtnClick'");
    target.saveBtn = Utils.castView(view, R.id.btnsave, "field 'saveBtn'", Button.class);
    buttonView = view;
    // DebouncingOnClickListener forwards each accepted click to doClick, which calls saveBtnClick
    // on the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveBtnClick();
      }
    });
  }

  @Override
  public void unbind() {
    ProfileSettingsFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.usernameText = null;
    target.statusText = null;
    target.saveBtn = null;

    // Removing the listener drops the button's reference back to the fragment.
    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}

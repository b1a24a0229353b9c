/*
 * Connects ContactProfileActivity's fields to the views in the source layout and wires two buttons
 * to its click methods. ButterKnife's Utils helpers throw if a view id is missing or has the wrong
 * type, so the layout must contain every listed id. unbind reverses the binding: it nulls each
 * field and detaches both click listeners, and it may run only once.
 */
package com.lanlaria.activities.contacts;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;
import com.lanlaria.base.views.CircularTextView;

public class ContactProfileActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks the bindings as cleared, so a second unbind throws instead of
   * silently doing nothing.
   */
  private ContactProfileActivity target;

  /**
   * The raw button1 view is kept here so unbind can still reach it and detach its listener after
   * target.button1 has been nulled.
   */
  private View viewButton1;

  private View viewButton2;

  public ContactProfileActivity_ViewBinding(final ContactProfileActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.invitarow = Utils.findRequiredViewAsType(source, R.id.inviarow, "field 'invitarow'", LinearLayout.class);
    target.bloccarow = Utils.findRequiredViewAsType(source, R.id.bloccarow, "field 'bloccarow'", LinearLayout.class);
    target.labelnumber = Utils.findRequiredViewAsType(source, R.id.labelnumber, "field 'labelnumber'", TextView.class);
    target.labelphone = Utils.findRequiredViewAsType(source, R.id.labelphone, "field 'labelphone'", TextView.class);
    // The button is fetched as a plain View and then cast, because that same View is needed to
    // attach the listener and is stored in viewButton1. The description string names both the
    // field and the method so a lookup failure says which binding broke.
    view = Utils.findRequiredView(source, R.id.button1, "field 'button1' and method 'msgBtnClick'");
    target.button1 = Utils.castView(view, R.id.button1, "field 'button1'", TextView.class);
    viewButton1 = view;
    // ButterKnife's debouncing listener ignores a click that arrives before the previous one has
    // finished posting, so a quick double tap calls msgBtnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.msgBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button2, "field 'button2' and method 'lockBtnClick'");
    target.button2 = Utils.castView(view, R.id.button2, "field 'button2'", TextView.class);
    viewButton2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.lockBtnClick();
      }
    });
    target.textstatus = Utils.findRequiredViewAsType(source, R.id.textstatus, "field 'textstatus'", TextView.class);
    target.textuser = Utils.findRequiredViewAsType(source, R.id.textuser, "field 'textuser'", TextView.class);
    target.imageletter = Utils.findRequiredViewAsType(source, R.id.contact_image_letter, "field 'imageletter'", CircularTextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.contact_image, "field 'image'", ImageView.class);
  }

  @Override
  public void unbind() {
    ContactProfileActivity target = this.target;
    // Read into a local and checked before clearing, so calling unbind twice fails loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.invitarow = null;
    target.bloccarow = null;
    target.labelnumber = null;
    target.labelphone = null;
    target.button1 = null;
    target.button2 = null;
    target.textstatus = null;
    target.textuser = null;
    target.imageletter = null;
    target.image = null;

    // The anonymous listeners capture target, so clearing them stops the views from keeping the
    // activity reachable after unbind.
    viewButton1.setOnClickListener(null);
    viewButton1 = null;
    viewButton2.setOnClickListener(null);
    viewButton2 = null;
  }
}

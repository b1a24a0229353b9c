/*
 * Binds TabContatti's five views from the inflated tab layout and routes clicks on buttonAct to
 * btnActClick. unbind nulls the fields and detaches that listener, and it may run only once.
 */
package com.lanlaria.activities.contacts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class TabContatti_ViewBinding implements Unbinder {
  private TabContatti target;

  /**
   * Keeps the button view so its listener can still be removed after target.buttonAct is nulled.
   */
  private View viewButtonAct;

  public TabContatti_ViewBinding(final TabContatti target, View source) {
    this.target = target;

    View view;
    target.mainImage = Utils.findRequiredViewAsType(source, R.id.mainImage, "field 'mainImage'", ImageView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.titleText, "field 'titleText'", TextView.class);
    target.descText = Utils.findRequiredViewAsType(source, R.id.descText, "field 'descText'", TextView.class);
    // Fetched as a plain View, then cast, because the same View gets the debounced listener that
    // calls btnActClick.
    view = Utils.findRequiredView(source, R.id.buttonAct, "field 'buttonAct' and method 'btnActClick'");
    target.buttonAct = Utils.castView(view, R.id.buttonAct, "field 'buttonAct'", Button.class);
    viewButtonAct = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnActClick();
      }
    });
    target.contactListView = Utils.findRequiredViewAsType(source, R.id.contactListView, "field 'contactListView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TabContatti target = this.target;
    // A second call fails here instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainImage = null;
    target.titleText = null;
    target.descText = null;
    target.buttonAct = null;
    target.contactListView = null;

    // Removes the listener that captures target, so the view no longer holds the fragment.
    viewButtonAct.setOnClickListener(null);
    viewButtonAct = null;
  }
}

/*
 * Butter Knife binding for TabListe: the constructor finds the image, the two text views, the
 * button and the RecyclerView in the source view, assigns them to the target's fields and wires
 * the button to btnActClick through a debounced click listener. unbind nulls those fields and
 * removes the listener, and it may run only once; a second call throws IllegalStateException.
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

public class TabListe_ViewBinding implements Unbinder {
  private TabListe target;

  private View viewButtonAct;

  public TabListe_ViewBinding(final TabListe target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type, so the
    // layout and the fields must agree.
    target.mainImage = Utils.findRequiredViewAsType(source, R.id.mainImage, "field 'mainImage'", ImageView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.titleText, "field 'titleText'", TextView.class);
    target.descText = Utils.findRequiredViewAsType(source, R.id.descText, "field 'descText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.buttonAct, "field 'buttonAct' and method 'btnActClick'");
    target.buttonAct = Utils.castView(view, R.id.buttonAct, "field 'buttonAct'", Button.class);
    // The button view is kept here so unbind can still remove its listener after the target's
    // field is cleared.
    viewButtonAct = view;
    // DebouncingOnClickListener ignores a tap that follows another too closely, so a double tap
    // calls btnActClick once.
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
    TabListe target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainImage = null;
    target.titleText = null;
    target.descText = null;
    target.buttonAct = null;
    target.contactListView = null;

    viewButtonAct.setOnClickListener(null);
    viewButtonAct = null;
  }
}

/*
 * Connects TabEventi's view fields to the views found by id in the inflated layout, and routes
 * clicks on buttonAct to btnActivityClick through a debouncing listener. unbind clears those same
 * fields and the click listener, and it may run only once.
 */
package com.lanlaria.activities.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class TabEventi_ViewBinding implements Unbinder {
  private TabEventi target;

  private View buttonView;

  /**
   * The button view is also kept in buttonView, so unbind can detach its listener after the
   * target's field has been cleared.
   */
  public TabEventi_ViewBinding(TabEventi target, View source) {
    this.target = target;

    View view;
    target.mainImage = Utils.findRequiredViewAsType(source, R.id.mainImage, "field 'mainImage'", ImageView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.titleText, "field 'titleText'", TextView.class);
    target.descText = Utils.findRequiredViewAsType(source, R.id.descText, "field 'descText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.buttonAct, "field 'buttonAct' and method 'btnActivityClick'");
    target.buttonAct = Utils.castView(view, R.id.buttonAct, "field 'buttonAct'", Button.class);
    buttonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnActivityClick(v);
      }
    });
    target.eventListView = Utils.findRequiredViewAsType(source, R.id.view_eventlist, "field 'eventListView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TabEventi target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainImage = null;
    target.titleText = null;
    target.descText = null;
    target.buttonAct = null;
    target.eventListView = null;

    // Detaching the listener drops the anonymous listener's reference to the fragment.
    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}

/*
 * Connects the activity's view fields to views in its layout: the constructor finds each of the
 * seven views by id inside the source view, checks its type and assigns it, and unbind later
 * clears them all. The quoted field names identify the field in the error raised when a required
 * view is missing or has the wrong type.
 */
package com.lanlaria.activities.events;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class EventSearchActivity_ViewBinding implements Unbinder {
  private EventSearchActivity target;

  public EventSearchActivity_ViewBinding(EventSearchActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mainImage = Utils.findRequiredViewAsType(source, R.id.mainImage, "field 'mainImage'", ImageView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleText'", TextView.class);
    target.descText = Utils.findRequiredViewAsType(source, R.id.desc, "field 'descText'", TextView.class);
    target.buttonAct = Utils.findRequiredViewAsType(source, R.id.buttonAct, "field 'buttonAct'", Button.class);
    target.eventList = Utils.findRequiredViewAsType(source, R.id.eventList, "field 'eventList'", RecyclerView.class);
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipeRefresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    EventSearchActivity target = this.target;
    // A second unbind throws because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference means this object no longer holds on to the activity after unbinding.
    this.target = null;

    target.toolbar = null;
    target.mainImage = null;
    target.titleText = null;
    target.descText = null;
    target.buttonAct = null;
    target.eventList = null;
    target.swipeRefresh = null;
  }
}

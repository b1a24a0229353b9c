/*
 * Fills PingDetailsActivity's RecyclerView, Toolbar and three counter TextViews from the given
 * root view, and nulls them again on unbind. ButterKnife.bind(this) runs after setContentView in
 * onCreate, so these ids can be found.
 */
package com.lanlaria.activities.pings;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class PingDetailsActivity_ViewBinding implements Unbinder {
  private PingDetailsActivity target;

  public PingDetailsActivity_ViewBinding(PingDetailsActivity target, View source) {
    this.target = target;

    // Each lookup requires the id and checks the view class. A missing or wrongly typed view
    // throws, naming the field.
    target.pingListView = Utils.findRequiredViewAsType(source, R.id.view_pinglist, "field 'pingListView'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.text_inviati = Utils.findRequiredViewAsType(source, R.id.text_inviati, "field 'text_inviati'", TextView.class);
    target.text_risposti = Utils.findRequiredViewAsType(source, R.id.text_risposti, "field 'text_risposti'", TextView.class);
    target.text_ricevuti = Utils.findRequiredViewAsType(source, R.id.text_ricevuti, "field 'text_ricevuti'", TextView.class);
  }

  @Override
  public void unbind() {
    // target is held in a local so its fields can be cleared after this.target is nulled; a second
    // unbind then throws.
    PingDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pingListView = null;
    target.toolbar = null;
    target.text_inviati = null;
    target.text_risposti = null;
    target.text_ricevuti = null;
  }
}

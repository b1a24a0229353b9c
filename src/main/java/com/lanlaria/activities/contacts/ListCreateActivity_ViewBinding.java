/*
 * Assigns ListCreateActivity's five views from the source layout by id and nulls them in unbind.
 * No click handlers are bound here, because ListCreateActivity sets its listeners itself in
 * onCreate.
 */
package com.lanlaria.activities.contacts;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class ListCreateActivity_ViewBinding implements Unbinder {
  private ListCreateActivity target;

  public ListCreateActivity_ViewBinding(ListCreateActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.namelist = Utils.findRequiredViewAsType(source, R.id.namelist, "field 'namelist'", EditText.class);
    target.cImgView = Utils.findRequiredViewAsType(source, R.id.img_profilepic, "field 'cImgView'", ImageView.class);
    target.buttonSelect = Utils.findRequiredViewAsType(source, R.id.buttonselect, "field 'buttonSelect'", Button.class);
    target.userlist = Utils.findRequiredViewAsType(source, R.id.view_userlist, "field 'userlist'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ListCreateActivity target = this.target;
    // A second unbind throws; target is cleared before the fields so the bindings are marked
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.namelist = null;
    target.cImgView = null;
    target.buttonSelect = null;
    target.userlist = null;
  }
}

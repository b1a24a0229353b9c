/*
 * Binds LiveActivity's views by id and attaches click handlers, so buttonAct and add_photo_btn
 * call addPhotoClick and refresh_btn calls refreshBtnClick; unbind undoes all of it. Every lookup
 * is required, so a layout without one of these ids fails during binding. Clicks go through
 * ButterKnife's DebouncingOnClickListener, which ignores rapid repeat clicks.
 */
package com.lanlaria.activities.events;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class LiveActivity_ViewBinding implements Unbinder {
  private LiveActivity target;

  /**
   * The clickable views are kept here so unbind can remove their listeners after the activity's
   * fields are nulled.
   */
  private View viewButtonAct;

  private View viewRefreshBtn;

  private View viewAddPhotoBtn;

  public LiveActivity_ViewBinding(final LiveActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mainImage = Utils.findRequiredViewAsType(source, R.id.mainImage, "field 'mainImage'", ImageView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleText'", TextView.class);
    target.descText = Utils.findRequiredViewAsType(source, R.id.desc, "field 'descText'", TextView.class);
    // The lookup fails when the view is missing; castView then fails if it is not a Button.
    view = Utils.findRequiredView(source, R.id.buttonAct, "field 'buttonAct' and method 'addPhotoClick'");
    target.buttonAct = Utils.castView(view, R.id.buttonAct, "field 'buttonAct'", Button.class);
    viewButtonAct = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addPhotoClick();
      }
    });
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.liveGallery = Utils.findRequiredViewAsType(source, R.id.live_gallery, "field 'liveGallery'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.refresh_btn, "field 'refreshBtn' and method 'refreshBtnClick'");
    target.refreshBtn = view;
    viewRefreshBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.refreshBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_photo_btn, "field 'addPhotoBtn' and method 'addPhotoClick'");
    target.addPhotoBtn = Utils.castView(view, R.id.add_photo_btn, "field 'addPhotoBtn'", FloatingActionButton.class);
    viewAddPhotoBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addPhotoClick();
      }
    });
  }

  @Override
  public void unbind() {
    LiveActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.mainImage = null;
    target.titleText = null;
    target.descText = null;
    target.buttonAct = null;
    target.refreshLayout = null;
    target.liveGallery = null;
    target.refreshBtn = null;
    target.addPhotoBtn = null;

    // Removing the listeners drops the views' references to the activity through the anonymous
    // handlers.
    viewButtonAct.setOnClickListener(null);
    viewButtonAct = null;
    viewRefreshBtn.setOnClickListener(null);
    viewRefreshBtn = null;
    viewAddPhotoBtn.setOnClickListener(null);
    viewAddPhotoBtn = null;
  }
}

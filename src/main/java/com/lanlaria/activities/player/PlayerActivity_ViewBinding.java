/*
 * Wires PlayerActivity's three views. The constructor finds each id in the source view, assigns
 * the annotated fields, and installs debounced click listeners that call layoutClick and
 * playerBtnClick. unbind() nulls the fields and removes both listeners; the surface has no
 * listener to remove.
 */
package com.lanlaria.activities.player;

import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class PlayerActivity_ViewBinding implements Unbinder {
  private PlayerActivity target;

  private View layoutView;

  private View playerBtnView;

  public PlayerActivity_ViewBinding(final PlayerActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.player_layout, "field 'layout' and method 'layoutClick'");
    target.layout = view;
    layoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.layoutClick();
      }
    });
    target.playerSurface = Utils.findRequiredViewAsType(source, R.id.player_surface, "field 'playerSurface'", SurfaceView.class);
    view = Utils.findRequiredView(source, R.id.player_btn, "field 'playerBtn' and method 'playerBtnClick'");
    // castView checks that the found view is a Button, failing with the field description
    // otherwise, before it is stored.
    target.playerBtn = Utils.castView(view, R.id.player_btn, "field 'playerBtn'", Button.class);
    playerBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playerBtnClick();
      }
    });
  }

  @Override
  public void unbind() {
    PlayerActivity target = this.target;
    // Clearing target first makes a second unbind throw rather than clear the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these fields are nulled, any later access to them from the activity sees null.
    target.layout = null;
    target.playerSurface = null;
    target.playerBtn = null;

    layoutView.setOnClickListener(null);
    layoutView = null;
    playerBtnView.setOnClickListener(null);
    playerBtnView = null;
  }
}

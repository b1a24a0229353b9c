/*
 * Fills and clears the four @BindView fields of a LiveViewHolder from a root view. The constructor
 * looks up each id under source through ButterKnife's Utils, whose message names the field if the
 * view cannot be found. unbind nulls those fields.
 */
package com.lanlaria.adapters.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanlaria.R;
import com.lanlaria.views.CircularTextAwesome;

public class LiveViewHolder_ViewBinding implements Unbinder {
  private LiveViewHolder target;

  public LiveViewHolder_ViewBinding(LiveViewHolder target, View source) {
    this.target = target;

    target.img1 = Utils.findRequiredViewAsType(source, R.id.live_img_1, "field 'img1'", ImageView.class);
    target.lockedTxt = Utils.findRequiredViewAsType(source, R.id.text_locked, "field 'lockedTxt'", TextView.class);
    target.playBtn = Utils.findRequiredViewAsType(source, R.id.play_btn, "field 'playBtn'", CircularTextAwesome.class);
    // actionLayout is fetched as a plain View, so no type cast is checked for it.
    target.actionLayout = Utils.findRequiredView(source, R.id.progress_ans, "field 'actionLayout'");
  }

  @Override
  public void unbind() {
    LiveViewHolder target = this.target;
    // Clearing target before the fields means any call after the first throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img1 = null;
    target.lockedTxt = null;
    target.playBtn = null;
    target.actionLayout = null;
  }
}

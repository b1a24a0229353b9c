/*
 * Binds messageImage and actionLayout of a MediaViewHolder after MessagesViewHolder_ViewBinding
 * has bound the base message fields. unbind clears these two fields, then runs the parent's
 * unbind.
 */
package com.lanlaria.adapters.holders;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.lanlaria.R;

public class MediaViewHolder_ViewBinding extends MessagesViewHolder_ViewBinding {
  private MediaViewHolder target;

  public MediaViewHolder_ViewBinding(MediaViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.messageImage = Utils.findRequiredViewAsType(source, R.id.message_image, "field 'messageImage'", ImageView.class);
    target.actionLayout = Utils.findRequiredView(source, R.id.message_action, "field 'actionLayout'");
  }

  @Override
  public void unbind() {
    MediaViewHolder target = this.target;
    // Once target is null, any further unbind throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageImage = null;
    target.actionLayout = null;

    super.unbind();
  }
}

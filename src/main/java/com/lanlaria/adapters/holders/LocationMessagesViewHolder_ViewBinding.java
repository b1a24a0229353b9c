/*
 * Adds the bindings for LocationMessagesViewHolder's message image and action layout on top of
 * those done by MessagesViewHolder_ViewBinding, whose constructor runs first. unbind clears its
 * own two fields, then hands over to the parent's unbind.
 */
package com.lanlaria.adapters.holders;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.lanlaria.R;

public class LocationMessagesViewHolder_ViewBinding extends MessagesViewHolder_ViewBinding {
  private LocationMessagesViewHolder target;

  public LocationMessagesViewHolder_ViewBinding(LocationMessagesViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.messageImage = Utils.findRequiredViewAsType(source, R.id.message_image, "field 'messageImage'", ImageView.class);
    target.actionLayout = Utils.findRequiredView(source, R.id.message_action, "field 'actionLayout'");
  }

  @Override
  public void unbind() {
    LocationMessagesViewHolder target = this.target;
    // A second unbind on the same binding throws IllegalStateException before anything is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageImage = null;
    target.actionLayout = null;

    super.unbind();
  }
}

/*
 * Wires a PingListViewHolder to its row layout: each view is found by id, cast to its field type
 * and stored in the holder. Taps on the avatar, accept and decline views go to chatImageClick,
 * acceptBtnClick and declineBtnClick. The three clickable views are also kept here so that unbind
 * can detach their listeners after it clears the holder's fields. unbind can run only once.
 */
package com.lanlaria.adapters.holders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;
import com.lanlaria.base.views.CircularTextView;
import com.lanlaria.base.views.TextAwesome;
import com.lanlaria.views.CircularTextAwesome;

public class PingListViewHolder_ViewBinding implements Unbinder {
  private PingListViewHolder target;

  /**
   * Holds the avatar view for unbind, which needs it after target.chatImage has been set to null.
   */
  private View viewChatImage;

  private View viewAccept;

  private View viewDecline;

  public PingListViewHolder_ViewBinding(final PingListViewHolder target, View source) {
    this.target = target;

    View view;
    // The same view becomes the chatImage field and the click target. chatImageClick takes no
    // view, so the tapped view is not passed on.
    view = Utils.findRequiredView(source, R.id.contact_image, "field 'chatImage' and method 'chatImageClick'");
    target.chatImage = Utils.castView(view, R.id.contact_image, "field 'chatImage'", ImageView.class);
    viewChatImage = view;
    // DebouncingOnClickListener drops taps that arrive too soon after one it has already handled,
    // so the holder's handlers are not run twice by a quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.chatImageClick();
      }
    });
    target.chatListName = Utils.findRequiredViewAsType(source, R.id.chat_name, "field 'chatListName'", TextView.class);
    target.lastMessage = Utils.findRequiredViewAsType(source, R.id.chat_lastmessage, "field 'lastMessage'", TextView.class);
    target.dateLastMessage = Utils.findRequiredViewAsType(source, R.id.chat_date, "field 'dateLastMessage'", TextView.class);
    target.autoPong = Utils.findRequiredViewAsType(source, R.id.autopong, "field 'autoPong'", CircularTextAwesome.class);
    // Here circle is cast to CircularTextView to match this holder's field, while the details
    // binding casts the same id to CircularTextAwesome.
    target.circle = Utils.findRequiredViewAsType(source, R.id.circle, "field 'circle'", CircularTextView.class);
    target.expire = Utils.findRequiredViewAsType(source, R.id.expire, "field 'expire'", TextAwesome.class);
    target.chatImageLetter = Utils.findRequiredViewAsType(source, R.id.contact_image_letter, "field 'chatImageLetter'", TextView.class);
    view = Utils.findRequiredView(source, R.id.accept, "field 'acceptButton' and method 'acceptBtnClick'");
    target.acceptButton = Utils.castView(view, R.id.accept, "field 'acceptButton'", Button.class);
    viewAccept = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.acceptBtnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.decline, "field 'denyButton' and method 'declineBtnClick'");
    target.denyButton = Utils.castView(view, R.id.decline, "field 'denyButton'", Button.class);
    viewDecline = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.declineBtnClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    PingListViewHolder target = this.target;
    // Clearing target before anything else makes a second unbind throw here instead of touching
    // views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatImage = null;
    target.chatListName = null;
    target.lastMessage = null;
    target.dateLastMessage = null;
    target.autoPong = null;
    target.circle = null;
    target.expire = null;
    target.chatImageLetter = null;
    target.acceptButton = null;
    target.denyButton = null;

    // Listeners are removed through the saved views because the matching holder fields were nulled
    // just above.
    viewChatImage.setOnClickListener(null);
    viewChatImage = null;
    viewAccept.setOnClickListener(null);
    viewAccept = null;
    viewDecline.setOnClickListener(null);
    viewDecline = null;
  }
}

/*
 * Looks up the six views of ChatListViewHolder by id, stores them in its fields and nulls them
 * again on unbind. Each lookup is required and typed, so a layout that lacks one of the ids, or
 * holds the wrong view class there, fails when the binding is built rather than later.
 */
package com.lanlaria.adapters.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class ChatListViewHolder_ViewBinding implements Unbinder {
	private ChatListViewHolder target;


	public ChatListViewHolder_ViewBinding(ChatListViewHolder target, View source) {
		this.target = target;

		target.chatImage = Utils.findRequiredViewAsType(source, R.id.contactImage, "field 'chatImage'", ImageView.class);
		target.chatImageLetter = Utils.findRequiredViewAsType(source, R.id.contactImageLetter, "field 'chatImageLetter'", TextView.class);
		target.chatListName = Utils.findRequiredViewAsType(source, R.id.chat_name, "field 'chatListName'", TextView.class);
		target.lastMessage = Utils.findRequiredViewAsType(source, R.id.chat_lastmessage, "field 'lastMessage'", TextView.class);
		target.dateLastMessage = Utils.findRequiredViewAsType(source, R.id.chat_date, "field 'dateLastMessage'", TextView.class);
		target.messageNotRead = Utils.findRequiredViewAsType(source, R.id.chat_unread, "field 'messageNotRead'", TextView.class);
	}

	@Override
	public void unbind() {
		ChatListViewHolder target = this.target;
		// A second unbind throws, since the first one set target to null.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.chatImage = null;
		target.chatImageLetter = null;
		target.chatListName = null;
		target.lastMessage = null;
		target.dateLastMessage = null;
		target.messageNotRead = null;

	}
}

/*
 * Chooses the balloon background for a chat message row after the base class has bound it. A
 * message counts as outgoing when its sender equals the stored XMPP JID, ignoring case, and starts
 * a run unless the previous message has a non-null sender equal to this one. The four drawables,
 * one for each combination, are filled in when the constructor binds the view.
 */
package com.lanlaria.adapters.holders;

import com.lanlaria.R;
import android.graphics.drawable.Drawable;
import android.view.View;

import butterknife.BindDrawable;
import butterknife.ButterKnife;

import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.base.adapter.Selectable;
import com.lanlaria.model.ChatMessages;

public abstract class BalloonMessageViewHolder extends MessagesViewHolder {

	@BindDrawable(R.drawable.msg_in)
	Drawable inBalloon;

	@BindDrawable(R.drawable.msg_out)
	Drawable outBallon;

	@BindDrawable(R.drawable.msg_first_in)
	Drawable inBalloonFst;

	@BindDrawable(R.drawable.msg_first_out)
	Drawable outBallonFst;

	public BalloonMessageViewHolder(View itemView, ItemListener<ChatMessages> listener, Selectable<ChatMessages> listener2) {
		super(itemView, listener, listener2);
		ButterKnife.bind(this, itemView);
	}

	@Override
	public void bindMessage(ChatMessages message, ChatMessages beforeMessage, ChatMessages afterMessage) {
		super.bindMessage(message, beforeMessage, afterMessage);

		// A null beforeMessage, or a null sender on it, keeps first true, so the message gets the
		// first-of-run balloon.
		boolean first = true;

		if (beforeMessage != null && beforeMessage.getSender() != null && beforeMessage.getSender().equalsIgnoreCase(message.getSender())) {
			first = false;
		}

		// A null sender on this message falls to the incoming branch.
		if (message.getSender() != null && message.getSender().equalsIgnoreCase(AppPreferences.getInstance().getXmppJid())) {
			if (!first) {
				messageLayout.setBackground(outBallon);
			} else {
				messageLayout.setBackground(outBallonFst);
			}
		} else {
			if (!first) {
				messageLayout.setBackground(inBalloon);
			} else {
				messageLayout.setBackground(inBalloonFst);
			}
		}
	}

}

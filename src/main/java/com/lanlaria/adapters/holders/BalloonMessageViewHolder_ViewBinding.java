/*
 * Fills the four balloon drawables of BalloonMessageViewHolder, after the parent binding has set
 * up the fields that class declares.
 */
package com.lanlaria.adapters.holders;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.lanlaria.R;

public class BalloonMessageViewHolder_ViewBinding extends MessagesViewHolder_ViewBinding {
	public BalloonMessageViewHolder_ViewBinding(BalloonMessageViewHolder target, View source) {
		super(target, source);

		// The context comes from the item view, so each drawable resolves against that view's
		// resources.
		Context context = source.getContext();
		target.inBalloon = ContextCompat.getDrawable(context, R.drawable.msg_in);
		target.outBallon = ContextCompat.getDrawable(context, R.drawable.msg_out);
		target.inBalloonFst = ContextCompat.getDrawable(context, R.drawable.msg_first_in);
		target.outBallonFst = ContextCompat.getDrawable(context, R.drawable.msg_first_out);
	}
}

/*
 * Fills the views and three colors of EventListViewHolder from its item view, and clears the view
 * fields on unbind. Views are looked up by id as required, so a layout without one of them fails
 * when the binding is built. Colors are resolved from resources once per holder into plain ints.
 */
package com.lanlaria.adapters.holders;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanlaria.R;
import com.lanlaria.base.views.TextAwesome;

public class EventListViewHolder_ViewBinding implements Unbinder {
	private EventListViewHolder target;


	public EventListViewHolder_ViewBinding(EventListViewHolder target, View source) {
		this.target = target;

		// The layout is kept as a plain View with no type check, unlike the other fields.
		target.eventLayout = Utils.findRequiredView(source, R.id.event_layout, "field 'eventLayout'");
		target.eventImage = Utils.findRequiredViewAsType(source, R.id.event_image, "field 'eventImage'", ImageView.class);
		target.dateShortText = Utils.findRequiredViewAsType(source, R.id.event_date_short, "field 'dateShortText'", TextView.class);
		target.titleText = Utils.findRequiredViewAsType(source, R.id.event_title, "field 'titleText'", TextView.class);
		target.dateLongText = Utils.findRequiredViewAsType(source, R.id.event_date_long, "field 'dateLongText'", TextView.class);
		target.authorText = Utils.findRequiredViewAsType(source, R.id.event_by_text, "field 'authorText'", TextView.class);
		target.invitedText = Utils.findRequiredViewAsType(source, R.id.eventDataInvited, "field 'invitedText'", TextView.class);
		target.unreadMessages = Utils.findRequiredViewAsType(source, R.id.event_unread, "field 'unreadMessages'", TextView.class);
		// Two fields take the TextAwesome type, so those ids must point to that view class.
		target.statusText = Utils.findRequiredViewAsType(source, R.id.event_status, "field 'statusText'", TextAwesome.class);
		target.newlabel = Utils.findRequiredViewAsType(source, R.id.newlabel, "field 'newlabel'", TextAwesome.class);

		Context context = source.getContext();
		// lightBlueColor holds the colorPrimary resource, not a resource of its own name.
		target.lightBlueColor = ContextCompat.getColor(context, R.color.colorPrimary);
		target.blueColor = ContextCompat.getColor(context, R.color.blue);
		target.eventCancColor = ContextCompat.getColor(context, R.color.event_cancelled);
	}

	@Override
	public void unbind() {
		EventListViewHolder target = this.target;
		if (target == null) {
			// Calling unbind twice throws, since the first call cleared target.
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		// Only view fields are cleared; the three color ints stay on the holder after unbind.
		target.eventLayout = null;
		target.eventImage = null;
		target.dateShortText = null;
		target.titleText = null;
		target.dateLongText = null;
		target.authorText = null;
		target.invitedText = null;
		target.unreadMessages = null;
		target.statusText = null;
		target.newlabel = null;

	}
}

/*
 * Tab view with a name label and a numeric badge; BadgeTab_ViewBinding fills both fields from the
 * tab layout, and the setters change them in place.
 */
package com.lanlaria.views;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.lanlaria.R;
import com.lanlaria.base.views.CircularTextView;

public class BadgeTab extends FrameLayout
{
	@BindView(R.id.nametab)
	TextView name;
	
	@BindView(R.id.badgetab)
	CircularTextView badge;
	
	protected BadgeTab() 
	{
		super(null);
	}
	
	public void setName(String str)
	{
		name.setText(str);
	}
	
	public void setBadge(int value)
	{
		// Zero or negative counts hide the badge, though its text is still set.
		badge.setVisibility(value>0?
			View.VISIBLE:View.GONE);
		badge.setText(String.valueOf(value));
	}
	
	public void setTextColor(int color)
	{
		// color is a color resource id resolved through the context, not an ARGB value.
		name.setTextColor(ContextCompat.getColor(
			getContext(),
			color));
		badge.setTextColor(ContextCompat.getColor(getContext(), color));
		invalidate();
	}
}

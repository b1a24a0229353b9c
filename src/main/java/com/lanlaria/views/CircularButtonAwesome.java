/*
 * CircularButton that switches to the fontawesome-webfont typeface once its attributes are read.
 */
package com.lanlaria.views;

import android.content.Context;
import android.util.AttributeSet;

import com.lanlaria.base.dialogs.AppResources;

public class CircularButtonAwesome extends CircularButton
{
	public CircularButtonAwesome(Context context)
	{
		super(context);
	}
	
	public CircularButtonAwesome(Context context, AttributeSet attrSet)
	{
		super(context, attrSet);
	}
	
	public CircularButtonAwesome(Context context, AttributeSet attrSet, int defStyle)
	{
		super(context, attrSet, defStyle);
	}
	
	@Override
	public void readAttributes(Context context, AttributeSet attrSet)
	{
		// CircularButton's constructors call readAttributes, so this override sets the typeface
		// during construction, after the parent's paints exist.
		super.readAttributes(context, attrSet);
		
		setTypeface(AppResources.getInstance().getTypeface(
				"fontawesome-webfont", context));
	}
}

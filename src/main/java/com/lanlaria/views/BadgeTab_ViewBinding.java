/*
 * Fills BadgeTab's name and badge fields from the source view and clears them again on unbind. The
 * target reference records whether the bindings are still live.
 */
package com.lanlaria.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanlaria.R;
import com.lanlaria.base.views.CircularTextView;

public class BadgeTab_ViewBinding implements Unbinder
{
	private BadgeTab target;
	
	public BadgeTab_ViewBinding(BadgeTab target, View source)
	{
		this.target = target;
		
		target.name = Utils.findRequiredViewAsType(source, R.id.nametab, "field 'name'", TextView.class);
		target.badge = Utils.findRequiredViewAsType(source, R.id.badgetab, "field 'badge'", CircularTextView.class);
	}
	
	@Override
	public void unbind()
	{
		BadgeTab t = this.target;
		
		// A second unbind finds target already null and throws.
		if(t == null)
		{
			throw new IllegalStateException("Bindings already cleared.");
		}
		
		// target is cleared before the fields, which marks this binding as spent.
		this.target = null;
		t.name = null;
		t.badge = null;
	}
}

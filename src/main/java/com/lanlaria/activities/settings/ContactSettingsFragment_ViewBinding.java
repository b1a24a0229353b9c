/*
 * Binds ContactSettingsFragment's login button and routes clicks on the rowlock and btn_delete
 * views to rowLockedClick and resetContactsClick. unbind nulls the button field and detaches both
 * listeners. It throws IllegalStateException on a second call.
 */
package com.lanlaria.activities.settings;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;
import com.lanlaria.R;

public class ContactSettingsFragment_ViewBinding implements Unbinder
{
	private ContactSettingsFragment target;

	/**
	 * The two clickable rows have no fragment fields. Their views are held here so unbind can
	 * detach the listeners.
	 */
	private View viewRowLock;

	private View viewDelete;

	public ContactSettingsFragment_ViewBinding(final ContactSettingsFragment target, View source)
	{
		this.target = target;

		View view;
		target.loginButton = Utils.findRequiredViewAsType(source, R.id.login_button, "field 'loginButton'", LoginButton.class);
		view = Utils.findRequiredView(source, R.id.rowlock, "method 'rowLockedClick'");
		viewRowLock = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.rowLockedClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_delete, "method 'resetContactsClick'");
		viewDelete = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.resetContactsClick();
			}
		});
	}

	@Override
	public void unbind()
	{
		ContactSettingsFragment target = this.target;
		// Nulling target first makes a repeated unbind throw rather than touch already-cleared
		// views.
		if (target==null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.loginButton = null;

		viewRowLock.setOnClickListener(null);
		viewRowLock = null;
		viewDelete.setOnClickListener(null);
		viewDelete = null;
	}
}

/*
 * Binds ChatSettingsFragment's save switch and sends clicks on the chatremove view to
 * removeBtnClick. unbind reverses both and throws if called a second time.
 */
package com.lanlaria.activities.settings;

import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class ChatSettingsFragment_ViewBinding implements Unbinder
{
	private ChatSettingsFragment target;

	/**
	 * The remove view has no field in the fragment, so it is held here for unbind to clear its
	 * listener.
	 */
	private View viewChatRemove;

	public ChatSettingsFragment_ViewBinding(final ChatSettingsFragment target, View source)
	{
		this.target = target;

		View view;
		target.saveBtn = Utils.findRequiredViewAsType(source, R.id.switch_save, "field 'saveBtn'", Switch.class);
		view = Utils.findRequiredView(source, R.id.chatremove, "method 'removeBtnClick'");
		viewChatRemove = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.removeBtnClick();
			}
		});
	}

	@Override
	public void unbind()
	{
		ChatSettingsFragment target = this.target;
		// target is cleared first, so a repeated unbind fails instead of nulling fields twice.
		if (target==null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.saveBtn = null;

		viewChatRemove.setOnClickListener(null);
		viewChatRemove = null;
	}
}

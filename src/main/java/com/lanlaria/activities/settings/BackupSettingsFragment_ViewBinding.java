/*
 * Connects BackupSettingsFragment's annotated fields and click methods to its inflated layout.
 * ButterKnife.bind(this, rootView) in the fragment returns an instance of this class as its
 * Unbinder. The constructor looks up each view by id and stores it in the fragment's
 * package-visible fields. It routes clicks on the frequency box and the backup button to freqClick
 * and backupBtnClick, and loads the backup_freq string array. unbind clears the fields and
 * listeners it set.
 */
package com.lanlaria.activities.settings;

import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlaria.R;

public class BackupSettingsFragment_ViewBinding implements Unbinder
{
	private BackupSettingsFragment target;

	/**
	 * Kept here so unbind can still remove the click listener after the fragment's boxFreq field
	 * is nulled.
	 */
	private View viewBoxFreq;

	private View viewBackupBtn;

	public BackupSettingsFragment_ViewBinding(final BackupSettingsFragment target, View source)
	{
		this.target = target;

		View view;
		target.backupDateText = Utils.findRequiredViewAsType(source, R.id.backup_date, "field 'backupDateText'", TextView.class);
		target.backupSizeText = Utils.findRequiredViewAsType(source, R.id.backup_size, "field 'backupSizeText'", TextView.class);
		view = Utils.findRequiredView(source, R.id.box_backupfreq, "field 'boxFreq' and method 'freqClick'");
		target.boxFreq = view;
		viewBoxFreq = view;
		// DebouncingOnClickListener drops rapid repeat clicks before calling into the fragment.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.freqClick();
			}
		});
		target.backupFreqText = Utils.findRequiredViewAsType(source, R.id.text_backup_freq, "field 'backupFreqText'", TextView.class);
		target.onlyWifiSwitch = Utils.findRequiredViewAsType(source, R.id.backup_onlywifi, "field 'onlyWifiSwitch'", Switch.class);
		view = Utils.findRequiredView(source, R.id.backup_btn, "field 'backupBtn' and method 'backupBtnClick'");
		// The view is looked up once without a type, then cast to Button. The untyped reference is
		// kept for listener removal.
		target.backupBtn = Utils.castView(view, R.id.backup_btn, "field 'backupBtn'", Button.class);
		viewBackupBtn = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.backupBtnClick();
			}
		});
		target.backupFreqs = source.getContext().getResources().getStringArray(R.array.backup_freq);
	}

	@Override
	public void unbind()
	{
		BackupSettingsFragment target = this.target;
		// target is nulled before anything else, so a second call to unbind throws instead of
		// running twice.
		if (target==null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.backupDateText = null;
		target.backupSizeText = null;
		target.boxFreq = null;
		target.backupFreqText = null;
		target.onlyWifiSwitch = null;
		target.backupBtn = null;

		// Removing the listeners stops the views from calling back into the fragment once it is
		// unbound.
		viewBoxFreq.setOnClickListener(null);
		viewBoxFreq = null;
		viewBackupBtn.setOnClickListener(null);
		viewBackupBtn = null;
	}
}

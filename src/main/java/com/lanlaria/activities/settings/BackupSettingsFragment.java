/*
 * Shows and edits backup settings: the date and size of the latest backup, a backup frequency, a
 * Wi-Fi-only switch, and a button that starts a backup through DriveBackupHelper. onCreateView
 * binds the views, loads the stored preferences, connects the helper and fills in the backup info.
 * The helper reports back through a single BackupCallbacks instance. Frequency and Wi-Fi choices
 * stay in the views and in freqIndex until handleBackPress. It writes them to AppPreferences and
 * reschedules BackupScheduler, but only when a value changed.
 */
package com.lanlaria.activities.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanlaria.R;
import com.lanlaria.backup.BackupCallback;
import com.lanlaria.backup.BackupScheduler;
import com.lanlaria.backup.DriveBackupHelper;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.helper.AlertDialogHelper;
import com.lanlaria.helper.DateHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Metadata;

import java.io.File;
import java.util.Date;

public class BackupSettingsFragment extends Fragment implements BackPressHandler {

    // region Fields

    @BindView(R.id.backup_onlywifi)
    Switch onlyWifiSwitch;
    @BindView(R.id.text_backup_freq)
    TextView backupFreqText;
    @BindView(R.id.backup_date)
    TextView backupDateText;
    @BindView(R.id.backup_size)
    TextView backupSizeText;
    @BindView(R.id.backup_btn)
    Button backupBtn;
    @BindView(R.id.box_backupfreq)
    View boxFreq;

    @BindArray(R.array.backup_freq)
    String[] backupFreqs;

    /**
     * Created and connected in onCreateView. The backup button and the 107 activity result reuse
     * the same instance.
     */
    private DriveBackupHelper backupManager;
    private Unbinder unbinder;
    /**
     * Index into backupFreqs picked in the dialog. It stays unsaved until handleBackPress compares
     * it with the stored frequency.
     */
    private int freqIndex;

    // endregion

    private class BackupCallbacks implements BackupCallback, GoogleApiClient.OnConnectionFailedListener {
        /**
         * Passes the failed connection to BackupScheduler, which resolves it against the hosting
         * activity.
         */
        @Override
        public void onConnectionFailed(final ConnectionResult connectionResult) {
            BackupScheduler.INSTANCE.resolveConnectionError(getActivity(), connectionResult);
        }

        @Override
        public void onRestoreReady() {

        }

        @Override
        public void onNothingToRestore() {

        }

        @Override
        public void onMetadataLoaded(final Metadata metadata) {
            // Views are touched only while getActivity() is non-null and not finishing.
            if(getActivity() != null && !getActivity().isFinishing()) {
                // Drive metadata is shown only when there is no local latest backup file.
                // Otherwise the local values set by updateBackupInfo stay on screen.
                if (DriveBackupHelper.getLatestBackupFile() == null) {
                    if (metadata != null) {
                        backupDateText.setText(getString(R.string.last_backup, DateHelper.formatLongDateTime(metadata.getModifiedDate())));

                        // Converts bytes to megabytes by dividing by 1024 × 1024; for example,
                        // 5,242,880 bytes gives 5.0.
                        double size = metadata.getFileSize() / 1048576.0;
                        backupSizeText.setText(getString(R.string.last_backup_size, size));
                    }
                }
            }
        }

        @Override
        public void onSuccess() {
            if(getActivity() != null && !getActivity().isFinishing()) {
                Toast.makeText(getContext(), R.string.backup_completed, Toast.LENGTH_LONG).show();
                // Refreshes the date and size from the local latest backup, then re-enables the
                // button that backupBtnClick disabled.
                updateBackupInfo();
                backupBtn.setEnabled(true);
            }
        }

        @Override
        public void onFileSaved(final File backupFile) {
        }

        @Override
        public void onFailure() {
            if(getActivity() != null && !getActivity().isFinishing()) {
                // The button is re-enabled here too, so it is usable again after a failed run.
                AlertDialogHelper.showError(getActivity());
                backupBtn.setEnabled(true);
            }
        }
    }

    // region Fragment Lifecycle

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_backup, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // The stored frequency is used directly as an index into backupFreqs, so it has to fall
        // within that array's bounds.
        backupFreqText.setText(backupFreqs[AppPreferences.getInstance().getBackupFrequency()]);
        freqIndex = AppPreferences.getInstance().getBackupFrequency();
        onlyWifiSwitch.setChecked(AppPreferences.getInstance().getBackupWifi());

        // One instance serves as both the backup callback and the connection-failure listener.
        final BackupCallbacks callbacks = new BackupCallbacks();
        backupManager = new DriveBackupHelper(getContext(),
                callbacks,
                callbacks);
        backupManager.connect();

        // Fills the date and size from local data right away. onMetadataLoaded may replace them
        // later with Drive metadata.
        updateBackupInfo();

        return rootView;
    }

    /**
     * Shows the latest local backup's date and its size in megabytes, reading the file's length at
     * call time. With no latest date, it shows an empty date and a size of 0.0.
     */
    private void updateBackupInfo() {
        Date latestBackupDate = DriveBackupHelper.getLatestBackupDate();
        if (latestBackupDate != null) {
            backupDateText.setText(getString(R.string.last_backup, DateHelper.formatLongDateTime(latestBackupDate)));

            File file = DriveBackupHelper.getLatestBackupFile();
            final double size = file.length() / 1048576.0;
            backupSizeText.setText(getString(R.string.last_backup_size, size));
        } else {
            backupDateText.setText(getString(R.string.last_backup, ""));
            backupSizeText.setText(getString(R.string.last_backup_size, 0.0f));
        }
    }

    @OnClick
    void freqClick(){
        // Picking an item only updates freqIndex and the label. Nothing is saved until
        // handleBackPress runs.
        new AlertDialog.Builder(getContext())
                .setItems(backupFreqs, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int pos) {
                        freqIndex = pos;
                        backupFreqText.setText(backupFreqs[pos]);
                    }
                })
                .show();
    }


    @OnClick
    void backupBtnClick(){
        backupManager.startBackup(true);
        // Disabled until onSuccess or onFailure re-enables it, so a second backup cannot be
        // started while one is running.
        backupBtn.setEnabled(false);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view fields and click listeners bound in onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            // Only request code 107 is handled. With RESULT_OK the helper connects again; any
            // other result or code is ignored.
            case 107:
                if (resultCode == Activity.RESULT_OK) {
                    backupManager.connect();
                }
                break;
        }
    }

    @Override
    public boolean handleBackPress() {

        // getBackupWifi() is compared with equals against the boxed switch state. Example: stored
        // frequency 1 and freqIndex 2 differ, so both values are written and the scheduler is
        // reset. If neither value changed, nothing is written or rescheduled.
        if(!AppPreferences.getInstance().getBackupWifi().equals(onlyWifiSwitch.isChecked())
                || AppPreferences.getInstance().getBackupFrequency() != freqIndex) {
            AppPreferences.getInstance().setBackupWifi(onlyWifiSwitch.isChecked());
            AppPreferences.getInstance().setBackupFrequency(freqIndex);
            // Reschedules with the values just written, read back from AppPreferences, and passes
            // the application context.
            BackupScheduler.INSTANCE.schedule(
                    getContext().getApplicationContext(),
                    AppPreferences.getInstance().getBackupFrequency(),
                    AppPreferences.getInstance().getBackupWifi());
        }

        // Returns true in every case, including when nothing changed.
        return true;
    }

    // endregion

}

/*
 * Offers to restore a Google Drive backup as a registration step. OK asks for storage permission
 * and then connects a DriveBackupHelper. Its callbacks go to the inner DriveBackupListener, which
 * checks the backup state and calls next() when a restore is ready or there is nothing to restore.
 * Cancel deletes the local encrypted Realm file and skips ahead. next() records step 3 as
 * complete, logs whether Drive was connected and shows ProfileFragment; back navigation is
 * disabled on this screen.
 */
package com.lanlaria.activities.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanlaria.R;
import com.lanlaria.backup.BackupCallback;
import com.lanlaria.backup.BackupScheduler;
import com.lanlaria.backup.DriveBackupHelper;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.common.EventName;
import com.lanlaria.base.common.EventParams;
import com.lanlaria.database.RealmManager;
import com.lanlaria.helper.AlertDialogHelper;
import com.lanlaria.permission.PermissionHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Metadata;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;

public class RestoreBackupFragment extends RegistrationBaseFragment {
    private Unbinder unbinder;

    private DriveBackupHelper backupManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_restore_backup, container, false);

        unbinder = ButterKnife.bind(this, view);

        DriveBackupListener listener = new DriveBackupListener();
        // One listener object serves as both the backup callback and the connection-failure
        // listener.
        backupManager = new DriveBackupHelper(getContext(), listener, listener);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick
    void okClick() {
        // When requestStorage returns true, the disconnect happens now. Otherwise it waits for the
        // permission result handled in onRequestPermissionsResult.
        if (PermissionHelper.requestStorage(this)) {
            backupManager.connect();
        }
    }

    @OnClick
    void cancelClick() {
        // The boolean result of delete() is ignored, so a missing file simply leaves nothing to
        // remove before moving on.
        RealmManager.getEncryptedRealmFile(getContext()).delete();

        next();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK the Drive connection is tried again; any other result only re-checks the
        // backup state without connecting.
        if (requestCode == 107) {
            if (resultCode == Activity.RESULT_OK) {
                backupManager.connect();
            } else {
                backupManager.checkBackupState();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                  int[] grantResults) {
        // Connects only when PermissionHelper reports the storage request as granted; after a
        // denial the screen waits for another tap.
        if (PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            backupManager.connect();
        }
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public void next() {
        // The step is saved before the activity check, so it is recorded even when navigation is
        // skipped because the activity is finishing.
        AppPreferences.getInstance().setCompRegStep(3);

        if (getActivity() != null && !getActivity().isFinishing()) {
            Bundle analyticsParams = new Bundle();

            analyticsParams.putString(EventParams.BACKUP_ENABLED.getParam(),
                    backupManager.isDriveConnected() ? "true" : "false");
            FirebaseAnalytics.getInstance(getContext()).logEvent(EventName.REG_3.getEventName(), analyticsParams);

            navigateToNext();
        }
    }

    @Override
    protected RegistrationBaseFragment createNextFragment() {
        return new ProfileFragment();
    }

    /**
     * Within this listener only onRestoreReady and onNothingToRestore move the flow on; onSuccess,
     * onFileSaved and onFailure do nothing.
     */
    private class DriveBackupListener implements BackupCallback, GoogleApiClient.OnConnectionFailedListener {
        @Override
        public void onMetadataLoaded(Metadata metadata) {
            backupManager.checkBackupState();
        }

        @Override
        public void onRestoreReady() {
            next();
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onFileSaved(File file) {
        }

        @Override
        public void onFailure() {
        }

        @Override
        public void onNothingToRestore() {
            if (getActivity() != null && !getActivity().isFinishing()) {
                // The error dialog's button calls next(), so the user goes on to the profile step
                // after acknowledging it.
                AlertDialogHelper.showError(getActivity(), (dialog, which) -> next());
            }
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            // When resolveConnectionError returns false, the backup state is checked instead of
            // waiting for a resolution result in onActivityResult.
            if (!BackupScheduler.resolveConnectionError(getActivity(), connectionResult)) {
                backupManager.checkBackupState();
            }
        }
    }
}

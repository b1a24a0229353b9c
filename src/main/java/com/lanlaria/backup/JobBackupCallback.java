/*
 * Runs one scheduled backup for a JobService and tells the system when it ends. The constructor
 * builds a DriveBackupHelper with itself as both callback and connection-failure listener, then
 * connects. Once metadata is loaded, the backup starts, and the upload flag decides whether it
 * goes to Drive. Success finishes the job without rescheduling, failure asks for a retry, and
 * restore callbacks are ignored.
 */
package com.lanlaria.backup;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Metadata;

import java.io.File;

@TargetApi(21)
class JobBackupCallback implements BackupCallback, GoogleApiClient.OnConnectionFailedListener {
    private final DriveBackupHelper backupHelper;
    private final JobService service;
    private final JobParameters jobParams;
    private final boolean upload;

    JobBackupCallback(JobService service, JobParameters params, boolean upload) {
        this.jobParams = params;
        this.service = service;
        this.upload = upload;

        backupHelper = new DriveBackupHelper(service.getApplicationContext(), this, this);
        // Connecting to Drive loads the metadata, and onMetadataLoaded then starts the backup.
        backupHelper.connect();

    }

    @Override
    public void onMetadataLoaded(@Nullable Metadata metadata) {
        // Starts regardless of the metadata value, so a failed or empty Drive query still gets a
        // backup.
        backupHelper.startBackup(upload);
    }

    @Override
    public void onFileSaved(@Nullable File file) {
        // Do nothing
    }

    @Override
    public void onSuccess() {
        service.jobFinished(jobParams, false);
    }

    @Override
    public void onFailure() {
        // Passing true asks JobScheduler to run the job again later.
        service.jobFinished(jobParams, true);
    }

    @Override
    public void onRestoreReady() {
        //Do nothing
    }

    @Override
    public void onNothingToRestore() {
        //Do nothing
    }

    boolean stopBackup() {
        return backupHelper.cancelBackup();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A failed Drive connection ends the job as a failure to retry, and no local backup is
        // written because onMetadataLoaded never runs.
        onFailure();
    }
}

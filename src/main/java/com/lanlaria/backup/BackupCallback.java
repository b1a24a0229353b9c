/*
 * Callbacks through which backup, upload and restore code reports its outcomes, one method for
 * each result or step.
 */
package com.lanlaria.backup;

import android.support.annotation.Nullable;

import com.google.android.gms.drive.Metadata;

import java.io.File;

public interface BackupCallback {
    void onSuccess();
    void onMetadataLoaded(@Nullable Metadata metadata);
    void onFileSaved(@Nullable File file);
    void onFailure();
    void onRestoreReady();
    void onNothingToRestore();
}

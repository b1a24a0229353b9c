// Stand-in for the Google Drive API of Play services (com.google.android.gms.drive), which Maven Central does not
// serve and which needs a Google account and the Play services APK: there is no Drive account here, so its client
// never connects and every call reports failure or an empty result through the callbacks the app uses.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

public class DriveFolder {
    public interface DriveFileResult extends Result {
        DriveFile getDriveFile();
    }

    DriveFolder() {
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient apiClient, MetadataChangeSet changeSet,
                                                     DriveContents driveContents) {
        return new FailedResult<>(new DriveFileResult() {
            @Override
            public DriveFile getDriveFile() {
                return null;
            }

            @Override
            public Status getStatus() {
                return FailedResult.NOT_CONNECTED;
            }
        });
    }

    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient apiClient, Query query) {
        return new FailedResult<>(new DriveApi.MetadataBufferResult() {
            @Override
            public MetadataBuffer getMetadataBuffer() {
                return new MetadataBuffer();
            }

            @Override
            public Status getStatus() {
                return FailedResult.NOT_CONNECTED;
            }
        });
    }
}

// Stand-in for the Google Drive API of Play services (com.google.android.gms.drive), which Maven Central does not
// serve and which needs a Google account and the Play services APK: there is no Drive account here, so its client
// never connects and every call reports failure or an empty result through the callbacks the app uses.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class DriveApi {
    public interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }

    public interface MetadataBufferResult extends Result {
        MetadataBuffer getMetadataBuffer();
    }

    DriveApi() {
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient apiClient) {
        return new FailedResult<>(failedContents());
    }

    public DriveFolder getRootFolder(GoogleApiClient apiClient) {
        return new DriveFolder();
    }

    static DriveContentsResult failedContents() {
        return new DriveContentsResult() {
            @Override
            public DriveContents getDriveContents() {
                return null;
            }

            @Override
            public Status getStatus() {
                return FailedResult.NOT_CONNECTED;
            }
        };
    }
}

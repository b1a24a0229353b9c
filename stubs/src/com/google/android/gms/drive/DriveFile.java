// Stand-in for the Google Drive API of Play services (com.google.android.gms.drive), which Maven Central does not
// serve and which needs a Google account and the Play services APK: there is no Drive account here, so its client
// never connects and every call reports failure or an empty result through the callbacks the app uses.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class DriveFile {
    public static final int MODE_READ_ONLY = 268435456;

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }

    DriveFile() {
    }

    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient apiClient, int mode,
                                                            DownloadProgressListener listener) {
        return new FailedResult<>(DriveApi.failedContents());
    }
}

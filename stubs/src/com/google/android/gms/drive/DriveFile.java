// Stand-in for the Google Drive API of Play services (com.google.android.gms.drive), which Maven Central does not
// serve and which needs a Google account and the Play services APK: the client connects to a plain Drive of this
// process (DriveFolder's files, kept in memory), where files are created, listed newest first and read back; a call
// made while the client is not connected reports API_NOT_CONNECTED, as the real API does.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Date;

/** A file in the Drive folder: its title, bytes and the time it was written. */
public class DriveFile {
    public static final int MODE_READ_ONLY = 268435456;

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }

    private final String title;
    private final byte[] bytes;
    private final Date modified;

    DriveFile(String title, byte[] bytes, Date modified) {
        this.title = title;
        this.bytes = bytes;
        this.modified = modified;
    }

    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient apiClient, int mode,
                                                            DownloadProgressListener listener) {
        return new DriveResult<>(DriveApi.contentsResult(DriveResult.statusOf(apiClient), bytes));
    }

    Metadata metadata() {
        final DriveId id = new DriveId(this);
        return new Metadata() {
            @Override
            public DriveId getDriveId() {
                return id;
            }

            @Override
            public String getTitle() {
                return title;
            }

            @Override
            public Date getModifiedDate() {
                return modified;
            }

            @Override
            public long getFileSize() {
                return bytes.length;
            }
        };
    }
}

// Stand-in for the Google Drive API of Play services (com.google.android.gms.drive), which Maven Central does not
// serve and which needs a Google account and the Play services APK: the client connects to a plain Drive on this
// machine, a folder for each Google account of the device under target/services/drive/ (DriveFolder's files, kept
// there between starts), where files are created, listed newest first and read back; a call made while the client
// is not connected reports API_NOT_CONNECTED, as the real API does.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;

/** A file in the Drive folder, a file on this machine: its name is the title, its time the time it was written. */
public class DriveFile {
    public static final int MODE_READ_ONLY = 268435456;

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }

    final File file;

    DriveFile(File file) {
        this.file = file;
    }

    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient apiClient, int mode,
                                                            DownloadProgressListener listener) {
        Status status = DriveResult.statusOf(apiClient);
        byte[] bytes = null;
        if (status.isSuccess()) {
            try {
                bytes = Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                status = DriveResult.INTERNAL_ERROR;
            }
        }
        return new DriveResult<>(DriveApi.contentsResult(status, bytes));
    }

    Metadata metadata() {
        final DriveId id = new DriveId(this);
        final String title = file.getName();
        final Date modified = new Date(file.lastModified());
        final long size = file.length();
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
                return size;
            }
        };
    }
}

// Stand-in for the Google Drive API of Play services (com.google.android.gms.drive), which Maven Central does not
// serve and which needs a Google account and the Play services APK: the client connects to a plain Drive on this
// machine, a folder for each Google account of the device under target/services/drive/ (DriveFolder's files, kept
// there between starts), where files are created, listed newest first and read back; a call made while the client
// is not connected reports API_NOT_CONNECTED, as the real API does.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveApi {
    public interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }

    public interface MetadataBufferResult extends Result {
        MetadataBuffer getMetadataBuffer();
    }

    DriveApi() {
    }

    /** New, empty contents to write a file's bytes into before createFile. */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient apiClient) {
        return new DriveResult<>(contentsResult(DriveResult.statusOf(apiClient), new byte[0]));
    }

    /** The root folder of the Drive of the client's account. */
    public DriveFolder getRootFolder(GoogleApiClient apiClient) {
        return new DriveFolder(apiClient.getClient(Drive.CLIENT_KEY).folder);
    }

    static DriveContentsResult contentsResult(final Status status, final byte[] bytes) {
        final DriveContents contents = status.isSuccess() ? new Contents(bytes) : null;
        return new DriveContentsResult() {
            @Override
            public DriveContents getDriveContents() {
                return contents;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        };
    }

    /** A file's bytes: read from what it held, written into a new buffer. */
    static final class Contents implements DriveContents {
        private final byte[] bytes;
        final ByteArrayOutputStream written = new ByteArrayOutputStream();

        Contents(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        public InputStream getInputStream() {
            return new ByteArrayInputStream(bytes);
        }

        @Override
        public OutputStream getOutputStream() {
            return written;
        }
    }
}

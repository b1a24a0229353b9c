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
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The root folder of an account's Drive, a folder on this machine: a file created in it is a file there named by its
 * title (a later one of the same title takes its place), its date the time it was written.
 */
public class DriveFolder {
    public interface DriveFileResult extends Result {
        DriveFile getDriveFile();
    }

    private final File folder;

    DriveFolder(File folder) {
        this.folder = folder;
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient apiClient, MetadataChangeSet changeSet,
                                                     DriveContents driveContents) {
        Status written = DriveResult.statusOf(apiClient);
        DriveFile created = null;
        if (written.isSuccess()) {
            created = new DriveFile(new File(folder, changeSet.getTitle()));
            try {
                folder.mkdirs();
                Files.write(created.file.toPath(), ((DriveApi.Contents) driveContents).written.toByteArray());
            } catch (IOException e) {
                written = DriveResult.INTERNAL_ERROR;
                created = null;
            }
        }
        final Status status = written;
        final DriveFile file = created;
        return new DriveResult<>(new DriveFileResult() {
            @Override
            public DriveFile getDriveFile() {
                return file;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    /** The folder's files, the last modified first (the one order the app asks for). */
    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient apiClient, Query query) {
        final Status status = DriveResult.statusOf(apiClient);
        final MetadataBuffer buffer = new MetadataBuffer();
        File[] files = folder.listFiles();
        if (status.isSuccess() && files != null) {
            Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
            for (File file : files) {
                buffer.items.add(new DriveFile(file).metadata());
            }
        }
        return new DriveResult<>(new DriveApi.MetadataBufferResult() {
            @Override
            public MetadataBuffer getMetadataBuffer() {
                return buffer;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}

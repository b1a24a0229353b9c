// Stand-in for the Google Drive API of Play services (com.google.android.gms.drive), which Maven Central does not
// serve and which needs a Google account and the Play services APK: the client connects to a plain Drive of this
// process (DriveFolder's files, kept in memory), where files are created, listed newest first and read back; a call
// made while the client is not connected reports API_NOT_CONNECTED, as the real API does.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The root folder of this process's Drive: the files created in it, each with its title, bytes and date. */
public class DriveFolder {
    public interface DriveFileResult extends Result {
        DriveFile getDriveFile();
    }

    static final DriveFolder ROOT = new DriveFolder();

    private final List<DriveFile> files = new ArrayList<>();

    DriveFolder() {
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient apiClient, MetadataChangeSet changeSet,
                                                     DriveContents driveContents) {
        final Status status = DriveResult.statusOf(apiClient);
        DriveFile created = null;
        if (status.isSuccess()) {
            created = new DriveFile(changeSet.getTitle(), ((DriveApi.Contents) driveContents).written.toByteArray(), new Date());
            synchronized (files) {
                files.add(created);
            }
        }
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
        if (status.isSuccess()) {
            synchronized (files) {
                for (DriveFile file : files) {
                    buffer.items.add(0, file.metadata());
                }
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

// Stand-in for the Google Drive API of Play services (com.google.android.gms.drive), which Maven Central does not
// serve and which needs a Google account and the Play services APK: the client connects to a plain Drive on this
// machine, a folder for each Google account of the device under target/services/drive/ (DriveFolder's files, kept
// there between starts), where files are created, listed newest first and read back; a call made while the client
// is not connected reports API_NOT_CONNECTED, as the real API does.
package com.google.android.gms.drive;

import java.util.Date;

/** A Drive file's metadata, as a query returns it. */
public interface Metadata {
    DriveId getDriveId();

    String getTitle();

    Date getModifiedDate();

    long getFileSize();

    /** A copy that outlives its buffer; the stand-in's metadata holds no buffer, so it is its own copy. */
    default Metadata freeze() {
        return this;
    }
}

// Stand-in for the Google Drive API of Play services (com.google.android.gms.drive), which Maven Central does not
// serve and which needs a Google account and the Play services APK: the client connects to a plain Drive on this
// machine, a folder for each Google account of the device under target/services/drive/ (DriveFolder's files, kept
// there between starts), where files are created, listed newest first and read back; a call made while the client
// is not connected reports API_NOT_CONNECTED, as the real API does.
package com.google.android.gms.drive;

import java.util.ArrayList;
import java.util.List;

/** The results of a query. */
public class MetadataBuffer {
    final List<Metadata> items = new ArrayList<>();

    MetadataBuffer() {
    }

    public int getCount() {
        return items.size();
    }

    public Metadata get(int index) {
        return items.get(index);
    }

    /** Lets the results go; the buffer is empty afterwards. */
    public void release() {
        items.clear();
    }
}

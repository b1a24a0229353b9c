// Stand-in for the Google Drive API of Play services (com.google.android.gms.drive), which Maven Central does not
// serve and which needs a Google account and the Play services APK: the client connects to a plain Drive on this
// machine, a folder for each Google account of the device under target/services/drive/ (DriveFolder's files, kept
// there between starts), where files are created, listed newest first and read back; a call made while the client
// is not connected reports API_NOT_CONNECTED, as the real API does.
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.List;

public class SortOrder {
    private final List<String> fields;

    private SortOrder(List<String> fields) {
        this.fields = fields;
    }

    @Override
    public String toString() {
        return String.join(",", fields);
    }

    public static class Builder {
        private final List<String> fields = new ArrayList<>();

        public Builder addSortDescending(SortableField field) {
            fields.add(field.name + " desc");
            return this;
        }

        public SortOrder build() {
            return new SortOrder(new ArrayList<>(fields));
        }
    }
}

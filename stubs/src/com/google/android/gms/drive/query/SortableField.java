// Stand-in for the Google Drive API of Play services (com.google.android.gms.drive), which Maven Central does not
// serve and which needs a Google account and the Play services APK: there is no Drive account here, so its client
// never connects and every call reports failure or an empty result through the callbacks the app uses.
package com.google.android.gms.drive.query;

/** A field that query results can be sorted by. */
public final class SortableField {
    public static final SortableField MODIFIED_DATE = new SortableField("modifiedDate");

    final String name;

    private SortableField(String name) {
        this.name = name;
    }
}

// Stand-in for the Google Drive API of Play services (com.google.android.gms.drive), which Maven Central does not
// serve and which needs a Google account and the Play services APK: there is no Drive account here, so its client
// never connects and every call reports failure or an empty result through the callbacks the app uses.
package com.google.android.gms.drive;

import java.util.ArrayList;
import java.util.List;

/** The results of a query: empty here. */
public class MetadataBuffer {
    private final List<Metadata> items = new ArrayList<>();

    MetadataBuffer() {
    }

    public int getCount() {
        return items.size();
    }

    public Metadata get(int index) {
        return items.get(index);
    }
}

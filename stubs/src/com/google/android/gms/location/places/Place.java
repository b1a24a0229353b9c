// Stand-in for the Places API of Play services (com.google.android.gms.location.places), which Maven Central does not
// serve and which needs the Play services APK: a picked place, as PlacePicker reads it from a result Intent's extras.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    CharSequence getAddress();

    LatLng getLatLng();
}

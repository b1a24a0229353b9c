// Stand-in for the Places API's place picker (com.google.android.gms.location.places.ui), which Maven Central does not
// serve and which needs the Play services APK: the IntentBuilder makes the picker's Intent, and the result Intent's
// extras carry the picked place (EXTRA_LATLNG, a LatLng, and EXTRA_ADDRESS) or, when none was picked, the bounds of
// the map that was shown (EXTRA_LATLNG_BOUNDS).
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class PlacePicker {
    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_LATLNG = "selected_place_latlng";
    public static final String EXTRA_ADDRESS = "selected_place_address";
    public static final String EXTRA_LATLNG_BOUNDS = "final_latlng_bounds";

    public static class IntentBuilder {
        private final Intent intent = new Intent(ACTION_PICK_PLACE);

        public IntentBuilder() {
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(intent);
        }
    }

    /** The picked place, or null when the result holds none. */
    public static Place getPlace(Context context, Intent intent) {
        final LatLng latLng = intent.getParcelableExtra(EXTRA_LATLNG);
        if (latLng == null) {
            return null;
        }
        final String address = intent.getStringExtra(EXTRA_ADDRESS);
        return new Place() {
            @Override
            public CharSequence getAddress() {
                return address;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }

    public static LatLngBounds getLatLngBounds(Intent intent) {
        return intent.getParcelableExtra(EXTRA_LATLNG_BOUNDS);
    }
}

package com.lanlaria.ping;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks that the device can give a location, and turns a location into request parameters.
 */
public class LocationHelper {

    /**
     * True when the location permission is granted and the GPS or the network provider is on.
     */
    public static boolean isLocationAvailable(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return false;

        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null)
            return false;

        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
               manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The latitude and longitude as strings; no location gives an empty map.
     */
    public static Map<String, String> buildLocationParams(Location location) {
        Map<String, String> params = new HashMap<>();
        if (location != null) {
            params.put("latitude", String.valueOf(location.getLatitude()));
            params.put("longitude", String.valueOf(location.getLongitude()));
        }
        return params;
    }
}

package com.lanlaria.ping;

import android.location.Location;

import com.lanlaria.base.collections.SafeList;

/**
 * Broadcasts the device's location to the registered LocationCallbacks. PingServiceController
 * feeds it each new fix and each change of the GPS state.
 */
public class PingClient extends SafeList<LocationCallback> implements LocationCallback {

    public boolean addLocationListener(LocationCallback callback) {
        return addItem(callback);
    }

    public boolean removeLocationListener(LocationCallback callback) {
        return matchesObject(callback);
    }

    @Override
    public void onLocationChanged(Location location) {
        runLocked(() -> toObservable().forEach(callback -> callback.onLocationChanged(location)));
    }

    @Override
    public void onGpsStateChanged(boolean enabled) {
        runLocked(() -> toObservable().forEach(callback -> callback.onGpsStateChanged(enabled)));
    }
}

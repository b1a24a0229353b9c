package com.lanlaria.ping;

import android.location.Location;

import com.lanlaria.base.collections.SafeList;

import io.reactivex.Observable;

import java.util.ArrayList;

/**
 * Broadcasts the device's location to the registered LocationCallbacks. PingServiceController
 * feeds it each new fix and each change of the GPS state.
 */
public class PingClient extends SafeList<LocationCallback> implements LocationCallback {

    public boolean addLocationListener(LocationCallback callback) {
        return addItem(callback);
    }

    public boolean removeLocationListener(LocationCallback callback) {
        return removeItem(callback);
    }

    @Override
    public void onLocationChanged(Location location) {
        // A copy: the waiting callbacks remove themselves once they have their fix
        runLocked(() -> Observable.fromIterable(new ArrayList<>(getList())).forEach(callback -> callback.onLocationChanged(location)));
    }

    @Override
    public void onGpsStateChanged(boolean enabled) {
        runLocked(() -> Observable.fromIterable(new ArrayList<>(getList())).forEach(callback -> callback.onGpsStateChanged(enabled)));
    }
}

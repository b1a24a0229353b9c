package com.lanlaria.ping;

import android.location.Location;

/**
 * Location updates broadcast by PingClient: each new fix, and the GPS being switched on or off.
 */
public interface LocationCallback {

    void onLocationChanged(Location location);

    void onGpsStateChanged(boolean enabled);
}

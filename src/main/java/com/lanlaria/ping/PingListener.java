/*
 * Callbacks for ping events: a ping received, updated or expired, and a general refresh.
 */
package com.lanlaria.ping;

import com.lanlaria.model.Ping;

public interface PingListener {
    void onPingReceived(Ping ping);
    void onPingUpdated(Ping ping);
    void onPingExpired(Ping ping);
    void onRefresh();
}

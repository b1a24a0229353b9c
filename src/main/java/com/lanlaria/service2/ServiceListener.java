/*
 * Receives notice when the service connection is made and when it is lost.
 */
package com.lanlaria.service2;

public interface ServiceListener {
    void onConnected();
    void onDisconnected();
}

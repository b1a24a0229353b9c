/*
 * Acts as a single service listener that forwards each connected or disconnected event to every
 * listener held in this list, walking the list's observable view inside runLocked.
 */
package com.lanlaria.xmpp;

import com.lanlaria.base.collections.SafeList;
import com.lanlaria.service2.ServiceListener;

class ListenerBroadcaster extends SafeList<ServiceListener> implements ServiceListener {

    @Override
    public void onConnected() {
        runLocked(() -> toObservable().forEach(ServiceListener::onConnected));
    }

    @Override
    public void onDisconnected() {
        runLocked(() -> toObservable().forEach(ServiceListener::onDisconnected));
    }
}

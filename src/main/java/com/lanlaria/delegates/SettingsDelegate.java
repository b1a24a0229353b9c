package com.lanlaria.delegates;

import com.lanlaria.base.collections.SafeList;
import com.lanlaria.callback.StateListener;

/**
 * Relays the XMPP connection state to the registered StateListeners: onConnected once the
 * connection is up and logged in, setConnected on every later change.
 */
public class SettingsDelegate extends SafeList<StateListener> {

    public void onConnected() {
        runLocked(() -> toObservable().forEach(StateListener::onDone));
    }

    public void setConnected(boolean connected) {
        runLocked(() -> toObservable().forEach(listener -> listener.onStateChanged(connected)));
    }
}

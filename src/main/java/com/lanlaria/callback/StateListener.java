/*
 * Callback for completion and for an ok-or-not state change.
 */
package com.lanlaria.callback;

public interface StateListener {

    void onDone();

    void onStateChanged(boolean ok);
}

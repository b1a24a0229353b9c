/*
 * Start and stop hooks for components tied to a lifecycle.
 */
package com.lanlaria.callback;

public interface Lifecycle {

    void onStart();

    void onStop();
}

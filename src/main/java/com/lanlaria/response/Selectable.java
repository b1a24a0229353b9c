/*
 * Declares one no-argument callback, onComplete, with no return value.
 */
package com.lanlaria.response;

public interface Selectable {
    public void onComplete();
}

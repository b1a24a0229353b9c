package com.lanlaria.base.dialogs;

/**
 * Told when an image has been loaded into its view.
 */
public interface ImageLoadCallback {
    void onLoaded();
}

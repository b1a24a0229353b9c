/*
 * A BackAwareLayout bound to a PhotoGallery that catches a released Back key before the input
 * method sees it, closes the shared PhotoGallery instance and consumes the event.
 */
package com.lanlaria.gallery;

import android.content.Context;
import android.view.KeyEvent;

class PhotoGalleryBackLayout extends PhotoGallery.BackAwareLayout {
    PhotoGalleryBackLayout(PhotoGallery gallery, Context context) {
        gallery.super(context);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            PhotoGallery.getInstance().close(true, false);
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }
}

package com.lanlaria.activities.chat.popups;

import android.content.Context;

/**
 * Event-header popup for the chat's wallpaper. ChatActivity keeps a field of this type; the
 * wallpaper itself is chosen in the composer's keyboard.
 */
public class BackgroundPopup extends BasePopup {

    public BackgroundPopup(Context context) {
        super(context);
    }
}

package com.lanlaria.contacts;

import android.content.Context;
import android.database.ContentObserver;

/**
 * Content observer that requests a contacts sync whenever the contacts change.
 */
class ContactObserver extends ContentObserver {

    private Context context;

    ContactObserver(Context c) {
        // A null handler makes onChange run directly on the thread delivering the notification.
        super(null);
        context = c;
    }

    @Override
    public void onChange(boolean selfChange) {
        ContactSyncManager.getInstance(context).requestSync(true);
    }
}

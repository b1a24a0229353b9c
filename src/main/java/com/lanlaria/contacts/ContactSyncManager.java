/*
 * Keeps one shared connector to the contact service and turns sync requests into queued tasks.
 * getInstance creates it lazily, then starts and binds the service whenever it is not ready. Each
 * queued task calls the service's sync with its refresh flag and yields null.
 */
package com.lanlaria.contacts;

import android.content.Context;

import com.lanlaria.service2.ServiceConnector;
import com.lanlaria.service2.ServiceTask;

public class ContactSyncManager extends ServiceConnector<ContactService> {
    private static ContactSyncManager instance;

    public static ContactSyncManager getInstance(Context context) {
        // Only the first caller's context is kept; later contexts are ignored.
        if(instance == null) instance = new ContactSyncManager(context);
        if(!instance.isReady()) instance.startAndBind(ContactService.class, false);

        return instance;
    }

    private ContactSyncManager(Context context) {
        super(context, ContactService.class);
    }

    @Override
    public void onBound() {
        super.bind(ContactService.class);
    }

    /**
     * Requests a sync without a refresh.
     */
    public void runPendingTasks() {
        requestSync(false);
    }

    public void requestSync(boolean refresh) {
        enqueue(new ContactSyncTask(refresh));
    }

    private class ContactSyncTask extends ServiceTask {

        boolean refresh;

        @Override
        protected Object produce() {
            return syncService();
        }

        ContactSyncTask(boolean refresh) {
            this.refresh = refresh;
        }

        protected Void syncService() {
            service.sync(refresh);
            return null;
        }
    }

}

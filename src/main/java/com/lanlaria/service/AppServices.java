/*
 * Holds one process-wide set of app services reached through getInstance. Three services need no
 * Context and are built when the class loads. The other four are created by init from a Context
 * and stay null until then, so callers such as EventNotifier rely on init having run.
 */
package com.lanlaria.service;

import android.content.Context;

import com.lanlaria.delegates.NotificationDelegate;
import com.lanlaria.delegates.NotificationDelegate2;
import com.lanlaria.delegates.PollNotificationDelegate;
import com.lanlaria.delegates.SettingsDelegate;
import com.lanlaria.delegates.SyncDelegate;
import com.lanlaria.ping.PingClient;
import com.lanlaria.ping.PingNotifier;

public class AppServices {

    /**
     * Created eagerly at class load, and the private constructor stops other code from making
     * more.
     */
    private static AppServices instance = new AppServices();

    private final SettingsDelegate stateDelegate = new SettingsDelegate();
    private final PingClient pingClient = new PingClient();
    private final SyncDelegate groupDelegate = new SyncDelegate();

    /**
     * Set only by init, and each further call to init replaces all four with new instances.
     */
    private NotificationDelegate2 notifier;
    private PingNotifier pingService;
    private NotificationDelegate syncService;
    private PollNotificationDelegate refreshService;

    public static AppServices getInstance() {
        return instance;
    }

    private AppServices() {
    }

    /**
     * Returns this so the call can be chained after getInstance().
     */
    public AppServices init(Context context) {
        notifier = new NotificationDelegate2(context);
        pingService = new PingNotifier(context);
        syncService = new NotificationDelegate(context);
        refreshService = new PollNotificationDelegate(context);
        return this;
    }

    public SettingsDelegate getStateDelegate() {
        return stateDelegate;
    }

    public PingClient getPingClient() {
        return pingClient;
    }

    public SyncDelegate getGroupDelegate() {
        return groupDelegate;
    }

    public NotificationDelegate2 getNotifier() {
        return notifier;
    }

    public PingNotifier getPingService() {
        return pingService;
    }

    public NotificationDelegate getSyncService() {
        return syncService;
    }

    public PollNotificationDelegate getRefreshService() {
        return refreshService;
    }
}

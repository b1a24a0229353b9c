/*
 * Turns activity resume and pause callbacks into app-wide start and stop events for the Lifecycle
 * listeners held in the base list, and it must be registered as the application's lifecycle
 * callbacks. Each resume adds an entry per activity instance, and the first entry fires onStart.
 * Each pause removes its entry 200 ms later, and the removal that empties the list fires onStop.
 */
package com.lanlaria.network;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lanlaria.base.collections.SafeList;
import com.lanlaria.callback.Lifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports app foreground and background transitions to registered Lifecycle listeners by tracking
 * resumed activities by instance.
 */
public class ActivityTracker extends SafeList<Lifecycle> implements Application.ActivityLifecycleCallbacks {

    private static final ActivityTracker instance = new ActivityTracker();
    private final List<String> activeActivities = new ArrayList<>();

    public static ActivityTracker getInstance() {
        return instance;
    }

    private ActivityTracker() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // do nothing
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // do nothing
    }

    @Override
    public void onActivityResumed(Activity activity) {

        synchronized (activeActivities) {

            // Tracked per instance, so two instances of one activity count separately and pausing
            // one removes only its own entry.
            if (!activeActivities.contains(key(activity))) {

                // Checked before the add, so only the change from no resumed activity to one fires
                // onStart.
                boolean isFirst = activeActivities.size() == 0;
                activeActivities.add(key(activity));

                if (isFirst) {

                    toObservable().forEach(Lifecycle::onStart);
                }
            }

        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

        // The delay lets the next activity's resume arrive first when switching screens, so the
        // list never empties and no stop/start pair fires. For example, A pauses and B resumes at
        // once; A's removal 200 ms later then leaves one entry.
        getHandler().postDelayed(() -> {

            synchronized (activeActivities) {

                if (activeActivities.remove(key(activity)) &&
                    activeActivities.size() == 0) {

                    toObservable().forEach(Lifecycle::onStop);

                }
            }
        }, 200);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // do nothing
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // do nothing
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // do nothing
    }

    private static String key(Activity activity) {
        return activity.getLocalClassName() + "@" + System.identityHashCode(activity);
    }

    public boolean isInBackground(){
        return activeActivities.size() == 0;
    }
}

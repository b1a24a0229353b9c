/*
 * Routes integer-keyed events from posters to registered observers through one lazily created
 * shared instance, on the Android main thread. postEvent looks the id up in the eventIds array to
 * decide whether the event may bypass pausing. dispatchEvent then either queues it as a
 * DelayedEvent while paused, or calls each observer registered for that id in registration order.
 * Adds and removals made while a dispatch is running are parked in the pending maps and applied,
 * removals first, once the outermost dispatch returns. setPaused(false) replays queued events in
 * posting order.
 */
package com.lanlaria.gallery.util;

import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class NotificationCenter
{

    public interface Observer
    {
        void onEvent(int id, Object... args);
    }

    /**
     * Observer lists keyed by event id. Entries are stored as Object, but each must implement
     * Observer, because dispatch casts every entry and a non-Observer would throw
     * ClassCastException there.
     */
    private SparseArray<ArrayList<Object>> observers = new SparseArray<>();
    private SparseArray<ArrayList<Object>> pendingRemovals = new SparseArray<>();
    private SparseArray<ArrayList<Object>> pendingAdds = new SparseArray<>();
    private ArrayList<DelayedEvent> delayedEvents = new ArrayList<>(10);
    private int[] eventIds;

    /**
     * Count of dispatches currently running. An observer that posts another event from onEvent
     * raises it to 2, and pending adds and removals wait until it drops back to 0.
     */
    private int dispatchDepth = 0;

    private static volatile NotificationCenter instance = null;

    // Event ids start from 1
    private static int idCounter = 1;

    /**
     * Double-checked locking: the volatile read skips the lock once the instance exists, and the
     * second read inside the lock keeps two threads that both saw null from creating two
     * instances.
     */
    public static NotificationCenter getInstance()
    {
        NotificationCenter localInstance = instance;
        if (localInstance == null)
        {
            synchronized (NotificationCenter.class)
            {
                localInstance = instance;
                if (localInstance == null)
                {
                    instance = localInstance = new NotificationCenter();
                }
            }
        }
        return localInstance;
    }

    /*
     * Specify which events are posted immediately, even while paused
     */
    public void setEventIds(int[] ids)
    {
        // The array reference is kept as given. With null, no id bypasses pausing, so every
        // postEvent is queued while paused.
        eventIds = ids;
    }

    /*
     * While paused, events that are not in the list are queued until unpaused
     */
    private boolean paused = false;

    /**
     * Resuming replays queued events in the order they were posted, each with immediate set so it
     * cannot be queued again. This method has no thread check of its own, but the replay goes
     * through dispatchEvent, which throws off the main thread.
     */
    public void setPaused(boolean isPaused)
    {
        paused = isPaused;
        if (!paused && !delayedEvents.isEmpty())
        {
            for (DelayedEvent obj : delayedEvents)
                dispatchEvent(obj.eventId, true, obj.args);
            delayedEvents.clear();
        }
    }

    public void postEvent(int id, Object... args)
    {
        boolean allowed = false;
        if (eventIds != null)
        {
            // Linear scan. With eventIds {3, 7}, posting 7 is delivered even while paused, while
            // posting 5 is queued until resume.
            for (int i = 0; i < eventIds.length; i++)
            {
                if (eventIds[i] == id)
                {
                    allowed = true;
                    break;
                }
            }
        }
        dispatchEvent(id, allowed, args);
    }

    // IMPORTANT: dispatching event will cause all observers to be notified
    // If "immediate" is false while paused, the notification is stored until setPaused(false)
    public void dispatchEvent(int id, boolean immediate, Object... args)
    {
        // The observer and pending lists are not synchronized, so dispatch, add and remove all
        // insist on the main looper.
        if (Looper.getMainLooper() != Looper.myLooper())
        {
            throw new RuntimeException("addObserver allowed only from MAIN thread");
        }
        if (!immediate && paused)
        {
            // The args array is stored as passed, so a caller that changes it before resume
            // changes what observers receive.
            DelayedEvent obj = new DelayedEvent(id, args);
            delayedEvents.add(obj);
            return;
        }
        dispatchDepth++;
        ArrayList<Object> objects = observers.get(id);
        if (objects != null && !objects.isEmpty())
        {
            // The size is re-read on each pass, but the list does not change mid-loop, because
            // addObserver and removeObserver defer their work while dispatchDepth is above 0.
            for (int a = 0; a < objects.size(); a++)
            {
                Observer obj = (Observer) objects.get(a);
                obj.onEvent(id, args);
            }
        }
        dispatchDepth--;
        // Only the outermost dispatch flushes. Removals are applied before additions, so an
        // observer both removed and added during one dispatch ends up registered, whichever call
        // came first, and is placed at the end of the list.
        if (dispatchDepth == 0)
        {
            if (pendingRemovals.size() != 0)
            {
                for (int a = 0; a < pendingRemovals.size(); a++)
                {
                    int key = pendingRemovals.keyAt(a);
                    ArrayList<Object> arr = pendingRemovals.get(key);
                    for (int b = 0; b < arr.size(); b++)
                        removeObserver(arr.get(b), key);
                }
                pendingRemovals.clear();
            }
            if (pendingAdds.size() != 0)
            {
                for (int a = 0; a < pendingAdds.size(); a++)
                {
                    int key = pendingAdds.keyAt(a);
                    ArrayList<Object> objs = pendingAdds.get(key);
                    for (int b = 0; b < objs.size(); b++)
                        addObserver(objs.get(b), key);
                }
                pendingAdds.clear();
            }
        }
    }

    public void addObserver(Object observer, int id)
    {
        // IMPORTANT: All observers have to be added and removed from MAIN thread only
        if (Looper.getMainLooper() != Looper.myLooper())
        {
            throw new RuntimeException("addObserver allowed only from MAIN thread");
        }
        // During a dispatch the add is parked even if it is a duplicate; at flush time the
        // contains check below drops duplicates.
        if (dispatchDepth != 0)
        {
            ArrayList<Object> arr = pendingAdds.get(id);
            if (arr == null)
            {
                arr = new ArrayList<>();
                pendingAdds.put(id, arr);
            }
            arr.add(observer);
            return;
        }
        ArrayList<Object> objects = observers.get(id);
        if (objects == null) observers.put(id, (objects = new ArrayList<>()));
        // Repeat registration for the same id is ignored, so an observer is called at most once
        // per event.
        if (objects.contains(observer))
            return;
        objects.add(observer);
    }

    public void removeObserver(Object observer, int id)
    {
        // IMPORTANT: All observers have to be added and removed from MAIN thread only
        if (Looper.getMainLooper() != Looper.myLooper())
        {
            throw new RuntimeException("addObserver allowed only from MAIN thread");
        }
        if (dispatchDepth != 0)
        {
            ArrayList<Object> arr = pendingRemovals.get(id);
            if (arr == null)
            {
                arr = new ArrayList<>();
                pendingRemovals.put(id, arr);
            }
            arr.add(observer);
            return;
        }
        ArrayList<Object> objects = observers.get(id);
        // Removes the first equal entry. An unknown id or an observer that is not registered is a
        // no-op.
        if (objects != null) objects.remove(observer);
    }

    /**
     * A queued event: its id and the argument array as posted, held until setPaused(false) replays
     * it.
     */
    private class DelayedEvent
    {
        private int eventId;
        private Object[] args;

        private DelayedEvent(int id, Object[] args)
        {
            this.eventId = id;
            this.args = args;
        }
    }

    // REMEMBER: PLACE NEW EVENT IDS IN BOTTOM OF LIST
    public static final int
            EVENT_1 = idCounter ++;
    /**
     * Each constant takes the current idCounter and then increments it, in textual order after
     * idCounter's own initializer, so EVENT_1 is 1, this one is 2 and EVENT_23 is 23. Inserting a
     * constant above an existing one shifts every later value.
     */
    public static final int
            EVENT_2 = idCounter ++;
    public static final int
            EVENT_3 = idCounter ++;
    public static final int
            EVENT_4 = idCounter ++;
    public static final int
            EVENT_5 = idCounter ++;
    public static final int
            EVENT_6 = idCounter ++;
    public static final int
            EVENT_7 = idCounter ++;
    public static final int
            EVENT_8 = idCounter ++;
    public static final int
            EVENT_9 = idCounter ++;
    public static final int
            EVENT_10 = idCounter ++;
    public static final int
            EVENT_11 = idCounter ++;
    public static final int
            EVENT_12 = idCounter ++;
    public static final int
            EVENT_13 = idCounter ++;
    public static final int
            EVENT_14 = idCounter ++;
    public static final int
            EVENT_15 = idCounter ++;
    public static final int
            EVENT_16 = idCounter ++;
    public static final int
            EVENT_17 = idCounter ++;
    public static final int
            EVENT_18 = idCounter ++;
    public static final int
            EVENT_19 = idCounter ++;
    public static final int
            EVENT_20 = idCounter ++;
    public static final int
            EVENT_21 = idCounter ++;
    public static final int
            EVENT_22 = idCounter ++;
    public static final int
            EVENT_23 = idCounter ++;
}

/*
 * A least-recently-used cache of BitmapDrawables keyed by string. It also keeps a side index that
 * groups keys of the form "group@member" under their group. Entries are weighed by sizeOf, which
 * counts each entry as 1 by default, so maxSize is then a count of entries. put adds or replaces
 * an entry, records its group, and then evicts the oldest entries until the total fits, never
 * evicting the key it just added. remove and eviction also drop the key from its group. Map, size
 * and group changes happen under the object's own lock, and entryRemoved is a hook that subclasses
 * can use to see replaced, removed or evicted values.
 */
package com.lanlaria.gallery;

import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapLruCache {
    /**
     * Access-ordered map, so iteration starts at the least recently used entry and get counts as a
     * use.
     */
    private final LinkedHashMap<String, BitmapDrawable> map;
    /**
     * Group prefix mapped to its member suffixes; the contains check in put keeps each list free
     * of duplicates.
     */
    private final LinkedHashMap<String, ArrayList<String>> groups;

    private int maxSize;
    /**
     * Sum of safeSizeOf over the entries in map; with the default sizeOf it equals the number of
     * entries.
     */
    private int currentSize;

    public BitmapLruCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        this.map = new LinkedHashMap<String, BitmapDrawable>(0, 0.75f, true);
        this.groups = new LinkedHashMap<>();
    }

    /**
     * The map is access-ordered, so a hit moves this key to the most recently used end.
     */
    public final BitmapDrawable get(String key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        BitmapDrawable mapValue;
        synchronized (this) {
            mapValue = map.get(key);
            if (mapValue != null) {
                return mapValue;
            }
        }

        return null;
    }

    public BitmapDrawable put(String key, BitmapDrawable value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }

        BitmapDrawable previous;
        synchronized (this) {
            // The new value is added before the replaced one is subtracted, so with sizeOf 1 a
            // replacement leaves the size unchanged: +1 then -1.
            currentSize += safeSizeOf(key, value);
            previous = map.put(key, value);
            if (previous != null) {
                currentSize -= safeSizeOf(key, previous);
            }
        }

        synchronized (this) {
            // "album@3" gives group "album" and member "3"; parts after a second "@" are ignored,
            // and a key with no "@" joins no group.
            String[] cacheKeys = key.split("@");
            if (cacheKeys.length > 1) {
                ArrayList<String> keys = groups.get(cacheKeys[0]);
                if (keys == null) {
                    keys = new ArrayList<>();
                    groups.put(cacheKeys[0], keys);
                }
                if (!keys.contains(cacheKeys[1])) {
                    keys.add(cacheKeys[1]);
                }
            }
        }

        if (previous != null) {
            entryRemoved(false, key, previous, value);
        }

        // The key just put is spared, so one oversized entry can stay even when it alone exceeds
        // maxSize.
        trimToSize(maxSize, key);
        return previous;
    }

    private void trimToSize(int maxSize, String justAdded) {
        synchronized (this) {
            Iterator<Map.Entry<String, BitmapDrawable>> iterator = map.entrySet().iterator();
            // The loop stops once the size fits or the iterator runs out; if only the spared key
            // is left, the cache stays above maxSize.
            while (iterator.hasNext() && currentSize > maxSize && !map.isEmpty()) {
                Map.Entry<String, BitmapDrawable> entry = iterator.next();
                String key = entry.getKey();
                if (justAdded != null && justAdded.equals(key)) {
                    continue;
                }
                BitmapDrawable value = entry.getValue();
                currentSize -= safeSizeOf(key, value);
                // Removing through the iterator keeps the iteration valid; calling map.remove here
                // would break it.
                iterator.remove();
                removeFromGroup(key);
                entryRemoved(true, key, value, null);
            }
        }
    }

    public final BitmapDrawable remove(String key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        BitmapDrawable previous;
        synchronized (this) {
            previous = map.remove(key);
            if (previous != null) {
                currentSize -= safeSizeOf(key, previous);
            }
        }

        if (previous != null) {
            removeFromGroup(key);
            entryRemoved(false, key, previous, null);
        }

        return previous;
    }

    /**
     * Drops the member of a "group@member" key from its group, and the group once it is empty. It
     * takes the lock that put and trimToSize hold while they change the groups.
     */
    private synchronized void removeFromGroup(String key) {
        String[] cacheKeys = key.split("@");
        if (cacheKeys.length > 1) {
            ArrayList<String> keys = groups.get(cacheKeys[0]);
            if (keys != null) {
                keys.remove(cacheKeys[1]);
                // Empty member lists are dropped, so groups only holds groups that still have
                // members.
                if (keys.isEmpty()) {
                    groups.remove(cacheKeys[0]);
                }
            }
        }
    }

    /**
     * Called with evicted true from trimToSize, and with false from put (newValue is the
     * replacement) and from remove (newValue is null).
     */
    protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
        // Do nothing
    }

    /**
     * Rejects negative sizes, which would otherwise lower currentSize and let the cache grow past
     * maxSize.
     */
    private int safeSizeOf(String key, BitmapDrawable value) {
        int result = sizeOf(key, value);
        if (result < 0) {
            throw new IllegalStateException("Negative size: " + key + "=" + value);
        }
        return result;
    }

    /**
     * Counts each entry as 1; a subclass can return a weight such as bytes, and maxSize is then
     * read in that unit.
     */
    protected int sizeOf(String key, BitmapDrawable value) {
        return 1;
    }

    public final void evictAll() {
        // With a limit of -1, every size, even 0, is over the limit, and no key is spared, so
        // every entry is evicted.
        trimToSize(-1, null);
    }
}

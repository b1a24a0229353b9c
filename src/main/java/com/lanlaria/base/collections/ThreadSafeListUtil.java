/*
 * Helpers that add or remove an item while holding the lock of the list returned by getList, so
 * the check and the change happen as one step.
 */
package com.lanlaria.base.collections;

public abstract class ThreadSafeListUtil {

    public static boolean addIfAbsent(ThreadSafeList list, Object item) {
        synchronized (list.getList()) {
            // Returns true without adding when the item is already present, so no duplicate is
            // made; getList must return the same list on every call, or the lock taken and the
            // list changed would differ.
            return list.getList().indexOf(item) >= 0 || list.getList().add(item);
        }
    }

    public static boolean removeFromList(ThreadSafeList list, Object item) {
        synchronized (list.getList()) {
            return list.getList().remove(item);
        }
    }

}

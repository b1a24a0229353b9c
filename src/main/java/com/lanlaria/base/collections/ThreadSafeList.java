/*
 * Contract for an object that exposes its backing list and accepts new items.
 */
package com.lanlaria.base.collections;

import java.util.List;

public interface ThreadSafeList<T> {

    List<T> getList();
    boolean addItem(T item);

}

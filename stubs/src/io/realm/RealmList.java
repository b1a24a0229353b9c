/*
 * Stand-in for Realm's RealmList (Realm's native engine can't run on the JVM): a list field of a model. The
 * list of a stored object is managed: what is added to it is stored too, and it loses the objects deleted
 * from the store. Iterators walk a snapshot, so other threads' writes don't break a loop.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public class RealmList<E> extends AbstractList<E> {

    private final ArrayList<E> items = new ArrayList<>();
    /** The store of the object holding this list; null for a list that is not managed. */
    transient RealmStore store;

    public RealmList() {
    }

    @Override
    public E get(int index) {
        synchronized (this) {
            return items.get(index);
        }
    }

    @Override
    public int size() {
        synchronized (this) {
            return items.size();
        }
    }

    @Override
    public void add(int index, E element) {
        E stored = adopt(element);
        synchronized (this) {
            items.add(index, stored);
            modCount++;
        }
    }

    @Override
    public E set(int index, E element) {
        E stored = adopt(element);
        synchronized (this) {
            return items.set(index, stored);
        }
    }

    @Override
    public E remove(int index) {
        synchronized (this) {
            modCount++;
            return items.remove(index);
        }
    }

    @Override
    public Iterator<E> iterator() {
        final List<E> snapshot = snapshot();
        return new Iterator<E>() {
            private int next;
            private E last;
            private boolean removable;

            @Override
            public boolean hasNext() {
                return next < snapshot.size();
            }

            @Override
            public E next() {
                if (next >= snapshot.size()) {
                    throw new NoSuchElementException();
                }
                removable = true;
                return last = snapshot.get(next++);
            }

            @Override
            public void remove() {
                if (!removable) {
                    throw new IllegalStateException();
                }
                removable = false;
                synchronized (RealmList.this) {
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i) == last) {
                            items.remove(i);
                            modCount++;
                            break;
                        }
                    }
                }
            }
        };
    }

    /**
     * The last element; throws IndexOutOfBoundsException on an empty list.
     */
    public E last() {
        synchronized (this) {
            if (items.isEmpty()) {
                throw new IndexOutOfBoundsException("The list is empty.");
            }
            return items.get(items.size() - 1);
        }
    }

    /**
     * A query on the elements of this list, as they are when it runs.
     */
    public RealmQuery<E> where() {
        return new RealmQuery<>(store != null ? store : this, () -> store != null ? store.version() : modCount, this::snapshot);
    }

    /**
     * The elements sorted on a field (a dotted path goes through links); the result follows the list.
     */
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return where().findAll().sort(fieldName, sortOrder);
    }

    /**
     * Deletes every element from the Realm, which also empties this list.
     */
    public boolean deleteAllFromRealm() {
        if (store == null) {
            throw new IllegalStateException("This method is only available in managed mode.");
        }
        store.checkInTransaction();
        List<E> elements = snapshot();
        List<RealmObject> objects = new ArrayList<>();
        for (E element : elements) {
            objects.add((RealmObject) element);
        }
        store.delete(objects);
        synchronized (this) {
            items.clear();
            modCount++;
        }
        return !elements.isEmpty();
    }

    @SuppressWarnings("unchecked")
    private E adopt(E element) {
        return store != null ? (E) store.adopt(element) : element;
    }

    // ----- used by the store, which has already put the elements in -----

    List<E> snapshot() {
        synchronized (this) {
            return new ArrayList<>(items);
        }
    }

    void addDirect(E element) {
        synchronized (this) {
            items.add(element);
            modCount++;
        }
    }

    void setDirect(int index, E element) {
        synchronized (this) {
            items.set(index, element);
        }
    }

    void clearDirect() {
        synchronized (this) {
            items.clear();
            modCount++;
        }
    }

    void removeDirect(Set<Object> deleted) {
        synchronized (this) {
            if (items.removeIf(deleted::contains)) {
                modCount++;
            }
        }
    }
}

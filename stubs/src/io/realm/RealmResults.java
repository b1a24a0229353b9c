/*
 * Stand-in for Realm's RealmResults (Realm's native engine can't run on the JVM): the objects a query found,
 * as a read-only List. Like Realm's, the result follows the data: after a commit it runs its query (and its
 * sort) again. Iterators walk a snapshot.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

public class RealmResults<E> extends AbstractList<E> {

    private final Object lock;
    private final LongSupplier version;
    private final Supplier<List<E>> query;
    private final Comparator<E> order;
    private List<E> rows;
    private long rowsVersion;

    RealmResults(Object lock, LongSupplier version, Supplier<List<E>> query, Comparator<E> order) {
        this.lock = lock;
        this.version = version;
        this.query = query;
        this.order = order;
        rows();
    }

    private List<E> rows() {
        synchronized (lock) {
            long now = version.getAsLong();
            if (rows == null || rowsVersion != now) {
                List<E> found = query.get();
                if (order != null) {
                    found.sort(order);
                }
                rows = found;
                rowsVersion = now;
            }
            return rows;
        }
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(new ArrayList<>(rows())).iterator();
    }

    /**
     * The first object; throws IndexOutOfBoundsException when there is none.
     */
    public E first() {
        List<E> current = rows();
        if (current.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return current.get(0);
    }

    /**
     * A query on the objects of this result, as they are when it runs.
     */
    public RealmQuery<E> where() {
        return new RealmQuery<>(lock, version, () -> new ArrayList<>(rows()));
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    /**
     * The same objects sorted on a field (a dotted path goes through links); nulls come first in ascending
     * order, and objects with equal values keep their order.
     */
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        Comparator<E> byField = (a, b) -> compare(RealmQuery.value(a, fieldName), RealmQuery.value(b, fieldName));
        if (sortOrder == Sort.DESCENDING) {
            byField = byField.reversed();
        }
        return new RealmResults<>(lock, version, query, byField);
    }

    /**
     * Deletes every object of the result from the Realm.
     */
    public boolean deleteAllFromRealm() {
        List<E> current = new ArrayList<>(rows());
        RealmObject.deleteAll(current);
        return !current.isEmpty();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String && b instanceof String) {
            // Letters of either case sort together: "anna" < "Bob" < "bob".
            int order = String.CASE_INSENSITIVE_ORDER.compare((String) a, (String) b);
            return order != 0 ? order : ((String) a).compareTo((String) b);
        }
        return ((Comparable) a).compareTo(b);
    }
}

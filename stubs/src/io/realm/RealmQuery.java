/*
 * Stand-in for Realm's RealmQuery (Realm's native engine can't run on the JVM): conditions on the objects of
 * a class, of a list or of a result, run in memory. Field names may be dotted paths through links (and
 * lists), e.g. "message.messageID" or "groupChat.event.id". Conditions are joined by AND, which binds tighter
 * than or(); beginGroup()/endGroup() bracket them.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.LongSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class RealmQuery<E> {

    private final Object lock;
    private final LongSupplier version;
    private final Supplier<List<E>> rows;
    /** Open groups, innermost last; each is an OR of AND-terms. */
    private final List<List<List<Predicate<Object>>>> groups = new ArrayList<>();

    RealmQuery(Object lock, LongSupplier version, Supplier<List<E>> rows) {
        this.lock = lock;
        this.version = version;
        this.rows = rows;
        groups.add(newGroup());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, v -> same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, v -> !same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    /**
     * Case.INSENSITIVE lower-cases both strings with String.toLowerCase here, so it folds case for
     * any alphabet; Realm's case-insensitive matching is documented for Latin-1 characters only.
     */
    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return add(fieldName, v -> v instanceof String && value != null && (casing == Case.INSENSITIVE
                ? ((String) v).toLowerCase().contains(value.toLowerCase())
                : ((String) v).contains(value)));
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
        return add(fieldName, v -> v instanceof Date && value != null && ((Date) v).compareTo(value) >= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Date value) {
        return add(fieldName, v -> v instanceof Date && value != null && ((Date) v).compareTo(value) <= 0);
    }

    public RealmQuery<E> isNull(String fieldName) {
        return add(fieldName, v -> v == null);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return add(fieldName, v -> v != null);
    }

    public RealmQuery<E> beginGroup() {
        groups.add(newGroup());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("endGroup() has no matching beginGroup()");
        }
        List<List<Predicate<Object>>> group = groups.remove(groups.size() - 1);
        Predicate<Object> condition = row -> matches(group, row);
        lastTerm().add(condition);
        return this;
    }

    public RealmQuery<E> or() {
        List<List<Predicate<Object>>> group = groups.get(groups.size() - 1);
        if (group.get(group.size() - 1).isEmpty()) {
            throw new UnsupportedOperationException("Missing left-hand side of OR");
        }
        group.add(new ArrayList<>());
        return this;
    }

    /**
     * The matching objects. The result runs the query again after each commit, as Realm's results follow
     * the data.
     */
    public RealmResults<E> findAll() {
        checkGroups();
        // The result keeps the conditions as they are now; conditions added to this query later don't
        // change it.
        List<List<Predicate<Object>>> query = new ArrayList<>();
        for (List<Predicate<Object>> term : groups.get(0)) {
            query.add(new ArrayList<>(term));
        }
        Supplier<List<E>> source = rows;
        return new RealmResults<>(lock, version, () -> {
            List<E> found = new ArrayList<>();
            for (E row : source.get()) {
                if (matches(query, row)) {
                    found.add(row);
                }
            }
            return found;
        }, null);
    }

    /**
     * The first matching object, or null.
     */
    public E findFirst() {
        checkGroups();
        synchronized (lock) {
            for (E row : rows.get()) {
                if (matches(groups.get(0), row)) {
                    return row;
                }
            }
        }
        return null;
    }

    public long count() {
        checkGroups();
        long count = 0;
        synchronized (lock) {
            for (E row : rows.get()) {
                if (matches(groups.get(0), row)) {
                    count++;
                }
            }
        }
        return count;
    }

    // ----- evaluation -----

    private static List<List<Predicate<Object>>> newGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        return group;
    }

    private List<Predicate<Object>> lastTerm() {
        List<List<Predicate<Object>>> group = groups.get(groups.size() - 1);
        return group.get(group.size() - 1);
    }

    private void checkGroups() {
        if (groups.size() != 1) {
            throw new UnsupportedOperationException("Missing an endGroup()");
        }
        List<List<Predicate<Object>>> group = groups.get(0);
        if (group.size() > 1 && group.get(group.size() - 1).isEmpty()) {
            throw new UnsupportedOperationException("Missing right-hand side of OR");
        }
    }

    /**
     * The path is resolved only when a row is tested, so an unknown field name throws
     * IllegalArgumentException from findAll(), findFirst() or count(), and never throws when no
     * row is tested; Realm rejects an unknown field name as soon as the condition is added.
     */
    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        lastTerm().add(row -> {
            for (Object value : values(row, fieldName)) {
                if (test.test(value)) {
                    return true;
                }
            }
            return false;
        });
        return this;
    }

    private static boolean matches(List<List<Predicate<Object>>> group, Object row) {
        for (List<Predicate<Object>> term : group) {
            boolean all = true;
            for (Predicate<Object> condition : term) {
                if (!condition.test(row)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /**
     * The values a field path reaches from an object: one value, none when a list on the way is empty, and
     * null when a link on the way is null.
     */
    static List<Object> values(Object row, String path) {
        List<Object> current = new ArrayList<>();
        current.add(row);
        for (String name : path.split("\\.", -1)) {
            List<Object> next = new ArrayList<>();
            for (Object object : current) {
                if (object == null) {
                    next.add(null);
                    continue;
                }
                Object value = read(object, name);
                if (value instanceof RealmList) {
                    next.addAll(((RealmList<?>) value).snapshot());
                } else {
                    next.add(value);
                }
            }
            current = next;
        }
        return current;
    }

    /** The first value a field path reaches, for sorting. */
    static Object value(Object row, String path) {
        List<Object> values = values(row, path);
        return values.isEmpty() ? null : values.get(0);
    }

    private static Object read(Object object, String name) {
        if (object instanceof DynamicRealmObject) {
            return ((DynamicRealmObject) object).get(name);
        }
        return RealmStore.get(RealmStore.field(object.getClass(), name), object);
    }

    /**
     * A value whose type differs from the field's just fails to match here (a String against an
     * int field gives false); Realm throws IllegalArgumentException for such a type mismatch.
     */
    private static boolean same(Object stored, Object value, Case casing) {
        if (stored == null || value == null) {
            return stored == value;
        }
        if (stored instanceof Number && value instanceof Number) {
            if (stored instanceof Double || stored instanceof Float || value instanceof Double || value instanceof Float) {
                return ((Number) stored).doubleValue() == ((Number) value).doubleValue();
            }
            return ((Number) stored).longValue() == ((Number) value).longValue();
        }
        if (casing == Case.INSENSITIVE && stored instanceof String && value instanceof String) {
            return ((String) stored).equalsIgnoreCase((String) value);
        }
        return stored.equals(value);
    }
}

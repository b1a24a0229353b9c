/*
 * Stand-in for Realm's DynamicRealm (Realm's native engine can't run on the JVM): the rows of a Realm file by
 * class name, as the in-memory store reads them before they become model objects. A migration works on them
 * through this class.
 */
package io.realm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DynamicRealm {

    private final Map<String, List<DynamicRealmObject>> tables = new LinkedHashMap<>();
    private final RealmSchema schema = new RealmSchema(this);
    private long version;

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }

    /**
     * Deletes every row of every class.
     */
    public void deleteAll() {
        for (List<DynamicRealmObject> rows : tables.values()) {
            for (DynamicRealmObject row : rows) {
                row.realm$deleted = true;
            }
            rows.clear();
        }
        version++;
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        return new RealmQuery<>(this, () -> version, () -> new ArrayList<>(rowsOf(className)));
    }

    // ----- used by the store, the schema and the rows -----

    void addTable(String className) {
        tables.putIfAbsent(className, new ArrayList<>());
    }

    Set<String> tableNames() {
        return tables.keySet();
    }

    List<DynamicRealmObject> rowsOf(String className) {
        List<DynamicRealmObject> rows = tables.get(className);
        if (rows == null) {
            throw new IllegalArgumentException("Class does not exist in the Realm: " + className);
        }
        return rows;
    }

    DynamicRealmObject newRow(String className) {
        DynamicRealmObject row = new DynamicRealmObject(this);
        rowsOf(className).add(row);
        return row;
    }

    /** Deletes a row: links to it become null and lists lose it. */
    void remove(DynamicRealmObject row) {
        for (List<DynamicRealmObject> rows : tables.values()) {
            rows.removeIf(other -> other == row);
            for (DynamicRealmObject other : rows) {
                for (Map.Entry<String, Object> value : other.values.entrySet()) {
                    if (value.getValue() == row) {
                        value.setValue(null);
                    } else if (value.getValue() instanceof RealmList) {
                        ((RealmList<?>) value.getValue()).removeIf(element -> element == row);
                    }
                }
            }
        }
        row.realm$deleted = true;
        version++;
    }
}

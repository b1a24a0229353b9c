/*
 * Stand-in for Realm's DynamicRealmObject (Realm's native engine can't run on the JVM): one row of a
 * DynamicRealm, its values by field name; a link is another row, a list field a RealmList of rows.
 */
package io.realm;

import java.util.Date;
import java.util.LinkedHashMap;

public class DynamicRealmObject extends RealmObject {

    final LinkedHashMap<String, Object> values = new LinkedHashMap<>();
    private final transient DynamicRealm realm;

    DynamicRealmObject(DynamicRealm realm) {
        this.realm = realm;
    }

    @SuppressWarnings("unchecked")
    public <E> E get(String fieldName) {
        return (E) values.get(fieldName);
    }

    public String getString(String fieldName) {
        return (String) values.get(fieldName);
    }

    public boolean getBoolean(String fieldName) {
        Object value = values.get(fieldName);
        if (value == null) {
            throw new IllegalArgumentException("Field '" + fieldName + "' holds no boolean");
        }
        return (Boolean) value;
    }

    public Date getDate(String fieldName) {
        return (Date) values.get(fieldName);
    }

    public DynamicRealmObject getObject(String fieldName) {
        return (DynamicRealmObject) values.get(fieldName);
    }

    @SuppressWarnings("unchecked")
    public RealmList<DynamicRealmObject> getList(String fieldName) {
        return (RealmList<DynamicRealmObject>) values.get(fieldName);
    }

    public void set(String fieldName, Object value) {
        values.put(fieldName, value);
    }

    /**
     * Deletes this row from its DynamicRealm.
     */
    @Override
    public void deleteFromRealm() {
        realm.remove(this);
    }
}

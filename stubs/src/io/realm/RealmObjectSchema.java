/*
 * Stand-in for Realm's RealmObjectSchema (Realm's native engine can't run on the JVM): the fields of one class
 * of a DynamicRealm. Adding a field gives every row its default value; transform runs over the rows.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class RealmObjectSchema {

    private final DynamicRealm realm;
    private final String className;
    private final Set<String> fields = new LinkedHashSet<>();

    RealmObjectSchema(DynamicRealm realm, String className) {
        this.realm = realm;
        this.className = className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (fields.contains(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        boolean primaryKey = Arrays.asList(attributes).contains(FieldAttribute.PRIMARY_KEY);
        if (primaryKey && !realm.rowsOf(className).isEmpty()) {
            throw new IllegalStateException("A primary key field cannot be added to '" + className + "', which holds rows");
        }
        fields.add(fieldName);
        Object initial = RealmStore.coerce(fieldType, null);
        for (DynamicRealmObject row : realm.rowsOf(className)) {
            row.values.put(fieldName, initial);
        }
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        return addField(fieldName, objectSchema.getClass());
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        addField(fieldName, objectSchema.getClass());
        for (DynamicRealmObject row : realm.rowsOf(className)) {
            row.values.put(fieldName, new RealmList<DynamicRealmObject>());
        }
        return this;
    }

    public boolean hasField(String fieldName) {
        return fields.contains(fieldName);
    }

    /**
     * Runs the function on each row of the class.
     */
    public RealmObjectSchema transform(Function function) {
        for (DynamicRealmObject row : new ArrayList<>(realm.rowsOf(className))) {
            if (row.isValid()) {
                function.apply(row);
            }
        }
        return this;
    }

    /** Records a field the store found in a file's rows. */
    void addFieldName(String fieldName) {
        fields.add(fieldName);
    }

    public interface Function {

        void apply(DynamicRealmObject obj);
    }
}

/*
 * Stand-in for Realm's RealmObject (Realm's native engine can't run on the JVM): the base of the models. An
 * object is managed when the in-memory store holds it, and stays valid until it is deleted from the store.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RealmObject implements RealmModel {

    /** The store holding this object; null while it is not managed. */
    transient RealmStore realm$store;
    transient boolean realm$deleted;

    public final boolean isManaged() {
        return realm$store != null;
    }

    /**
     * False once a managed object was deleted; an object that is not managed is always valid.
     */
    public final boolean isValid() {
        return !realm$deleted;
    }

    /**
     * Deletes this object from its Realm; the links to it become null and the lists holding it lose it.
     */
    public void deleteFromRealm() {
        if (realm$store == null) {
            throw new IllegalStateException("Object not managed by Realm, so it cannot be removed.");
        }
        if (realm$deleted) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        realm$store.checkInTransaction();
        List<RealmObject> objects = new ArrayList<>();
        objects.add(this);
        realm$store.delete(objects);
    }

    /** Deletes the stored objects of a collection, each store's at once. */
    static void deleteAll(Collection<?> objects) {
        Map<RealmStore, List<RealmObject>> byStore = new HashMap<>();
        for (Object object : objects) {
            RealmObject realmObject = (RealmObject) object;
            if (realmObject instanceof DynamicRealmObject || realmObject.realm$store == null) {
                realmObject.deleteFromRealm();
            } else {
                byStore.computeIfAbsent(realmObject.realm$store, s -> new ArrayList<>()).add(realmObject);
            }
        }
        for (Map.Entry<RealmStore, List<RealmObject>> entry : byStore.entrySet()) {
            entry.getKey().checkInTransaction();
            entry.getKey().delete(entry.getValue());
        }
    }
}

/*
 * Stand-in for Realm's RealmMigration (Realm's native engine can't run on the JVM): run by the in-memory store
 * on the rows of a file written at an older schema version, before they become objects.
 */
package io.realm;

public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}

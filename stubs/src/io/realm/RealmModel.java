/*
 * Stand-in for Realm's RealmModel (Realm's native engine can't run on the JVM): the type of the objects the
 * in-memory store holds.
 */
package io.realm;

public interface RealmModel {
}

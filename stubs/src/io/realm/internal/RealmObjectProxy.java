/*
 * Stand-in for Realm's generated-proxy interface (Realm's native engine can't run on the JVM). The in-memory
 * store keeps the model objects themselves, so no class implements it here; the models only test for it.
 */
package io.realm.internal;

public interface RealmObjectProxy {

    void realm$injectObjectContext();
}

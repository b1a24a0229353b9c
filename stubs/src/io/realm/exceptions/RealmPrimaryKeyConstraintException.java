/*
 * Stand-in for Realm's exception (Realm's native engine can't run on the JVM): thrown by the in-memory store
 * when a new object would take a primary key that another object of its class already holds.
 */
package io.realm.exceptions;

public class RealmPrimaryKeyConstraintException extends RuntimeException {

    public RealmPrimaryKeyConstraintException(String message) {
        super(message);
    }
}

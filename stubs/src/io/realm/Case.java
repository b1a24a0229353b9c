/*
 * Stand-in for Realm's Case (Realm's native engine can't run on the JVM): whether a string condition of the
 * in-memory query minds letter case.
 */
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}

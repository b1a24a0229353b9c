/*
 * Stand-in for Realm's FieldAttribute (Realm's native engine can't run on the JVM): attributes of a field
 * added by a migration.
 */
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY
}

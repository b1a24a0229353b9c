/*
 * Stand-in for Realm's annotation (Realm's native engine can't run on the JVM): marks an indexed field; the
 * in-memory store scans its tables, so the mark changes nothing there.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Index {
}

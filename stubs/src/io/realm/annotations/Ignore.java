/*
 * Stand-in for Realm's annotation (Realm's native engine can't run on the JVM): a field the in-memory store
 * neither copies nor writes to its files.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}

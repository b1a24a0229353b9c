/*
 * Stand-in for Realm's annotation (Realm's native engine can't run on the JVM): marks the primary-key field,
 * which the in-memory store in io.realm finds by reflection.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}

/*
 * Holds one expected string and, as an RxJava predicate, passes each item equal to it; a null item
 * fails and a non-String item throws ClassCastException.
 */
package com.lanlaria.xmpp;

import io.reactivex.functions.Predicate;

final class EqualsStringPredicate implements Predicate{

    private final String expected;

    private EqualsStringPredicate(String expected) {
        this.expected = expected;
    }

    static Predicate of(String expected) {
        return new EqualsStringPredicate(expected);
    }

    @Override
    public boolean test(Object obj) {
        return expected.equals((String) obj);
    }
}

/*
 * Predicate for RxJava streams that passes only values equal to the sync status fixed in
 * forStatus; a value of another type makes the cast throw a ClassCastException.
 */
package com.lanlaria.contacts;

import io.reactivex.functions.Predicate;

/**
 * Filter for observing a fixed value of sync status.
 */
final class SyncStatusFilter implements Predicate {

    private final ContactService.SyncStatus status;

    private SyncStatusFilter(ContactService.SyncStatus t) {
        status = t;
    }

    static Predicate forStatus(ContactService.SyncStatus status) {
        return new SyncStatusFilter(status);
    }

    @Override
    public boolean test(Object syncStatus) {
        return status.equals((ContactService.SyncStatus) syncStatus);
    }
}

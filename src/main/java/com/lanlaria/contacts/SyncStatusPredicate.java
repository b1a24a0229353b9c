/*
 * Applies the same rule as SyncStatusFilter: forStatus fixes one sync status, and test accepts
 * only equal values, throwing ClassCastException for other types.
 */
package com.lanlaria.contacts;

import io.reactivex.functions.Predicate;

final class SyncStatusPredicate implements Predicate {

    private final ContactService.SyncStatus status;

    private SyncStatusPredicate(ContactService.SyncStatus status) {
        this.status = status;
    }

    static Predicate forStatus(ContactService.SyncStatus t) {
        return new  SyncStatusPredicate(t);
    }

    @Override
    public boolean test(Object syncStatus) {
        return status.equals((ContactService.SyncStatus) syncStatus);
    }
}

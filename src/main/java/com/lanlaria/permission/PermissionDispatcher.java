/*
 * A single shared listener list that is itself a PermissionListener, so one grant can be passed on
 * to every registered listener.
 */
package com.lanlaria.permission;

import com.lanlaria.base.collections.SafeList;

public class PermissionDispatcher
        extends SafeList<PermissionListener>
        implements PermissionListener {
    private static final PermissionDispatcher INSTANCE = new PermissionDispatcher();

    public static PermissionDispatcher getInstance() {
        return INSTANCE;
    }

    @Override
    public void onGranted(final String permission) {
        // Each listener is called with the same permission name, inside SafeList's runLocked.
        this.runLocked(() -> this.toObservable().forEach(permissionListener -> permissionListener.onGranted(permission)));
    }
}

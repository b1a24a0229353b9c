/*
 * Callback that receives the name of each permission the user has granted.
 */
package com.lanlaria.permission;

public interface PermissionListener {
    void onGranted(String permission);
}

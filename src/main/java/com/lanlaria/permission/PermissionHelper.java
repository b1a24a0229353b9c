/*
 * Checks and requests Android runtime permissions in fixed groups, for activities and support
 * fragments. When any member of a group is missing, a request asks for the whole group using
 * request code 100. The result handler for that code reports each granted permission through
 * PermissionDispatcher. Below Android M every check and request counts as granted, since
 * permissions there are granted at install time.
 */
package com.lanlaria.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;

public class PermissionHelper {

    /**
     * Each array is one request group; requests and checks always cover the whole group.
     */
    private static final String[] storagePermissions = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] contactsStoragePermissions = new String[] {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] locationPermissions = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    private static final String[] audioPermissions = new String[] {
            Manifest.permission.RECORD_AUDIO
    };
    private static final String[] cameraPermissions = new String[] {
            Manifest.permission.CAMERA
    };
    private static final String[] smsPermissions = new String[] {
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS
    };
    private static final String[] phoneStatePermissions = new String[] {
            Manifest.permission.READ_PHONE_STATE
    };
    private static final String[] contactsPermissions = new String[] {
            Manifest.permission.READ_CONTACTS
    };
    private static final String[] calendarPermissions = new String[] {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    };

    public static boolean requestCamera(Activity who) {
        return PermissionHelper.requestPermissions(who, PermissionHelper.cameraPermissions);
    }

    public static boolean requestLocation(Fragment who) {
        return PermissionHelper.requestPermissions(who, PermissionHelper.locationPermissions);
    }

    public static boolean requestCalendar(Fragment who) {
        return PermissionHelper.requestPermissions(who, PermissionHelper.calendarPermissions);
    }

    public static boolean requestPhoneState(Fragment who) {
        return PermissionHelper.requestPermissions(who, PermissionHelper.phoneStatePermissions);
    }

    public static boolean requestPhoneState(Activity who) {
        return PermissionHelper.requestPermissions(who, PermissionHelper.phoneStatePermissions);
    }

    public static boolean requestAudio(Activity who) {
        return PermissionHelper.requestPermissions(who, PermissionHelper.audioPermissions);
    }

    public static boolean requestContacts(Activity who) {
        return PermissionHelper.requestPermissions(who, PermissionHelper.contactsPermissions);
    }

    public static boolean requestSms(Fragment who) {
        return PermissionHelper.requestPermissions(who, PermissionHelper.smsPermissions);
    }

    public static boolean requestStorage(Fragment who) {
        return PermissionHelper.requestPermissions(who, PermissionHelper.storagePermissions);
    }

    public static boolean requestContactsStorage(Activity who) {
        return PermissionHelper.requestPermissions(who, PermissionHelper.contactsStoragePermissions);
    }

    /**
     * Returns true when nothing needs asking. False means a system dialog was started and the
     * answer arrives through onRequestPermissionsResult.
     */
    private static boolean requestPermissions(Activity who, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        if (!checkAll(who, permissions)) {
            // Every permission in the group is requested again, including ones already granted.
            who.requestPermissions(permissions, 100);
            return false;
        }

        return true;
    }

    /**
     * Same as the Activity variant, but checks against the fragment's context; the result is
     * delivered to the fragment.
     */
    private static boolean requestPermissions(Fragment who, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        if (!checkAll(who.getContext(), permissions)) {
            who.requestPermissions(permissions, 100);
            return false;
        }

        return true;
    }

    /**
     * Handles only code 100; other codes return false. Returns true only when the arrays are
     * non-empty and every entry is granted. Granted entries are still dispatched when others are
     * denied: with CAMERA granted and RECORD_AUDIO denied, CAMERA is dispatched and false is
     * returned.
     */
    public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean result = false;
        if (requestCode == 100) {
            // An interrupted request arrives with empty arrays and so counts as not granted.
            result = permissions.length > 0;
            for (int i = 0; i < permissions.length; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    result &= true;
                    PermissionDispatcher.getInstance().onGranted(permissions[i]);
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    public static boolean checkContacts(Context context) {
        return isGranted(context, Manifest.permission.READ_CONTACTS);
    }

    public static boolean checkContactsStorage(Context context) {
        return checkAll(context, contactsStoragePermissions);
    }

    public static boolean checkPhoneState(Context context) {
        return isGranted(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean checkSms(Context context) {
        return checkAll(context, smsPermissions);
    }

    public static boolean hasRecordPermission(Context context) {
        return checkAll(context, audioPermissions);
    }

    public static boolean checkLocation(Context context) {
        return checkAll(context, locationPermissions);
    }

    public static boolean checkCalendar(Context context) {
        return checkAll(context, calendarPermissions);
    }

    public static boolean isGranted(Context context, String permission) {
        // Below M this is always true, without asking the system.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stops at the first missing permission; an empty group returns true.
     */
    private static boolean checkAll(Context who, String[] permissions) {
        boolean result = true;
        for (int i = 0; i < permissions.length && result; i++) {
            result = PermissionHelper.isGranted(who, permissions[i]);
        }
        return result;
    }
}

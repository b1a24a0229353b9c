/*
 * Starts crash reporting by initializing Fabric with a Crashlytics kit for the given context.
 */
package com.lanlaria.helper;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class CrashReportingHelper {
    public static boolean enabled;

    public static void initCrashReporting(Context context){
        Fabric.with(context, new Crashlytics());
    }
}

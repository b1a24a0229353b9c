package com.lanlaria;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs a named event, without parameters, to Firebase Analytics.
 */
public class Analytics {

    public static void logEvent(Context context, String name) {
        FirebaseAnalytics.getInstance(context).logEvent(name, null);
    }
}

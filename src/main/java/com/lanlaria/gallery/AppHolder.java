/*
 * Keeps the first Application passed to init, plus a Handler on its main looper, in static fields;
 * later init calls change nothing.
 */
package com.lanlaria.gallery;

import android.app.Application;
import android.os.Handler;

public class AppHolder {
    public static volatile Application application;
    public static volatile Handler mainHandler;

    public static void init(Application app) {
        if (application == null) {
            application = app;
            mainHandler = new Handler(application.getMainLooper());
        }
    }
}

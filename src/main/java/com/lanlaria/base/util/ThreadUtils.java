/*
 * Detects whether the caller runs on the Android main thread and, if so, logs a warning along with
 * the calling stack.
 */
package com.lanlaria.base.util;

import android.os.Looper;
import android.util.Log;

public class ThreadUtils {

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static void warnIfMainThread(String msg) {
        if (isMainThread()) {
            Log.w("Nexa MainThread", msg + " è eseguito sul main thread");
            new Throwable().printStackTrace();
        }
    }
}

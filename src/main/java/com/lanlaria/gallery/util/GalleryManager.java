package com.lanlaria.gallery.util;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.lanlaria.gallery.AppHolder;

/**
 * Screen measures the gallery lays out with, read from the application's resources and read
 * again after reset, for example when the screen rotates.
 */
public class GalleryManager {

    public static int statusBarHeight = 0;

    private static float density = 0;

    private GalleryManager() {
    }

    private static Resources resources() {
        return AppHolder.application != null ? AppHolder.application.getResources() : Resources.getSystem();
    }

    /**
     * Forgets the measures so they are read again at the next use.
     */
    public static void reset() {
        density = 0;
        statusBarHeight = 0;
        load();
    }

    private static void load() {
        Resources res = resources();

        if (density == 0) {
            density = res.getDisplayMetrics().density;
        }

        if (statusBarHeight == 0) {
            int id = res.getIdentifier("status_bar_height", "dimen", "android");

            if (id > 0) {
                statusBarHeight = res.getDimensionPixelSize(id);
            }
        }
    }

    public static int dp(float value) {
        load();

        return (int) Math.ceil(density * value);
    }

    public static boolean isLargeScreen() {
        int size = resources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}

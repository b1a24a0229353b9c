package com.lanlaria;

import android.app.Application;

/**
 * The process's Application: runs the process set-up before any component starts.
 */
public class LanlariaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.init(this, "LanlariaApplication");
    }
}

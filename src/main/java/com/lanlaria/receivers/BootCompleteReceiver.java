/*
 * On each broadcast it receives, it runs AppInitializer.init2 with the application context and
 * passes its own class name as the caller tag.
 */
package com.lanlaria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlaria.AppInitializer;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppInitializer.INSTANCE.init2(context.getApplicationContext(), BootCompleteReceiver.class.getSimpleName());
    }
}

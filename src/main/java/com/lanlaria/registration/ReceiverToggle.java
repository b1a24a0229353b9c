package com.lanlaria.registration;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class ReceiverToggle {

    /**
     * Writes the setting only when the component is not already disabled, including when it is in
     * its default state.
     */
    public static void disableReceiver(Context context, Class<? extends BroadcastReceiver> target) {
        ComponentName component = new ComponentName(context, target);

        if (context.getPackageManager().getComponentEnabledSetting(component) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            context.getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

}

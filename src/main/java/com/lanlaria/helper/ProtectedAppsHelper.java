/*
 * Asks the user, until they opt out, to whitelist the app in the manufacturer's background-kill
 * settings. On Huawei and Xiaomi devices it targets the vendor's protect or autostart activity. If
 * the intent resolves, a dialog with a don't-show-again checkbox offers to open that activity.
 * Otherwise a preference is set so the prompt is never attempted again.
 */
package com.lanlaria.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.lanlaria.R;

import java.util.List;

public class ProtectedAppsHelper {
    private static boolean isIntentResolvable(Context context, Intent intent) {
        PackageManager mgr = context.getPackageManager();
        List<ResolveInfo> list = mgr.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity matches the intent as a default-category launch.
        return list.size() > 0;
    }

    public static void showProtectedAppsPrompt(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("ProtectedApps", Context.MODE_PRIVATE);
        boolean skipMessage = preferences.getBoolean("skipProtectedAppsMessage", false);

        // The flag lives in the private "ProtectedApps" preferences; once it is true, every later
        // call returns here.
        if (skipMessage) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();

        ComponentName componentName = null;
        String manufacturer = android.os.Build.MANUFACTURER;
        if (manufacturer.equalsIgnoreCase("huawei")) {
            componentName = getHuaweiProtectActivity();
        } else if (manufacturer.equalsIgnoreCase("xiaomi")) {
            componentName = getXiaomiAutostartActivity();
        }

        Intent intent = new Intent();
        // On other manufacturers the intent stays without a component or action. If it resolves to
        // nothing, the else branch sets the skip flag.
        if (componentName != null) {
            intent.setComponent(componentName);
        }
        if (isIntentResolvable(ctx, intent)) {
            // Show prompt
            View alertLayout = LayoutInflater.from(ctx).inflate(R.layout.killer_popup, null);
            CheckBox skipCb = alertLayout.findViewById(R.id.dont_show_check);
            // Any toggle of the checkbox, checked or unchecked, stores true, so unticking it does
            // not bring the prompt back.
            skipCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                editor.putBoolean("skipProtectedAppsMessage", true);
                editor.apply();
            });

            new android.support.v7.app.AlertDialog.Builder(ctx)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.protected_apps_msg)
                    .setView(alertLayout)
                    .setPositiveButton(R.string.protected_apps, (DialogInterface dialog, int which) -> {
                        // The positive button launches the vendor activity. Dismissing with cancel
                        // leaves the flag unset, so the prompt appears again on the next call.
                        ctx.startActivity(intent);
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            // Intent could not be resolved. Don't show prompt
            editor.putBoolean("skipProtectedAppsMessage", true);
            editor.apply();
        }
    }

    private static ComponentName getHuaweiProtectActivity() {
        return new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity");
    }

    private static ComponentName getXiaomiAutostartActivity() {
        return new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity");
    }
}

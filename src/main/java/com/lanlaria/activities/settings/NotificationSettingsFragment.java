/*
 * Shows three notification switches, for events, pings and messages, backed by user config values
 * in the Realm database, plus a button that opens the system settings page for this app.
 * onCreateView reads the three stored values and sets each switch. Only then does it attach
 * listeners that write every change back through UserConfigHelper.setConfig. Each write reports to
 * one shared callback, which shows a message when saving fails.
 */
package com.lanlaria.activities.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanlaria.R;
import com.lanlaria.base.common.Constants.ConfigUserBoolean;
import com.lanlaria.base.common.Constants.ConfigUserKey;
import com.lanlaria.database.RealmManager;
import com.lanlaria.helper.AlertDialogHelper;
import com.lanlaria.helper.UserConfigHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NotificationSettingsFragment extends Fragment {
    @BindView(R.id.switch_event)
    Switch event;
    @BindView(R.id.switch_ping)
    Switch ping;
    @BindView(R.id.switch_mess)
    Switch message;

    @BindView(R.id.sys_not_settings)
    Button notSettingsBtn;

    /**
     * One instance serves all three switches, since it only reports whether a save worked and does
     * not need to know which key changed.
     */
    private UserConfigHelper.ResultCallback2 callback =
            new SaveResultCallback();
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_notification, container, false);
        unbinder = ButterKnife.bind(this, view);
        List<ConfigUserKey> keys = new ArrayList<>();
        keys.add(ConfigUserKey.Notification_Message);
        keys.add(ConfigUserKey.Notification_Ping);
        keys.add(ConfigUserKey.Notification_Event);

        // The result map is keyed by each ConfigUserKey's toString(), so the lookups below convert
        // keys the same way.
        Map<String, String> result = UserConfigHelper.getConfigs(keys,
                RealmManager
                        .getDb());

        // A switch is on only when the stored value equals ConfigUserBoolean.True's string; a
        // missing key gives null, which leaves it off.
        event.setChecked(ConfigUserBoolean.True.toString().equals(result
                .get(ConfigUserKey.Notification_Event.toString())));

        ping.setChecked(ConfigUserBoolean.True.toString().equals(result
                .get(ConfigUserKey.Notification_Ping.toString())));
        message.setChecked(ConfigUserBoolean.True.toString().equals(result
                .get(ConfigUserKey.Notification_Message.toString())));


        // Listeners are set after the initial setChecked calls, so loading the stored values
        // triggers no save. Setting them earlier would write every value back each time the view
        // is created.
        event.setOnCheckedChangeListener((CompoundButton buttonView,
                                          boolean isChecked) -> {
            // Each change is written as the True or False string, the same form that is read back
            // above.
            if (isChecked) {
                UserConfigHelper.setConfig(ConfigUserKey.Notification_Event, ConfigUserBoolean.True.toString(), true,
                        callback, RealmManager.getDb());
            } else {
                UserConfigHelper.setConfig(ConfigUserKey.Notification_Event, ConfigUserBoolean.False.toString(), true,
                        callback, RealmManager.getDb());
            }
        });

        ping.setOnCheckedChangeListener((CompoundButton buttonView,
                                         boolean isChecked) -> {
            if (isChecked) {
                UserConfigHelper.setConfig(ConfigUserKey.Notification_Ping, ConfigUserBoolean.True.toString(), true,
                        callback, RealmManager.getDb());
            } else {
                UserConfigHelper.setConfig(ConfigUserKey.Notification_Ping, ConfigUserBoolean.False.toString(), true,
                        callback, RealmManager.getDb());
            }
        });

        message.setOnCheckedChangeListener((CompoundButton buttonView,
                                            boolean isChecked) -> {
            if (isChecked) {
                UserConfigHelper.setConfig(ConfigUserKey.Notification_Message, ConfigUserBoolean.True.toString(), true,
                        callback, RealmManager.getDb());
            } else {
                UserConfigHelper.setConfig(ConfigUserKey.Notification_Message, ConfigUserBoolean.False.toString(), true, callback,
                        RealmManager.getDb());
            }
        });
        return view;


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings, so the switch fields are null until the view is created again.
        unbinder.unbind();
    }

    @OnClick
    void notSettingsClick() {
        // Opens the system's application details screen for this package, identified by a package:
        // URI.
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + getContext().getPackageName()));
        startActivity(i);
    }

    private class SaveResultCallback implements UserConfigHelper.ResultCallback2 {

        @Override
        public void onResult(Boolean result) {
            // Only a failed save produces feedback; the switch keeps its new position either way.
            if (!result) {
                AlertDialogHelper.showMessage(R.string
                                .impossibilesalvare,
                        getActivity()
                );
            }
        }
    }
}

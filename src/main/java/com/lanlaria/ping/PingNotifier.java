/*
 * Passes ping events on to the PingListener objects held in its SafeList base, running each
 * dispatch through runLocked. A received ping is handled in one of two ways. With at least one
 * listener registered, the ping is passed on and a sound plays. With none, the ping badge is
 * refreshed and a system notification may be posted instead.
 */
package com.lanlaria.ping;

import android.content.Context;
import android.content.Intent;

import com.lanlaria.R;
import com.lanlaria.activities.main.MainActivity;
import com.lanlaria.base.collections.SafeList;
import com.lanlaria.base.common.Constants;
import com.lanlaria.database.RealmManager;
import com.lanlaria.delegates.BadgeCounter;
import com.lanlaria.helper.NotificationHelper;
import com.lanlaria.helper.SoundPlayer;
import com.lanlaria.helper.UserConfigHelper;
import com.lanlaria.model.Contacts;
import com.lanlaria.model.Ping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PingNotifier extends SafeList<PingListener> implements PingListener {
    /**
     * The context goes to SafeList and is read back through getContext for the sound, the user
     * settings and the notification.
     */
    public
        PingNotifier(Context context){
            super(context);
        }
    @Override
    public void onPingReceived(Ping ping) {
        runLocked(() -> {
            if (getList().size() > 0) {
                toObservable().forEach(x -> x.onPingReceived(ping));
                SoundPlayer.getInstance(getContext()).playSound(R.raw.ping);
            }
            else {
                BadgeCounter.getInstance().refreshPings();
                List<Constants.ConfigUserKey> keys = new ArrayList<>();
                keys.add(Constants.ConfigUserKey.Notification_Ping);
                Map<String, String> map1 = UserConfigHelper.getConfigs(keys, RealmManager.getDb());
                // The notification is shown only when the stored Notification_Ping setting equals
                // the True value's string; when the setting is absent, get returns null and no
                // notification is shown.
                if( Constants.ConfigUserBoolean.True.toString().equals(map1.get(Constants.ConfigUserKey.Notification_Ping.toString()))) {
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    Contacts user = ping.getUser();
                    // The name shown is the linked contact's username, falling back to the one
                    // carried by the ping; the notification gets the contact's id only when a
                    // contact is linked.
                    String name = user != null ? user.getUsername() : ping.getUsername();
                    String content = getContext().getString(R.string.sent_ping);

                    NotificationHelper.getInstance(getContext()).showNotification(
                            intent,
                            Constants.NotificationType.NOTIFICATION_PING,
                            user != null ? user.getIdString() : null,
                            null,
                            content,
                            name);
                }
            }
        });
    }

    @Override
    public void onPingUpdated(Ping ping) {
        // Updates, expiries and refreshes are only forwarded, so with no listeners nothing
        // happens.
        runLocked(() -> toObservable().forEach(x -> x.onPingUpdated(ping)));
    }

    @Override
    public void onPingExpired(Ping ping) {
        runLocked(() -> toObservable().forEach(x -> x.onPingExpired(ping)));
    }

    @Override
    public void onRefresh() {
        runLocked(() -> toObservable().forEach(PingListener::onRefresh));
    }
}

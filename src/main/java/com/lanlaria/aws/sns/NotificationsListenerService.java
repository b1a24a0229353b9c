/*
 * Handles incoming Firebase data messages, and the notificationType field picks the path. A
 * recognised type only makes the XMPP client run its pending tasks. A message without that field
 * is shown as a notification built from its message and title fields, and tapping it opens
 * MainActivity.
 */
package com.lanlaria.aws.sns;

import android.content.Intent;
import android.util.Log;

import com.lanlaria.activities.main.MainActivity;
import com.lanlaria.base.common.Constants;
import com.lanlaria.helper.NotificationHelper;
import com.lanlaria.xmpp.XMPPServiceClient;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class NotificationsListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {

        Log.d("App Push", "Notifica ricevut!");
        String msg = message.getData().get("message");
        String notificationType = message.getData().get("notificationType");
        String title = message.getData().get("title");

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP makes a tap return to an existing MainActivity and close any activities above
        // it, rather than stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // valueOf throws for a name not in NotificationType, so a push with an unknown type string
        // is ignored.
        Constants.NotificationType type;
        try {
            type = notificationType != null ? Constants.NotificationType.valueOf(notificationType) : null;
        } catch (IllegalArgumentException e) {
            Log.w("App Push", "Unknown notificationType: " + notificationType);
            return;
        }

        if(type != null) {
            XMPPServiceClient.getInstance(getApplicationContext()).runPendingTasks();
        } else {
            NotificationHelper.getInstance(this).showNotification(intent, null, null, null, msg, title);
        }
    }

}

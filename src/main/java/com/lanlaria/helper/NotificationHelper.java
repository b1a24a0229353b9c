/*
 * Shows chat notifications under a single notification id, batching bursts. showNotification
 * builds the content, the tap intent and the count badge. scheduleNotification then holds the
 * notification for one second and replaces any that is still waiting, so only the last of a quick
 * series is posted. The timer task posts the actual notify call to the main looper, and on Android
 * O and later a high-importance channel is created when the lazily made instance is constructed.
 */
package com.lanlaria.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.lanlaria.R;
import com.lanlaria.base.common.Constants;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationHelper {

    /**
     * Channel id used both when creating the channel and on each notification built for O and
     * later.
     */
    private static final String NOTIFY_ID = "frind_notifications";

    private static NotificationHelper instance;
    private long lastNotifyTime = 0;
    private int notificationCount = 0;

    private Timer timer = new Timer();
    private TimerTask pendingTask = null;
    private final Context appContext;
    private final NotificationManager notificationManager;
    private final Handler handler;

    public static NotificationHelper getInstance(Context context) {
        if (instance == null) instance = new NotificationHelper(context);
        return (instance);
    }

    private NotificationHelper(Context context) {
        // Keeps the application context rather than whichever context first requested the
        // instance.
        appContext = context.getApplicationContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        handler = new Handler(Looper.getMainLooper());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFY_ID, "Chatter", NotificationManager.IMPORTANCE_HIGH );
            // Configure the notification channel.
            notificationChannel.setDescription("Chatter messages");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);

            notificationManager.createNotificationChannel(notificationChannel);

        }

    }

    private class NotifyTask extends TimerTask {

        private Notification notification;

        NotifyTask(Notification notification) {
            this.notification = notification;
        }

        @Override
        public void run() {
            // Always uses id 0, so each posted notification replaces the previous one.
            handler.post(() -> notificationManager.notify(0, notification));
        }
    }

    public void showNotification(Intent inputIntent, Constants.NotificationType type, String idUser, String idEvent, String text, String title) {
        // Null or empty text shows nothing and leaves the counter untouched.
        if (text == null || text.isEmpty()) {
            return;
        }

        // ripristina il count alle notifiche se dopo un tot_seconds non arrivano notifiche
        long currentTime = System.currentTimeMillis();
        final long tot_seconds = 1000;
        // The count resets when more than 1000 ms have passed since the previous call. Calls at 0,
        // 400 and 900 ms get numbers 0, 1 and 2, while a call at 2500 ms starts again at 0. The
        // post-increment in setNumber shows the value before incrementing.
        if (currentTime - lastNotifyTime > tot_seconds) {
            notificationCount = 0;
        }
        lastNotifyTime = currentTime;

        // add push extras and bring an existing activity instance to the top
        if (type != null) {
            // Without a type the intent is used unchanged, with no push extras or flags.
            inputIntent.putExtra("PUSH_ACTION", type.toString());
            if (idUser != null)
                inputIntent.putExtra("PUSH_IDUSER", idUser);
            if (idEvent != null)
                inputIntent.putExtra("PUSH_IDEVENT", idEvent);
            inputIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // The request code is a random value from 0 to 99. FLAG_UPDATE_CURRENT replaces the extras
        // of any existing pending intent that shares that code.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                appContext, (int) (Math.random() * 100), inputIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(appContext)
                .setSmallIcon(R.drawable.appicon)
                .setSound(notificationSound)
                .setContentTitle(title == null || title.isEmpty() ? (CharSequence) appContext.getString(R.string.app_name) : (CharSequence) title)
                .setContentText(text)
                .setNumber(notificationCount++)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent);

        // Before O, importance comes from the builder's priority; from O on, it comes from the
        // channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mBuilder.setChannelId(NOTIFY_ID);
        } else {
            mBuilder.setPriority(Notification.PRIORITY_MAX);
        }

        scheduleNotification(mBuilder.build());
    }

    public void cancelAll(){
        notificationManager.cancelAll();
    }

    private synchronized void scheduleNotification(Notification notification){
        // Cancelling the waiting task means a notification reaches notify only if no newer one
        // arrives within the one-second delay. synchronized keeps the swap of pendingTask
        // consistent across callers.
        if (pendingTask != null) {
            pendingTask.cancel();
            timer.purge();
        }

        final long delay = 1000;
        timer.schedule( pendingTask = new NotifyTask(notification), delay );
    }
}

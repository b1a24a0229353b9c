package com.lanlaria;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanlaria.aws.sns.NotificationsListenerService;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.jobs.heartbeat.HeartbeatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import host.DeviceContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: after a boot the logged-in services start; push registration, the heartbeat and a push message each run. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceContext.class)
public class BackgroundTest {

    @Test
    public void bootPushRegistrationHeartbeatAndPushMessage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Devices.start();
        Devices.registerApp("3335512201");

        // the phone boots: the logged-in user's services start, XMPP connects and the jobs are scheduled
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Devices.waitFor(Devices::connected);
        JobScheduler jobs = context.getSystemService(JobScheduler.class);
        assertNotNull(jobs.getPendingJob(1));

        // push registration: the device's token has its SNS endpoint, and the server took both
        String token = FirebaseInstanceId.getInstance().getToken();
        Devices.waitFor(() -> token.equals(AppPreferences.getInstance().getPushToken()));
        assertTrue(AppPreferences.getInstance().getArnEndpoint().startsWith("arn:aws:sns:us-east-1:"));

        // the heartbeat job runs and schedules the next one
        jobs.cancel(2);
        Robolectric.buildService(HeartbeatService.class).create().get().onStartJob(
                new JobParameters(null, null, 2, null, null, null, 0, false, false, false, null, null, null));
        assertEquals(180000, jobs.getPendingJob(2).getMinLatencyMillis());

        // a typed push only wakes XMPP; an untyped one shows its notification
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        Robolectric.buildService(NotificationsListenerService.class, new Intent()
                .putExtra("notificationType", "NOTIFICATION_MESSAGE").putExtra("message", "ciao")).create().startCommand(0, 1);
        Thread.sleep(1500); // past the notifications' one-second debounce
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(notifications).size());
        // a push of a type that this version doesn't know is left alone
        Robolectric.buildService(NotificationsListenerService.class, new Intent()
                .putExtra("notificationType", "NOTIFICATION_STORY").putExtra("message", "ciao")).create().startCommand(0, 3);
        Robolectric.buildService(NotificationsListenerService.class, new Intent()
                .putExtra("title", "Lanlaria").putExtra("message", "Ci sono novità")).create().startCommand(0, 2);
        Devices.waitFor(() -> shadowOf(notifications).size() > 0);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Ci sono novità", shadowOf(shown.get(0)).getContentText().toString());
    }
}

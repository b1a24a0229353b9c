/*
 * Runs the settings screens from the main activity's profile tab, with a second user, Bob, logged
 * in as a raw XMPP connection that records every stanza. Each change is checked where it lands:
 * Bob's contact sync from the server, the local UserConfig values read through config(), the ping
 * reply Bob receives, the JobScheduler interval, and whether notifications show while the main
 * screen is paused. open() finds a settings row by its title, and the steps run in order on one
 * screen. The reset at the end turns message notifications back on, which the last notification
 * check relies on.
 */
package com.lanlaria;

import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.location.Location;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.lanlaria.activities.main.MainActivity;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.database.RealmManager;
import com.lanlaria.helper.UserConfigHelper;
import com.lanlaria.model.ChatMessages;
import com.lanlaria.model.UserConfig;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import host.DeviceContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the settings screens open from the profile tab, and what each changes reaches the code that reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceContext.class)
public class SettingsTest {

    @Test
    public void eachChangeReachesWhatReadsIt() throws Exception {
        Devices.start();
        JSONObject bob = Devices.register("3335512101");
        XMPPTCPConnection bobPhone = Devices.login(bob);
        List<String> bobReceived = new CopyOnWriteArrayList<>();
        // Accepts every stanza type, so replies that are not messages are recorded too.
        bobPhone.addAsyncStanzaListener(stanza -> bobReceived.add(stanza.toXML().toString()), stanza -> true);
        Devices.registerApp("3335512102");
        Devices.addContact(bob.getString("uuid"), "Bob");
        Devices.goOnline();

        // The controller is kept so the screen can later be paused and resumed.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        main.findViewById(R.id.action_profile).performClick();
        ShadowLooper.idleMainLooper();

        // a new name: saved through the server, it is what the other user's contact sync gets
        open(main, R.string.profile);
        ((TextView) main.findViewById(R.id.text_user)).setText("Anna Nuova");
        main.findViewById(R.id.btnsave).performClick();
        // The name's display view appears after the save, and it must show the new name.
        Devices.waitFor(() -> main.findViewById(R.id.textuser) != null);
        assertEquals("Anna Nuova", ((TextView) main.findViewById(R.id.textuser)).getText().toString());
        // Bob asks the server's contact sync for the app user's phone, 39 plus number, and the
        // first user returned must carry the new name.
        JSONObject anna = new JSONObject(Devices.post(bob, "user/contacts", "phones=393335512102")).getJSONArray("users").getJSONObject(0);
        assertEquals("Anna Nuova", anna.getString("username"));

        // message notifications off: kept locally once the server took it, and read when a message comes in
        open(main, R.string.notifications);
        main.findViewById(R.id.switch_mess).performClick();
        // The local value turns FALSE only after the change went through, so the wait covers the
        // server round trip.
        Devices.waitFor(() -> "FALSE".equals(config("NOTIFICATION_MESSAGE")));
        main.onBackPressed();

        // an autopong: a ping from the other user is answered with its message
        Location here = new Location("gps");
        here.setLatitude(45.46);
        here.setLongitude(9.19);
        // A location is stored for the app user before Bob's ping arrives.
        AppPreferences.getInstance().setLocation(here);
        open(main, R.string.pings);
        ((Switch) main.findViewById(R.id.switch_autopong)).setChecked(true);
        ((TextView) main.findViewById(R.id.autopong_message)).setText("in riunione");
        main.onBackPressed();
        Devices.waitFor(() -> main.findViewById(R.id.view_settingslist) != null);
        // The value is checked only after going back to the list, so leaving the screen is part of
        // what stores it.
        assertEquals("TRUE", config("PING_AUTOPONG"));
        // Bob pings the app user by id with a 1000 range and a duration of 5, and must get back a
        // ping reply carrying the autopong text.
        Devices.post(bob, "ping/location", "latitude=45.47&longitude=9.18&range=1000&duration=5&contacts="
                + AppPreferences.getInstance().getUserId());
        Devices.waitFor(() -> bobReceived.stream().anyMatch(xml -> xml.contains("pingreply") && xml.contains("in riunione")));

        // the backup frequency: the scheduled remote backup now runs weekly
        open(main, R.string.backup_app);
        main.findViewById(R.id.box_backupfreq).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        // 7 × 86,400,000 ms = 604,800,000 ms, one week; the pending job with id 3 must now repeat
        // at that interval.
        assertEquals(7 * 86400000L, main.getSystemService(JobScheduler.class).getPendingJob(3).getIntervalMillis());

        // with the main screen paused, a message shows no notification while they are off
        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        // Pausing takes the main screen out of the foreground before Bob's message arrives.
        screen.pause();
        Devices.send(bobPhone, "Bob", "primo");
        // The message must be stored first, so the missing notification is not just a message that
        // has not arrived yet.
        Devices.waitFor(() -> RealmManager.getDb().where(ChatMessages.class).equalTo("message", "primo").findFirst() != null);
        Thread.sleep(1500); // past the notifications' one-second debounce
        ShadowLooper.idleMainLooper();
        assertFalse(shows(notifications, "primo"));
        screen.resume();

        // the reset: the defaults are back, message notifications on again
        open(main, R.string.ripristino);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("TRUE", config("NOTIFICATION_MESSAGE"));
        screen.pause();
        Devices.send(bobPhone, "Bob", "secondo");
        // With notifications back on, the same paused setup must now show one for the new message.
        Devices.waitFor(() -> shows(notifications, "secondo"));
        bobPhone.disconnect();
    }

    /** Taps the main settings row with that title. */
    static void open(MainActivity main, int title) throws Exception {
        // Scrolls to each position in turn so the list lays out that row; otherwise
        // findViewByPosition may return null for rows off screen.
        Devices.waitFor(() -> main.findViewById(R.id.view_settingslist) != null);
        RecyclerView rows = main.findViewById(R.id.view_settingslist);
        String name = main.getString(title);
        for (int position = 0; position < rows.getAdapter().getItemCount(); position++) {
            rows.scrollToPosition(position);
            ShadowLooper.idleMainLooper();
            View row = rows.getLayoutManager().findViewByPosition(position);
            if (name.equals(((TextView) row.findViewById(R.id.namesett)).getText().toString())) {
                row.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached only when no row carries the title, which fails the test with that name.
        throw new AssertionError("no settings row " + name);
    }

    private static boolean shows(NotificationManager notifications, String text) {
        // contentEquals compares against the CharSequence the notification holds, whatever its
        // concrete type.
        return shadowOf(notifications).getAllNotifications().stream().anyMatch(shown -> text.contentEquals(shadowOf(shown).getContentText()));
    }

    private static String config(String key) {
        // Returns null when no config row exists for the key, so an absent setting never equals
        // "TRUE" or "FALSE".
        UserConfig config = UserConfigHelper.findConfig(key, RealmManager.getDb());
        return config == null ? null : config.getValue();
    }

}

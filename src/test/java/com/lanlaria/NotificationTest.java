/*
 * Registers Bob with an XMPP connection and adds him to the phone book before the app's user
 * registers, so that the app's chat list gains a row for him. With the main screen stopped, Bob's
 * text must raise a notification. Sending the notification's content intent must start
 * MainActivity, and handing that intent to the stopped screen must make it start ChatActivity with
 * Bob's uuid.
 */
package com.lanlaria;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lanlaria.activities.chat.ChatActivity;
import com.lanlaria.activities.main.MainActivity;
import com.lanlaria.database.RealmManager;
import com.lanlaria.model.ChatLists;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import host.DeviceContext;
import host.PhoneBook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: a tap on the notification of a message that came in while the app was away opens its chat through the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceContext.class)
public class NotificationTest {

    @Test
    public void aMessagesNotificationOpensItsChat() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Devices.start();
        JSONObject bob = Devices.register("3335512301");
        String bobUuid = bob.getString("uuid");
        XMPPTCPConnection bobPhone = Devices.login(bob);
        PhoneBook.install();
        PhoneBook.add("Bob", "+393335512301");
        Devices.registerApp("3335512302");
        Devices.goOnline();
        // The message is sent only after the app holds exactly one chat-list row for Bob.
        Devices.waitFor(() -> RealmManager.getDb().where(ChatLists.class).equalTo("id_user", bobUuid).count() == 1);

        // the main screen goes to the background, and bob writes
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.pause().stop();
        while (shadowOf(screen.get()).getNextStartedActivity() != null) ;
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        Devices.send(bobPhone, "Bob", "ciao Anna");
        // Waits until the first notification carries the text, not merely until any notification
        // exists.
        Devices.waitFor(() -> shadowOf(notifications).size() > 0
                && "ciao Anna".contentEquals(shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText()));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);

        // a tap sends its intent, which the device hands the running main screen; that opens bob's chat
        shown.contentIntent.send();
        // Sending the pending intent records a started MainActivity, which the screen's shadow
        // returns here.
        Intent tapped = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        // newIntent hands the intent to the existing screen, and restart and resume bring that
        // screen forward, where it must then open the chat.
        screen.newIntent(tapped).restart().resume();
        Intent chat = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bobUuid, chat.getStringExtra("CONTACT"));
        bobPhone.disconnect();
    }
}

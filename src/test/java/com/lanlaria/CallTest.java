package com.lanlaria;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.galbevio.jinglecalls.JingleCalls;
import com.galbevio.jinglecalls.call.CallManager;
import com.galbevio.jinglecalls.common.Call;
import com.galbevio.jinglecalls.common.Interlocutor;
import com.galbevio.jinglecalls.rtc.RtcConfiguration;
import com.galbevio.jinglecalls.rtc.RtcController;
import com.galbevio.jinglecalls.xmpp.XmppSignaling;
import com.lanlaria.activities.chat.ChatActivity;
import com.lanlaria.voip.CallActivity;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import host.DeviceContext;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: a voice call between this app's user and a second user's device, Jingle over XMPP both ways. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceContext.class)
public class CallTest {

    /** The app calls from the chat, the other user answers, both are connected; the callee hangs up and both end. */
    @Test
    public void aCallIsOfferedAnsweredAndHungUp() throws Exception {
        Devices.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the phone plays the app's sound clips
        ShadowMediaPlayer.setMediaInfoProvider(clip -> new ShadowMediaPlayer.MediaInfo());
        // frames come as the clock moves (see until), so the call buttons' endless arrow animation lets the looper idle
        ShadowChoreographer.setPaused(true);

        JSONObject bob = Devices.register("3335513002");
        String bobUuid = bob.getString("uuid");
        CallManager bobCalls = phone(Devices.login(bob), bobUuid);

        Devices.registerApp("3335513001");
        Devices.addContact(bobUuid, "Bob");
        Devices.goOnline();

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("CONTACT", bobUuid)).setup().get();
        shadowOf(chat).clickMenuItem(R.id.action_calluser);
        Intent[] screen = new Intent[1];
        Devices.waitFor(() -> (screen[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(CallActivity.class.getName(), screen[0].getComponent().getClassName());
        CallActivity calling = Robolectric.buildActivity(CallActivity.class, screen[0]).setup().get();

        until(() -> bobCalls.getCall() != null && bobCalls.getCall().getState() == Call.State.RINGING);
        until(() -> status(calling).equals(app.getString(R.string.call_ringing)));

        bobCalls.acceptCall(bobCalls.getCall(), null, null);
        until(() -> bobCalls.getCall().getState() == Call.State.ESTABLISHED);
        until(() -> status(calling).equals(app.getString(R.string.call_established)));

        bobCalls.terminateCall(bobCalls.getCall());
        until(() -> JingleCalls.getCurrentCall() == null);
        until(() -> status(calling).equals(app.getString(R.string.call_ended)));
        assertEquals(null, bobCalls.getCall());
    }

    /** Waits as Devices.waitFor does, the clock moving a frame at each look. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        Devices.waitFor(() -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /** Another user's phone: its own call engine on its own XMPP connection, as the app builds its own. */
    static CallManager phone(XMPPTCPConnection connection, String uuid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Interlocutor me = new Interlocutor(JidCreate.from(uuid, Devices.DOMAIN, "Mobile"));
        RtcConfiguration config = new RtcConfiguration.Builder().addIceServer("stun:stun.chat.example", uuid, "").build();
        return new CallManager(app, new XmppSignaling(connection, me), new RtcController(app, config), new Intent("phone.CALL"));
    }

    static String status(CallActivity screen) {
        return ((TextView) screen.findViewById(R.id.statusText)).getText().toString();
    }
}

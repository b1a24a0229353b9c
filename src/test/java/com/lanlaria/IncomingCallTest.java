package com.lanlaria;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galbevio.jinglecalls.JingleCalls;
import com.galbevio.jinglecalls.call.CallManager;
import com.galbevio.jinglecalls.common.Call;
import com.galbevio.jinglecalls.common.Interlocutor;
import com.lanlaria.voip.CallActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;


import host.DeviceContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14 on the callee's side: the app's call screen rings; declined or answered by the swipe control; busy; hung up here. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceContext.class)
public class IncomingCallTest {

    @Test
    public void theCallScreenRingsAndIsDeclinedOrAnswered() throws Exception {
        Devices.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the phone plays the app's sound clips
        ShadowMediaPlayer.setMediaInfoProvider(clip -> new ShadowMediaPlayer.MediaInfo());
        // frames come as the clock moves (see CallTest.until), so the call buttons' endless arrow animation lets the looper idle
        ShadowChoreographer.setPaused(true);
        // the phone has a ringtone
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, Uri.parse("content://media/internal/audio/media/1"));

        JSONObject bob = Devices.register("3335513012");
        String bobUuid = bob.getString("uuid");
        CallManager bobCalls = CallTest.phone(Devices.login(bob), bobUuid);
        JSONObject carol = Devices.register("3335513013");
        CallManager carolCalls = CallTest.phone(Devices.login(carol), carol.getString("uuid"));

        String appUuid = Devices.registerApp("3335513011");
        Devices.addContact(bobUuid, "Bob");
        Devices.goOnline();
        Interlocutor appUser = new Interlocutor(JidCreate.from(appUuid, Devices.DOMAIN, "Mobile"));

        // declined: the caller's call ends too
        CallActivity ringing = ring(bobCalls, appUser);
        assertEquals(app.getString(R.string.call_incoming), CallTest.status(ringing));
        assertTrue(shadowOf(ringing.getSystemService(android.os.Vibrator.class)).isVibrating());
        swipe(ringing.findViewById(R.id.closeBtn));
        CallTest.until(() -> bobCalls.getCall() == null);
        assertNull(JingleCalls.getCurrentCall());
        assertEquals(app.getString(R.string.call_ended), CallTest.status(ringing));

        // answered: both connected; the speaker; a third caller's video call finds the line busy; hung up here, both end
        CallActivity answering = ring(bobCalls, appUser);
        swipe(answering.findViewById(R.id.ansBtn));
        CallTest.until(() -> bobCalls.getCall().getState() == Call.State.ESTABLISHED);
        CallTest.until(() -> CallTest.status(answering).equals(app.getString(R.string.call_established)));
        answering.findViewById(R.id.voiceBtn).performClick();
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

        carolCalls.startOutgoingCall(appUser, true); // a video call, from a phone without a camera
        carolCalls.connectCall(carolCalls.getCall(), null, null);
        CallTest.until(() -> carolCalls.getCall().getState() == Call.State.BUSY);
        assertEquals(Call.State.ESTABLISHED, JingleCalls.getCurrentCall().getState());

        answering.findViewById(R.id.closeBtn).performClick();
        CallTest.until(() -> bobCalls.getCall() == null);
        assertNull(JingleCalls.getCurrentCall());
        assertEquals(app.getString(R.string.call_ended), CallTest.status(answering));
    }

    /** The other user calls the app; the app's call screen opens and rings. */
    private static CallActivity ring(CallManager caller, Interlocutor appUser) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        caller.startOutgoingCall(appUser, false);
        caller.connectCall(caller.getCall(), null, null);
        Intent[] screen = new Intent[1];
        CallTest.until(() -> (screen[0] = nextScreen(app)) != null);
        CallActivity activity = Robolectric.buildActivity(CallActivity.class, screen[0]).setup().get();
        CallTest.until(() -> caller.getCall().getState() == Call.State.RINGING);
        return activity;
    }

    private static Intent nextScreen(Application app) {
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(CallActivity.class.getName())) {
                return started;
            }
        }
        return null;
    }

    /** A finger drags from the control's centre to its edge. */
    private static void swipe(View control) {
        long now = SystemClock.uptimeMillis();
        float x = control.getWidth() / 2f, y = control.getHeight() / 2f;
        control.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        control.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, control.getWidth(), y, 0));
        control.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, control.getWidth(), y, 0));
    }
}

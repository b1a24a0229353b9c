package com.lanlaria;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanlaria.activities.pings.PingCreateActivity;
import com.lanlaria.activities.pings.PingDetailsActivity;
import com.lanlaria.activities.settings.PingSettingsFragment;
import com.lanlaria.activities.settings.SettingsDetailsActivity;
import com.lanlaria.helper.UserConfigHelper;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.common.Constants;
import com.lanlaria.database.RealmManager;
import com.lanlaria.model.Event;
import com.lanlaria.model.Ping;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import host.DeviceContext;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9: a second user's device pings this app's user, who sees the ping and answers it; the answer reaches the pinger.
 * With autopong on in the ping settings, the next ping is answered for the user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceContext.class)
public class PingTest {

    @Test
    public void aPingAndItsReply() throws Exception {
        Devices.start();
        // the device plays the app's sounds (a new ping rings while its screen is open)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());

        // the pinger: another device, registered with the same server, that hears the replies over XMPP
        JSONObject bob = Devices.register("3335510001");
        String bobUuid = bob.getString("uuid");
        XMPPTCPConnection bobPhone = Devices.login(bob);
        List<String> bobReceived = new CopyOnWriteArrayList<>();
        bobPhone.addAsyncStanzaListener(stanza -> bobReceived.add(stanza.toXML().toString()), StanzaTypeFilter.MESSAGE);

        // this app's user, on a device that knows where it is
        Devices.registerApp("3335510002");
        Devices.addContact(bobUuid, "Bob");
        Devices.goOnline();
        locateDevice(45.4642, 9.1900);

        // the pinger asks where the app's user is
        Devices.post(bob, "ping/location", "contacts=" + AppPreferences.getInstance().getUserId()
                + "&latitude=45.4650&longitude=9.1910&range=1000&duration=10");
        Devices.waitFor(() -> RealmManager.getDb().where(Ping.class).equalTo("pingList.id_user", bobUuid)
                .equalTo("state", Constants.PingState.Wait.getValue()).findFirst() != null);

        // the app's user sees it in the pings with Bob and accepts it
        PingDetailsActivity details = Robolectric.buildActivity(PingDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PingDetailsActivity.class).putExtra("CONTACT_ID", bobUuid))
                .setup().get();
        details.findViewById(R.id.acceptin).performClick();

        Devices.waitFor(() -> bobReceived.stream().anyMatch(m -> m.contains("<pingreply") && m.contains("state='2'")));
        assertEquals(Constants.PingState.Accepted.getValue(),
                RealmManager.getDb().where(Ping.class).equalTo("pingList.id_user", bobUuid).findFirst().getState());

        // the app's user turns autopong on in the ping settings; Bob's next ping is answered by it
        SettingsDetailsActivity host = Robolectric.buildActivity(SettingsDetailsActivity.class).setup().get();
        PingSettingsFragment settings = new PingSettingsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        ((CompoundButton) host.findViewById(R.id.switch_autopong)).setChecked(true);
        ((TextView) host.findViewById(R.id.autopong_message)).setText("In riunione");
        host.findViewById(R.id.attivorow).performClick();
        for (int picker = 0; picker < 2; picker++) {
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ShadowLooper.idleMainLooper();
        settings.handleBackPress();
        Devices.waitFor(() -> Constants.ConfigUserBoolean.True.toString().equals(UserConfigHelper.getConfigs(
                Collections.singletonList(Constants.ConfigUserKey.Ping_Autopong), RealmManager.getDb())
                .get(Constants.ConfigUserKey.Ping_Autopong.toString())));
        Devices.post(bob, "ping/location", "contacts=" + AppPreferences.getInstance().getUserId()
                + "&latitude=45.4650&longitude=9.1910&range=1000&duration=10");
        Devices.waitFor(() -> bobReceived.stream().anyMatch(m -> m.contains("<pingreply") && m.contains("state='4'")
                && m.contains("In riunione")));
        Devices.waitFor(() -> RealmManager.getDb().where(Ping.class).equalTo("pingList.id_user", bobUuid)
                .equalTo("state", Constants.PingState.Autopong.getValue()).findFirst() != null);

        // the app's user pings in turn, tapping create twice before the first answer: one ping is made
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setTime(System.currentTimeMillis());
        AppPreferences.getInstance().setLocation(here);
        PingCreateActivity create = Robolectric.buildActivity(PingCreateActivity.class).setup().get();
        ((TextView) create.findViewById(R.id.pingTitle)).setText("Dove siete?");
        create.findViewById(R.id.pingCreateBtn).performClick();
        create.findViewById(R.id.pingCreateBtn).performClick();
        Devices.waitFor(create::isFinishing);
        for (int i = 0; i < 20; i++) { // a second request would be answered meanwhile
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, RealmManager.getDb().where(Event.class).equalTo("subject", "Dove siete?").count());
        bobPhone.disconnect();
    }

    /** The device's location is on and has a fix; the app may read it. */
    private static void locateDevice(double latitude, double longitude) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

}

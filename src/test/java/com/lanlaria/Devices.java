package com.lanlaria;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lanlaria.activities.chat.ChatActivity;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.database.RealmManager;
import com.lanlaria.model.Contacts;
import com.lanlaria.registration.RegistrationApi;
import com.lanlaria.xmpp.XMPPServiceClient;
import com.lanlaria.xmpp.extensions.UserData;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import host.DeviceKeyStore;
import server.ReplacementServer;

import static org.junit.Assert.assertTrue;

/** The tests' outside world: the replacement server, SMS codes, and other users' devices on the same servers. */
final class Devices {

    static final String DOMAIN = "node0.chat.example";

    private Devices() {
    }

    static void start() throws Exception {
        // a test's server knows no accounts of earlier tests
        new File("target/services/accounts").delete();
        ReplacementServer.start(new File("target/services"));
        DeviceKeyStore.install();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** This app's user registers through the app with an Italian number, logs in and goes online. */
    static String registerApp(String number) throws Exception {
        RegistrationApi.registerPhone("39", number, id -> { });
        String code = smsCode("39" + number);
        RegistrationApi.verifyCode("39", number, code, ok -> { });
        waitFor(() -> !AppPreferences.getInstance().getUserUuid().isEmpty());
        AppPreferences.getInstance().setLoggedIn(true);
        return AppPreferences.getInstance().getUserUuid();
    }

    /** After registerApp and the contacts a test needs: the app's logged-in start, until XMPP is up. */
    static void goOnline() throws Exception {
        AppInitializer.onLoggedIn();
        waitFor(Devices::connected);
    }

    static void addContact(String uuid, String name) {
        Contacts contact = new Contacts();
        contact.setId(uuid);
        contact.setUuid(uuid);
        contact.setUsername(name);
        RealmManager.getDb().executeTransaction(realm -> realm.copyToRealmOrUpdate(contact));
    }

    /** A phone number registered with the replacement server, as its own device would: the verified account. */
    static JSONObject register(String number) throws Exception {
        post("auth/register", "phone=" + number + "&country_code=39");
        return new JSONObject(post("auth/verify", "username=39" + number + "&verification_code=" + smsCode("39" + number)))
                .getJSONObject("data");
    }

    /** That account's device online over XMPP. */
    static XMPPTCPConnection login(JSONObject account) throws Exception {
        XMPPTCPConnection phone = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(DOMAIN).setHost(DOMAIN)
                .setUsernameAndPassword(account.getString("uuid"), account.getString("register_xmpp_password"))
                .setResource("Mobile").build());
        phone.connect().login();
        return phone;
    }

    static boolean connected() {
        AtomicBoolean up = new AtomicBoolean();
        XMPPServiceClient.getInstance(RuntimeEnvironment.getApplication()).checkConnected(up::set);
        ShadowLooper.idleMainLooper();
        return up.get();
    }

    static String post(String endpoint, String form) throws Exception {
        return post(null, endpoint, form);
    }

    /** A call to the REST API as that account's device makes it, with its API token (none for null). */
    static String post(JSONObject account, String endpoint, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("https://api.service.example/public/api/" + endpoint).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (account != null) http.setRequestProperty("Authorization", account.getString("api_token"));
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String smsCode(String phone) throws Exception {
        String[] sms = new String[1];
        waitFor(() -> (sms[0] = sms(phone)) != null);
        return sms[0].replaceAll("(?s).*(\\d{6}).*", "$1");
    }

    private static String sms(String phone) {
        try (InputStream in = new URL("https://api.service.example/sms?phone=" + phone).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception noneYet) {
            return null;
        }
    }

    /** Runs the main looper, its clock going on with the real one, until the condition holds, for 30 s at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long until = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < until);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** The first row of the list the composer shows above itself. */
    static View firstRow(ChatActivity chat) {
        ViewGroup overlays = chat.findViewById(R.id.overlayContainer);
        for (int i = 0; i < overlays.getChildCount(); i++) {
            if (overlays.getChildAt(i) instanceof RecyclerView && ((RecyclerView) overlays.getChildAt(i)).getChildCount() > 0) {
                return ((RecyclerView) overlays.getChildAt(i)).getChildAt(0);
            }
        }
        return null;
    }

    /** The other user's device writes this app's user a chat message, as the app does: its sender's name in the user data. */
    static void send(XMPPTCPConnection phone, String name, String text) throws Exception {
        Message message = new Message(JidCreate.from(AppPreferences.getInstance().getUserUuid() + "@" + DOMAIN), Message.Type.chat);
        message.setBody(text);
        message.addExtension(new UserData(Collections.singletonMap("displayName", name)));
        phone.sendStanza(message);
    }
}

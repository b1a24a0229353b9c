package com.lanlaria;

import android.content.Intent;
import android.widget.EditText;

import com.lanlaria.activities.chat.ChatActivity;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.database.RealmManager;
import com.lanlaria.model.ChatMessages;
import com.lanlaria.model.Contacts;
import com.lanlaria.registration.RegistrationApi;
import com.lanlaria.xmpp.XMPPServiceClient;
import com.lanlaria.xmpp.extensions.UserData;

import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import host.DeviceContext;
import host.DeviceKeyStore;
import server.ReplacementServer;

import static org.junit.Assert.assertTrue;

/** Job 4: a one-to-one chat between this app's user and a second user's device, over XMPP both ways. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceContext.class)
public class ChatTest {

    private static final String DOMAIN = "node0.chat.example";

    @Test
    public void aMessageGoesEachWay() throws Exception {
        ReplacementServer.start(new File("target/services"));
        DeviceKeyStore.install();

        // the second user: another device, registered with the same server
        JSONObject bob = register("3335550002");
        String bobUuid = bob.getString("uuid");
        XMPPTCPConnection bobPhone = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(DOMAIN).setHost(DOMAIN)
                .setUsernameAndPassword(bobUuid, bob.getString("register_xmpp_password"))
                .setResource("Mobile").build());
        bobPhone.connect().login();
        List<String> bobReceived = new CopyOnWriteArrayList<>();
        ChatManager.getInstanceFor(bobPhone).addIncomingListener((from, message, chat) -> bobReceived.add(message.getBody()));

        // this app's user registers through the app, knows the second user as a contact and goes online
        RegistrationApi.registerPhone("39", "3335550001", id -> { });
        String code = smsCode("393335550001");
        RegistrationApi.verifyCode("39", "3335550001", code, ok -> { });
        waitFor(() -> !AppPreferences.getInstance().getUserUuid().isEmpty());
        AppPreferences.getInstance().setLoggedIn(true);
        Contacts contact = new Contacts();
        contact.setUuid(bobUuid);
        contact.setUsername("Bob");
        RealmManager.getDb().executeTransaction(realm -> realm.copyToRealmOrUpdate(contact));
        AppInitializer.onLoggedIn();
        waitFor(() -> connected());

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("CONTACT", bobUuid)).setup().get();
        ((EditText) chat.findViewById(R.id.editMessage)).setText("ciao Bob");
        chat.findViewById(R.id.btnAction).performClick();
        waitFor(() -> bobReceived.contains("ciao Bob"));

        Message reply = new Message(JidCreate.from(AppPreferences.getInstance().getUserUuid() + "@" + DOMAIN), Message.Type.chat);
        reply.setBody("ciao Anna");
        reply.addExtension(new UserData(Collections.singletonMap("displayName", "Bob")));
        bobPhone.sendStanza(reply);
        waitFor(() -> RealmManager.getDb().where(ChatMessages.class).equalTo("message", "ciao Anna")
                .equalTo("chatList.id_user", bobUuid).findFirst() != null);
        bobPhone.disconnect();
    }

    private static boolean connected() {
        AtomicBoolean up = new AtomicBoolean();
        XMPPServiceClient.getInstance(RuntimeEnvironment.getApplication()).checkConnected(up::set);
        ShadowLooper.idleMainLooper();
        return up.get();
    }

    /** A phone number registered with the replacement server, as its own device would: the verified account. */
    private static JSONObject register(String number) throws Exception {
        post("auth/register", "phone=" + number + "&country_code=39");
        return new JSONObject(post("auth/verify", "username=39" + number + "&verification_code=" + smsCode("39" + number)))
                .getJSONObject("data");
    }

    private static String post(String endpoint, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("https://api.service.example/public/api/" + endpoint).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String smsCode(String phone) throws Exception {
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

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long until = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < until);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}

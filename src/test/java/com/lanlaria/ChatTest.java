package com.lanlaria;

import android.content.Intent;
import android.widget.EditText;

import com.lanlaria.activities.chat.ChatActivity;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.database.RealmManager;
import com.lanlaria.model.ChatMessages;
import com.lanlaria.xmpp.extensions.UserData;

import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import host.DeviceContext;

/** Job 4: a one-to-one chat between this app's user and a second user's device, over XMPP both ways. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceContext.class)
public class ChatTest {

    @Test
    public void aMessageGoesEachWay() throws Exception {
        Devices.start();

        // the second user: another device, registered with the same server
        JSONObject bob = Devices.register("3335550002");
        String bobUuid = bob.getString("uuid");
        XMPPTCPConnection bobPhone = Devices.login(bob);
        List<String> bobReceived = new CopyOnWriteArrayList<>();
        ChatManager.getInstanceFor(bobPhone).addIncomingListener((from, message, chat) -> bobReceived.add(message.getBody()));

        // this app's user registers through the app, knows the second user as a contact and goes online
        Devices.registerApp("3335550001");
        Devices.addContact(bobUuid, "Bob");
        Devices.goOnline();

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("CONTACT", bobUuid)).setup().get();
        ((EditText) chat.findViewById(R.id.editMessage)).setText("ciao Bob");
        chat.findViewById(R.id.btnAction).performClick();
        Devices.waitFor(() -> bobReceived.contains("ciao Bob"));

        Message reply = new Message(JidCreate.from(AppPreferences.getInstance().getUserUuid() + "@" + Devices.DOMAIN), Message.Type.chat);
        reply.setBody("ciao Anna");
        reply.addExtension(new UserData(Collections.singletonMap("displayName", "Bob")));
        bobPhone.sendStanza(reply);
        Devices.waitFor(() -> RealmManager.getDb().where(ChatMessages.class).equalTo("message", "ciao Anna")
                .equalTo("chatList.id_user", bobUuid).findFirst() != null);
        bobPhone.disconnect();
    }
}

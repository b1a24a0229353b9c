package com.lanlaria;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlaria.activities.chat.ChatActivity;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.common.Constants;
import com.lanlaria.database.RealmManager;
import com.lanlaria.model.ChatLists;
import com.lanlaria.model.ChatMessages;
import com.lanlaria.xmpp.extensions.ReadExtension;
import com.lanlaria.xmpp.extensions.UserData;

import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.filter.StanzaExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import host.DeviceContext;
import host.PhoneBook;

import static org.junit.Assert.assertEquals;

/**
 * Job 4: a one-to-one chat between this app's user and other users' devices over XMPP: both ways, with the
 * delivered and read marks and the typing state, and a message to an offline user that the server keeps for her.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceContext.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {

    @Test
    public void aMessageGoesEachWay() throws Exception {
        Devices.start();

        // the second user: another device, registered with the same server, that acknowledges what it gets
        JSONObject bob = Devices.register("3335550002");
        String bobUuid = bob.getString("uuid");
        XMPPTCPConnection bobPhone = Devices.login(bob);
        DeliveryReceiptManager.getInstanceFor(bobPhone).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
        List<Message> bobReceived = new CopyOnWriteArrayList<>();
        ChatManager.getInstanceFor(bobPhone).addIncomingListener((from, message, chat) -> bobReceived.add(message));
        List<ChatState> bobSees = new CopyOnWriteArrayList<>();
        bobPhone.addAsyncStanzaListener(stanza -> bobSees.add(((ChatStateExtension) stanza.getExtension(ChatStateExtension.NAMESPACE))
                .getChatState()), new StanzaExtensionFilter(ChatStateExtension.NAMESPACE));
        // a third user who stays offline for now
        JSONObject carla = Devices.register("3335550003");

        // this app's user has their numbers in the address book, registers through the app and goes online
        PhoneBook.install();
        PhoneBook.add("Bob", "+393335550002");
        PhoneBook.add("Carla", "+393335550003");
        Devices.registerApp("3335550001");
        Devices.goOnline();
        Devices.waitFor(() -> RealmManager.getDb().where(ChatLists.class).equalTo("id_user", carla.optString("uuid")).count() == 1);
        Jid me = JidCreate.from(AppPreferences.getInstance().getUserUuid() + "@" + Devices.DOMAIN);

        ChatActivity chat = open(bobUuid);
        send(chat, "ciao Bob");
        Devices.waitFor(() -> bobReceived.stream().anyMatch(m -> "ciao Bob".equals(m.getBody())));
        // bob's device was told that the app's user was typing, then, after the composer's quiet seconds, that he stopped
        Devices.waitFor(() -> bobSees.contains(ChatState.composing)
                && bobSees.lastIndexOf(ChatState.paused) > bobSees.indexOf(ChatState.composing));
        // bob's device acknowledged it: delivered; then bob reads it
        Devices.waitFor(() -> sent("ciao Bob").isDeliver());
        String id = bobReceived.get(0).getStanzaId();
        Message read = new Message(me, Message.Type.chat);
        read.addExtension(new ReadExtension(id));
        bobPhone.sendStanza(read);
        Devices.waitFor(() -> sent("ciao Bob").isReadByDest());

        // bob types, and the chat says so
        Message typing = new Message(me, Message.Type.chat);
        typing.addExtension(new ChatStateExtension(ChatState.composing));
        typing.addExtension(new UserData(Collections.singletonMap("displayName", "Bob")));
        bobPhone.sendStanza(typing);
        Toolbar toolbar = chat.findViewById(R.id.toolbar);
        Devices.waitFor(() -> chat.getString(R.string.is_writing).equals(String.valueOf(toolbar.getSubtitle())));

        Message reply = new Message(me, Message.Type.chat);
        reply.setBody("ciao Anna");
        reply.addExtension(new UserData(Collections.singletonMap("displayName", "Bob")));
        bobPhone.sendStanza(reply);
        Devices.waitFor(() -> RealmManager.getDb().where(ChatMessages.class).equalTo("message", "ciao Anna")
                .equalTo("chatList.id_user", bobUuid).findFirst() != null);
        // both show in the chat
        RecyclerView bobRows = chat.findViewById(R.id.chatMessagesList);
        Devices.waitFor(() -> shown(bobRows, "ciao Bob") && shown(bobRows, "ciao Anna"));
        // a short answer's bubble still holds its whole time and its mark
        send(chat, "sì");
        Devices.waitFor(() -> shown(bobRows, "sì"));
        View answer = row(bobRows, "sì");
        TextView time = answer.findViewById(R.id.message_time_text);
        ImageView mark = answer.findViewById(R.id.reply_status);
        assertEquals(1, time.getLineCount());
        assertEquals(mark.getDrawable().getIntrinsicWidth(), mark.getWidth());
        bobPhone.disconnect();

        // to carla, offline: the server takes the message and keeps it for her, so it stays sent past the app's
        // timeout; she gets it once when she comes online, and her receipt marks it delivered
        ChatActivity carlaChat = open(carla.getString("uuid"));
        send(carlaChat, "ciao Carla");
        String sentStatus = String.valueOf(Constants.MessageStatus.Sent.ordinal());
        Devices.waitFor(() -> sentStatus.equals(sent("ciao Carla").getMessageStatus()));
        Thread.sleep(10500);
        ShadowLooper.idleMainLooper();
        assertEquals(sentStatus, sent("ciao Carla").getMessageStatus());
        XMPPTCPConnection carlaPhone = Devices.login(carla);
        DeliveryReceiptManager.getInstanceFor(carlaPhone).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
        List<String> carlaReceived = new CopyOnWriteArrayList<>();
        ChatManager.getInstanceFor(carlaPhone).addIncomingListener((from, message, c) -> carlaReceived.add(message.getBody()));
        carlaPhone.sendStanza(new Presence(Presence.Type.available));
        Devices.waitFor(() -> sent("ciao Carla").isDeliver());
        assertEquals(Collections.singletonList("ciao Carla"), carlaReceived);
        carlaPhone.disconnect();
    }

    private static boolean shown(RecyclerView rows, String text) {
        return row(rows, text) != null;
    }

    /** The row that shows a message with this text, if one does. */
    private static View row(RecyclerView rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView message = rows.getChildAt(i).findViewById(R.id.message_text);
            if (message != null && message.isShown() && text.contentEquals(message.getText())) return rows.getChildAt(i);
        }
        return null;
    }

    private static ChatActivity open(String uuid) {
        return Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("CONTACT", uuid)).setup().get();
    }

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.editMessage)).setText(text);
        chat.findViewById(R.id.btnAction).performClick();
    }

    /** The app's stored copy of a message it sent. */
    private static ChatMessages sent(String text) {
        return RealmManager.getDb().where(ChatMessages.class).equalTo("message", text).findFirst();
    }
}

package com.lanlaria;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlaria.activities.chat.ChatActivity;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.common.Constants;
import com.lanlaria.database.RealmManager;
import com.lanlaria.event.EventController;
import com.lanlaria.helper.DateHelper;
import com.lanlaria.model.ChatMessages;
import com.lanlaria.model.Event;
import com.lanlaria.model.GroupChatUser;
import com.lanlaria.xmpp.extensions.PayloadMessage;
import com.lanlaria.xmpp.extensions.UserData;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.pubsub.Item;
import org.jivesoftware.smackx.pubsub.LeafNode;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import host.DeviceContext;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Job 7: the event's group chat over its pubsub node, read by each member, its header's popups, and the admin's ban and unban. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceContext.class)
public class EventChatTest {

    @Test
    public void membersWriteInTheEventChatUntilBanned() throws Exception {
        Devices.start();
        // the device plays the app's sounds (each half a second long)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));

        JSONObject bob = Devices.register("3335590012");
        String bobUuid = bob.getString("uuid");
        XMPPTCPConnection bobPhone = Devices.login(bob);

        Devices.registerApp("3335590011");
        com.lanlaria.model.Contacts bobContact = EventTest.contact(bob, "Bob");
        Devices.goOnline();

        // the app's user creates a public event with a date and a place, inviting Bob; Bob's device follows its node
        AppPreferences.getInstance().setLocation(EventTest.here());
        HashMap<String, String> form = EventTest.form("Calcetto");
        form.put("hasDate", "1");
        form.put("date_start", DateHelper.formatApiDateTime(new Date(System.currentTimeMillis() + 86400000L)));
        form.put("location", "Campo");
        form.put("location_lat", "45.4642");
        form.put("location_lon", "9.19");
        form.put("location_address", "Via Roma 1");
        form.put("isPublic", "1");
        AtomicReference<Event> created = new AtomicReference<>();
        EventController.getInstance(RuntimeEnvironment.getApplication()).queueCreateEventForContacts(
                new ArrayList<>(Collections.singletonList(bobContact)), 0, form,
                EventTest.result((ok, event) -> created.set(ok ? event : new Event())));
        Devices.waitFor(() -> created.get() != null);
        int eventId = created.get().getId();
        Devices.waitFor(() -> Event.getById(eventId, RealmManager.getDb()).getGroupChat_2() != null
                && Event.getById(eventId, RealmManager.getDb()).getGroupChat_2().getUsers().where().equalTo("uuid", bobUuid).findFirst() != null);
        LeafNode node = PubSubManager.getInstance(bobPhone).getLeafNode(String.valueOf(eventId));
        List<String> bobRead = new CopyOnWriteArrayList<>();
        node.addItemEventListener(items -> items.getItems().forEach(item -> bobRead.add(((Item) item).toXML().toString())));

        // Bob writes on the node: the app shows it in the event's chat
        publish(node, bob, "ciao a tutti");
        Devices.waitFor(() -> received("ciao a tutti", eventId));

        // the app's user writes in the event's chat, which joins its room: Bob reads it from the node
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("EVENT_ID", eventId)).setup().visible().get();
        // Bob joins the room once the chat made it, as the app does: he is told that the app's user types, then that he stopped
        MultiUserChatManager rooms = MultiUserChatManager.getInstanceFor(bobPhone);
        EntityBareJid roomJid = JidCreate.entityBareFrom(eventId + "@conference." + Devices.DOMAIN);
        MultiUserChat room = rooms.getMultiUserChat(roomJid);
        List<ChatState> bobSees = new CopyOnWriteArrayList<>();
        room.addMessageListener(message -> {
            ChatStateExtension state = (ChatStateExtension) message.getExtension(ChatStateExtension.NAMESPACE);
            if (state != null) bobSees.add(state.getChatState());
        });
        Devices.waitFor(() -> answers(() -> rooms.getRoomInfo(roomJid)) && answers(() -> {
            room.join(Resourcepart.from(bobUuid + "@" + Devices.DOMAIN));
            return room;
        }));
        ((EditText) chat.findViewById(R.id.editMessage)).setText("ciao Bob");
        chat.findViewById(R.id.btnAction).performClick();
        Devices.waitFor(() -> bobRead.stream().anyMatch(xml -> xml.contains(">ciao Bob</body>")));
        Devices.waitFor(() -> bobSees.contains(ChatState.composing)
                && bobSees.lastIndexOf(ChatState.paused) > bobSees.indexOf(ChatState.composing));
        // Bob types in the room: the chat's title names him
        Message typing = new Message(roomJid, Message.Type.groupchat);
        typing.addExtension(new ChatStateExtension(ChatState.composing));
        bobPhone.sendStanza(typing);
        Toolbar toolbar = chat.findViewById(R.id.toolbar);
        Devices.waitFor(() -> chat.getString(R.string.name_is_writing, "Bob").equals(String.valueOf(toolbar.getSubtitle())));

        // the header's controls open their popups with the event's date, place, invited and polls
        Event event = Event.getById(eventId, RealmManager.getDb());
        assertTrue(text(open(chat, R.id.btnDate)).contains(DateHelper.formatLongDateTime(event.getStart_date())));
        String place = text(open(chat, R.id.btnMap));
        assertTrue(place, place.contains("Campo\n") && place.contains("Via Roma 1\n"));
        String invited = text(open(chat, R.id.partecipantsBtn));
        assertTrue(invited, invited.contains(chat.getString(R.string.count_invitati, 2)));
        assertTrue(open(chat, R.id.pollsBtn).findViewById(R.id.create_poll).isShown());
        // the invited popup's link button shows the event's link
        open(chat, R.id.partecipantsBtn).findViewById(R.id.invite_link_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(text(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .contains("https://event.app.example/" + event.getDirectlink()));

        // the admin bans Bob: his writing is refused; unbanned, he writes again
        admin(eventId, bobUuid, Constants.AdministratorUserAction.Ban);
        try {
            publish(node, bob, "sono bannato");
            fail("a banned member published");
        } catch (XMPPException.XMPPErrorException refused) {
            assertTrue(refused.getMessage(), refused.getMessage().contains("forbidden"));
        }
        admin(eventId, bobUuid, Constants.AdministratorUserAction.UnBan);
        publish(node, bob, "sono tornato");
        Devices.waitFor(() -> received("sono tornato", eventId));
        assertTrue(!received("sono bannato", eventId));
        bobPhone.disconnect();
    }

    /** Whether the room answers the call: it exists, and takes Bob once it is unlocked. */
    private static boolean answers(Callable<?> call) {
        try {
            call.call();
            return true;
        } catch (Exception notYet) {
            return false;
        }
    }

    /** Closes the popup that shows, taps the header control: the content of the popup it shows. */
    private static View open(ChatActivity chat, int control) {
        PopupWindow shown = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (shown != null) shown.dismiss();
        chat.findViewById(control).performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** The admin's action on the member, as EventUsersFragment posts it, until the app's copy shows it. */
    private static void admin(int eventId, String uuid, Constants.AdministratorUserAction action) throws Exception {
        GroupChatUser user = RealmManager.getDb().copyFromRealm(Event.getById(eventId, RealmManager.getDb())
                .getGroupChat_2().getUsers().where().equalTo("uuid", uuid).findFirst());
        AtomicReference<Object> done = new AtomicReference<>();
        EventController.getInstance(RuntimeEnvironment.getApplication()).postEventAction(eventId, action, user)
                .subscribe(done::set, done::set);
        Devices.waitFor(() -> done.get() != null);
        Devices.waitFor(() -> Event.getById(eventId, RealmManager.getDb()).getGroupChat_2().getUsers().where()
                .equalTo("uuid", uuid).findFirst().isBanned() == (action == Constants.AdministratorUserAction.Ban));
    }

    /** A group message from Bob's device, as the app publishes its own: a whole message as the item. */
    private static void publish(LeafNode node, JSONObject account, String text) throws Exception {
        Message message = new Message();
        message.setFrom(JidCreate.from(account.getString("uuid") + "@" + Devices.DOMAIN));
        message.setType(Message.Type.chat);
        message.setBody(text);
        message.addExtension(new UserData(Collections.singletonMap("displayName", "Bob")));
        node.send(new PayloadItem<>(new PayloadMessage(message)));
    }

    private static boolean received(String text, int eventId) {
        return RealmManager.getDb().where(ChatMessages.class).equalTo("message", text)
                .equalTo("chatList.event.id", eventId).findFirst() != null;
    }
}

package com.lanlaria;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.lanlaria.activities.chat.ChatActivity;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.common.Constants;
import com.lanlaria.composer.ComposerView;
import com.lanlaria.database.RealmManager;
import com.lanlaria.event.EventController;
import com.lanlaria.model.ChatMessages;
import com.lanlaria.model.Event;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import host.DeviceContext;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the composer's send path in an event chat, a message that mentions a member and replies to an earlier one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceContext.class)
public class ComposerTest {

    @Test
    public void aMentionAndAReplyReachThePeer() throws Exception {
        Devices.start();
        // the device plays the sound the app makes on each message sent
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));

        // the second user's device, which will own the event and read its chat
        JSONObject bob = Devices.register("3335580002");
        XMPPTCPConnection bobPhone = Devices.login(bob);
        List<String> bobReceived = new CopyOnWriteArrayList<>();
        bobPhone.addAsyncStanzaListener(stanza -> bobReceived.add(stanza.toXML().toString()), StanzaTypeFilter.MESSAGE);

        // this app's user, invited by Bob to an event whose chat is a pubsub node
        Devices.registerApp("3335580001");
        Devices.addContact(bob.getString("uuid"), "Bob");
        Devices.goOnline();
        Devices.post(bob, "user/changename", "name=Bob");
        String created = Devices.post(bob, "event/create", "subject=Cena&status=1&createXmppNode=true&contacts="
                + AppPreferences.getInstance().getUserId());
        int eventId = new JSONObject(created).getJSONObject("data").getInt("event_id");
        Devices.waitFor(() -> {
            Event event = Event.getById(eventId, RealmManager.getDb());
            return event != null && event.getGroupChat_2() != null && event.getGroupChat_2().getUsers().size() > 1;
        });
        // the invitation accepted, as its Accept button does: members who take part may write
        EventController.getInstance(RuntimeEnvironment.getApplication()).queueStatusUpdate(eventId, Constants.EventUserStatus.Accepted, false,
                new EventController.EventResultCallback() {
                    @Override
                    public void onComplete(boolean ok) {
                    }

                    @Override
                    public void onCompleteEvent(boolean ok, Event model) {
                    }
                });
        Devices.waitFor(() -> Event.getById(eventId, RealmManager.getDb()).getStatus() == 1);

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("EVENT_ID", eventId)).setup().visible().get();
        EditText text = chat.findViewById(R.id.editMessage);
        text.setText("Ci vediamo alle otto?");
        chat.findViewById(R.id.btnAction).performClick();
        Devices.waitFor(() -> bobReceived.stream().anyMatch(xml -> xml.contains("Ci vediamo alle otto?")));
        ChatMessages earlier = RealmManager.getDb().where(ChatMessages.class).equalTo("message", "Ci vediamo alle otto?").findFirst();

        // replying to it, and mentioning Bob picked from the members the composer offers after "@"
        ((ComposerView) chat.findViewById(R.id.composer)).setReplyMessage(earlier);
        // the composer checks its text 200 ms after the last change: the check of the text the send cleared goes first
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        text.setText("Sì, @");
        text.append("Bo");
        Devices.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return Devices.firstRow(chat) != null && ((RecyclerView) Devices.firstRow(chat).getParent()).getAdapter().getItemCount() == 1;
        });
        Devices.firstRow(chat).performClick();
        text.append(" porta il vino");
        chat.findViewById(R.id.btnAction).performClick();

        Devices.waitFor(() -> bobReceived.stream().anyMatch(xml -> xml.contains("Sì, @Bob porta il vino")));
        String received = bobReceived.stream().filter(xml -> xml.contains("Sì, @Bob porta il vino")).findFirst().get().replace('"', '\'');
        assertTrue(received, received.matches("(?s).*<reply [^>]*id='" + earlier.getMessageID() + "'.*"));
        for (String attribute : new String[]{"uuid='" + bob.getString("uuid") + "'", "rangeStart='4'", "rangeEnd='4'"}) {
            assertTrue(received, received.matches("(?s).*<mention [^>]*" + attribute + ".*"));
        }
        bobPhone.disconnect();
    }

}

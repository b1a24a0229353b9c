/*
 * Runs one Robolectric test against the replacement server: a second account, Emma, is registered
 * and logged in over XMPP as her own phone, this app's user registers and stores her as a contact,
 * then the profile screen is checked for opening a chat, a refused block, a real block that drops
 * her message, and an unblock from the blocked list after which her messages land. Devices.start
 * comes first, and goOnline only after the contact is stored. message builds Emma's chat stanzas
 * to this app's user, and landed looks a body up among stored ChatMessages.
 */
package com.lanlaria;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanlaria.activities.chat.ChatActivity;
import com.lanlaria.activities.contacts.ContactBlockedActivity;
import com.lanlaria.activities.contacts.ContactProfileActivity;
import com.lanlaria.database.RealmManager;
import com.lanlaria.model.ChatMessages;
import com.lanlaria.model.Contacts;
import com.lanlaria.xmpp.extensions.UserData;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import host.DeviceContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: a contact's profile opens the chat with it; a blocked contact's messages are dropped, and it shows among the blocked. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceContext.class)
public class ContactProfileTest {

    @Test
    public void theProfileOpensTheChatAndBlocksTheContact() throws Exception {
        Devices.start();
        JSONObject emma = Devices.register("3335511012");
        String emmaUuid = emma.getString("uuid");
        XMPPTCPConnection emmaPhone = Devices.login(emma);

        // The returned uuid is this app's user's XMPP name, used by message as the local part of
        // the recipient JID.
        String me = Devices.registerApp("3335511011");
        Contacts contact = new Contacts();
        // Id and uuid come from Emma's verified account, so the block request names a user the
        // server knows, unlike the stranger below.
        contact.setId(emma.getString("id"));
        contact.setIdString(emma.getString("id"));
        contact.setUuid(emmaUuid);
        contact.setUsername("Emma");
        contact.setPhoneNumbers("+393335511012");
        contact.setIsUsingApp(true);
        RealmManager.getDb().executeTransaction(realm -> realm.copyToRealmOrUpdate(contact));
        Devices.goOnline();
        // The same profile intent is reused later to reopen the profile for the real block.
        Intent profile = new Intent(RuntimeEnvironment.getApplication(), ContactProfileActivity.class)
                .putExtra("CONTACT", Parcels.wrap(contact));

        // the profile's message button opens the chat with the contact
        ContactProfileActivity shown = Robolectric.buildActivity(ContactProfileActivity.class, profile).setup().get();
        assertTrue(shown.findViewById(R.id.button1).isShown());
        shown.findViewById(R.id.button1).performClick();
        Intent chat = shadowOf(shown).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries the contact's uuid as a plain string, while the profile intent
        // carried the whole parcelled contact.
        assertEquals(emmaUuid, chat.getStringExtra("CONTACT"));
        assertFalse(Robolectric.buildActivity(ChatActivity.class, chat).setup().get().isFinishing());

        // a block the server refuses (a user it doesn't know) shows an error and leaves the contact unblocked
        Contacts stranger = new Contacts();
        stranger.setId("unknown");
        stranger.setIdString("unknown");
        stranger.setUuid("uuid-unknown");
        stranger.setUsername("Ignoto");
        stranger.setIsUsingApp(true);
        RealmManager.getDb().executeTransaction(realm -> realm.copyToRealmOrUpdate(stranger));
        Robolectric.buildActivity(ContactProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContactProfileActivity.class)
                .putExtra("CONTACT", Parcels.wrap(stranger))).setup().get().findViewById(R.id.button2).performClick();
        // The error dialog appears only once the server answers, hence the wait instead of an
        // immediate check.
        Devices.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(Contacts.getByUuid("uuid-unknown", RealmManager.getDb()).isBlocked());

        // blocked through the server: the button turns to unblock, and the contact's message never lands
        shown = Robolectric.buildActivity(ContactProfileActivity.class, profile).setup().get();
        shown.findViewById(R.id.button2).performClick();
        Devices.waitFor(() -> Contacts.getByUuid(emmaUuid, RealmManager.getDb()).isBlocked());
        assertEquals(shown.getString(R.string.sblocca), ((TextView) shown.findViewById(R.id.button2)).getText().toString());
        // Sent while blocked and not waited for; only the check at the end shows it was never
        // stored.
        emmaPhone.sendStanza(message(me, "non mi senti"));

        // it shows among the blocked; unblocked there, its next message lands and the first one stays dropped
        ContactBlockedActivity blocked = Robolectric.buildActivity(ContactBlockedActivity.class).setup().get();
        RecyclerView list = blocked.findViewById(R.id.blockedListView);
        // Idled so the blocked list's adapter has its rows before they are counted.
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());
        // A tap on the row opens a confirmation dialog, whose positive button asks for the
        // unblock.
        list.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Devices.waitFor(() -> !Contacts.getByUuid(emmaUuid, RealmManager.getDb()).isBlocked());
        // Checked only after the stored contact is unblocked, by which point its row has left the
        // list.
        assertEquals(0, list.getAdapter().getItemCount());
        emmaPhone.sendStanza(message(me, "ora sì"));
        // Waiting for the second message also gives the first, sent earlier over the same
        // connection, time to arrive, so the null that follows means it was dropped, not late.
        Devices.waitFor(() -> landed("ora sì") != null);
        assertNull(landed("non mi senti"));
        emmaPhone.disconnect();
    }

    private static Message message(String to, String body) throws Exception {
        // A chat message to this app's user carrying Emma's display name in the user data, as the
        // app's own messages carry the sender's name.
        Message message = new Message(JidCreate.from(to + "@" + Devices.DOMAIN), Message.Type.chat);
        message.setBody(body);
        message.addExtension(new UserData(Collections.singletonMap("displayName", "Emma")));
        return message;
    }

    /**
     * Matches the exact body text; null when no stored message has it.
     */
    private static ChatMessages landed(String body) {
        return RealmManager.getDb().where(ChatMessages.class).equalTo("message", body).findFirst();
    }
}

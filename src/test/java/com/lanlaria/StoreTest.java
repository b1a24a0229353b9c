/*
 * Saves a contact, a chat with one message and an event into Realm, and checks that the chat and
 * event list adapters read them back. It then takes a backup, deletes the chats and events, copies
 * the backup over the database and reopens it to find both again. Each step reads what the step
 * before it wrote, so the order matters.
 */
package com.lanlaria;

import android.content.Context;

import com.lanlaria.adapters.ChatListAdapter;
import com.lanlaria.adapters.EventListAdapter;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.adapter.NoOpItemListener;
import com.lanlaria.base.common.Constants;
import com.lanlaria.base.util.FileStorage;
import com.lanlaria.callback.Marker;
import com.lanlaria.database.RealmManager;
import com.lanlaria.helper.ChatHelper;
import com.lanlaria.model.ChatLists;
import com.lanlaria.model.ChatMessages;
import com.lanlaria.model.Contacts;
import com.lanlaria.model.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The local store: what the chat saves the chat list finds, the events tab finds an event, a backup comes back. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Test
    public void savedChatsAndEventsAreListedAndABackupIsRestored() {
        Context context = RuntimeEnvironment.getApplication();
        Realm db = RealmManager.getDb();

        Contacts bea = new Contacts();
        bea.setUuid("bea-uuid");
        bea.setUsername("Bea");
        db.beginTransaction();
        // copyToRealmOrUpdate returns the managed copy, and the chat is tied to that copy; bea
        // itself stays unmanaged.
        Contacts contact = db.copyToRealmOrUpdate(bea);
        db.commitTransaction();
        ChatLists chat = ChatHelper.createChatListForContact(contact, db);
        ChatHelper.createMessage(AppPreferences.getInstance().getXmppJid(), "ciao", chat, Constants.MessageType.Text, db);

        ChatListAdapter chats = new ChatListAdapter(context, db, new NoOpItemListener<>());
        // Expecting exactly one chat means the test relies on the database holding no other chats
        // when it starts.
        assertEquals(1, chats.getItemCount());
        assertEquals("ciao", chats.getItem(0).getMessages().last().getMessage());

        Event dinner = new Event();
        dinner.setId(7);
        dinner.setHasDate(false);
        db.executeTransaction(realm -> realm.copyToRealmOrUpdate(dinner));
        EventListAdapter events = new EventListAdapter(context, db, new NoOpItemListener<>(), new Marker() { });
        assertEquals(7, events.getItem(0).getId());

        String backup = RealmManager.getInstance().backupRealm(db);
        db.executeTransaction(realm -> {
            ChatHelper.deleteAllChatLists(realm);
            realm.where(Event.class).findAll().deleteAllFromRealm();
        });
        // These checks prove the delete took effect, so the data found at the end can only have
        // come from the backup.
        assertNull(db.where(ChatMessages.class).findFirst());
        assertNull(db.where(Event.class).findFirst());
        assertTrue(RealmManager.getInstance().copyRealmFile(context, new File(FileStorage.getDirectory(5), backup)));
        Realm restored = RealmManager.openRealmFile(context);

        // The path chatList.user.uuid follows the message to its chat and then to that chat's
        // contact, so this finds the message only if those links also survived the restore.
        assertEquals("ciao", restored.where(ChatMessages.class).equalTo("chatList.user.uuid", "bea-uuid").findFirst().getMessage());
        assertNotNull(restored.where(Event.class).equalTo("id", 7).findFirst());
    }
}

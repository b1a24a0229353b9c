/*
 * Drives ChatActivity under Robolectric against the server that Devices sets up. Bob and Carla are
 * registered, Carla's XMPP connection records the chat messages she receives, and the app's user
 * adds both as contacts and sends two texts to Bob. Each step long-presses a row to select it,
 * then taps an action-bar item found by searching the window's views. Results are read from the
 * clipboard, the started intents, Carla's received list, the Realm database and the reply header.
 * All steps share one chat screen and its selection, so their order matters.
 */
package com.lanlaria;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlaria.activities.chat.ChatActivity;
import com.lanlaria.activities.chat.MsgInfoActivity;
import com.lanlaria.database.RealmManager;
import com.lanlaria.model.ChatLists;
import com.lanlaria.model.ChatMessages;
import com.lanlaria.model.Contacts;

import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import host.DeviceContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: a long press on a message selects it; copy, info, forward and delete act on it; the chat is muted; a reply
 * to one who wrote first, with no contact for him, names him above it and in its row. A wide screen shows all the
 * selection's actions in its bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceContext.class, qualifiers = "w1024dp-h768dp")
public class MessageActionsTest {

    @Test
    public void selectedMessagesAreCopiedForwardedAndDeleted() throws Exception {
        Devices.start();
        JSONObject bob = Devices.register("3335540002");
        JSONObject carla = Devices.register("3335540003");
        XMPPTCPConnection carlaPhone = Devices.login(carla);
        List<Message> carlaReceived = new CopyOnWriteArrayList<>();
        // The listener runs on a Smack thread while the test reads the list, hence the
        // copy-on-write list.
        ChatManager.getInstanceFor(carlaPhone).addIncomingListener((from, message, chat) -> carlaReceived.add(message));
        Devices.registerApp("3335540001");
        Devices.addContact(bob.getString("uuid"), "Bob");
        Devices.addContact(carla.getString("uuid"), "Carla");
        Devices.goOnline();

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChatActivity.class).putExtra("CONTACT", bob.getString("uuid"))).setup().visible().get();
        RecyclerView rows = chat.findViewById(R.id.chatMessagesList);
        for (String text : new String[]{"uno", "due"}) {
            ((EditText) chat.findViewById(R.id.editMessage)).setText(text);
            chat.findViewById(R.id.btnAction).performClick();
        }
        // row only sees laid-out children, so once the second text is found both sent rows are on
        // screen.
        Devices.waitFor(() -> row(rows, "due") != null);

        row(rows, "uno").findViewById(R.id.message_layout).performLongClick();
        action(chat, R.id.btn_copy);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("uno", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // info opens for one own message
        row(rows, "uno").findViewById(R.id.message_layout).performLongClick();
        action(chat, R.id.btn_info);
        Intent info = shadowOf(chat).getNextStartedActivity();
        assertEquals(MsgInfoActivity.class.getName(), info.getComponent().getClassName());
        // The intent carries the stored message's ID, which ties the info screen to the row that
        // was selected.
        assertEquals(sent("uno").getMessageID(), info.getStringExtra("MESSAGE_ID"));

        // forwarded to Carla from the contact picker: she receives it
        action(chat, R.id.btn_forward);
        // No long press comes before forward: the selection of "uno" is still held after info, and
        // Carla receiving "uno" shows that forward acted on it.
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        // copyFromRealm returns a detached copy of Carla's contact row, and that copy is what goes
        // into the picker's result.
        Contacts carlaContact = RealmManager.getDb().copyFromRealm(
                RealmManager.getDb().where(Contacts.class).equalTo("uuid", carla.getString("uuid")).findFirst());
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("CONTACTS", Parcels.wrap(new ArrayList<>(Collections.singletonList(carlaContact)))));
        Devices.waitFor(() -> carlaReceived.stream().anyMatch(m -> "uno".equals(m.getBody())));

        row(rows, "due").findViewById(R.id.message_layout).performLongClick();
        action(chat, R.id.btn_delete);
        // Deleting removes the row from the list; sent then returning null shows that the message
        // also left the database.
        Devices.waitFor(() -> row(rows, "due") == null);
        assertEquals(null, sent("due"));

        // muted for seven days from the chat's menu
        shadowOf(chat).clickMenuItem(R.id.action_toggleaudio);
        AlertDialog mute = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pending main-thread work runs first, so the dialog's list has its items before item 1 is
        // clicked.
        ShadowLooper.idleMainLooper();
        shadowOf(mute.getListView()).performItemClick(1);
        mute.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Date silent = RealmManager.getDb().where(ChatLists.class).equalTo("id_user", bob.getString("uuid")).findFirst().getSilentDate();
        // A mute shorter than six days fails here; seven days from now passes, with margin for the
        // time the steps took.
        assertTrue(silent.getTime() - System.currentTimeMillis() > TimeUnit.DAYS.toMillis(6));

        // a reply to Dario, who wrote first and is no contact: his chat has no user, and the reply names him from the chat
        JSONObject dario = Devices.register("3335540004");
        String darioUuid = dario.getString("uuid");
        XMPPTCPConnection darioPhone = Devices.login(dario);
        Devices.send(darioPhone, "Dario", "sono Dario");
        // The chat is opened only after the incoming text has created Dario's chat-list row.
        Devices.waitFor(() -> RealmManager.getDb().where(ChatLists.class).equalTo("id_user", darioUuid).findFirst() != null);
        ChatActivity darioChat = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChatActivity.class).putExtra("CONTACT", darioUuid)).setup().visible().get();
        RecyclerView darioRows = darioChat.findViewById(R.id.chatMessagesList);
        Devices.waitFor(() -> row(darioRows, "sono Dario") != null);
        row(darioRows, "sono Dario").findViewById(R.id.message_layout).performLongClick();
        action(darioChat, R.id.btn_reply);
        ViewGroup overlays = darioChat.findViewById(R.id.overlayContainer);
        // The header in the overlay container appears as soon as reply is tapped, before anything
        // is typed.
        assertEquals("Dario", ((TextView) overlays.findViewById(R.id.reply_name)).getText().toString());
        ((EditText) darioChat.findViewById(R.id.editMessage)).setText("ciao Dario");
        darioChat.findViewById(R.id.btnAction).performClick();
        Devices.waitFor(() -> row(darioRows, "ciao Dario") != null);
        // The sent reply's own row carries the same name, so the name reaches the row and not only
        // the composer overlay.
        assertEquals("Dario", ((TextView) row(darioRows, "ciao Dario").findViewById(R.id.reply_name)).getText().toString());
        darioPhone.disconnect();
        carlaPhone.disconnect();
    }

    /** The row showing the text, or null. */
    private static View row(RecyclerView rows, String text) {
        // Only children currently attached to the list are checked, so a message scrolled out of
        // view gives null just as a deleted one does.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView message = rows.getChildAt(i).findViewById(R.id.message_text);
            // Hidden text views are skipped, and contentEquals compares against any CharSequence,
            // styled or not.
            if (message != null && message.isShown() && text.contentEquals(message.getText())) return rows.getChildAt(i);
        }
        return null;
    }

    /** Taps the item of the action bar that the selection shows. */
    private static void action(ChatActivity chat, int id) throws InterruptedException {
        // The bar's items appear only after the long press, so the search is repeated until the
        // item exists, and only then is it clicked.
        Devices.waitFor(() -> item(chat.getWindow().getDecorView(), id) != null);
        item(chat.getWindow().getDecorView(), id).performClick();
    }

    private static View item(View view, int id) {
        // Only an ActionMenuItemView shown in the bar matches. An action moved to an overflow menu
        // would not be found, which is why the class runs on a wide screen.
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == id && view.isShown()) {
            return view;
        }
        // Searches depth-first through a ViewGroup's children and returns the first match; for any
        // other view the loop ends at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = item(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    private static ChatMessages sent(String text) {
        // findFirst gives null when no row holds the text, and the delete check relies on that.
        return RealmManager.getDb().where(ChatMessages.class).equalTo("message", text).findFirst();
    }
}

/*
 * Manages the local Realm records behind chats: creating one-to-one and event group chat lists,
 * inserting text, status and poll messages, and deleting chats together with their media, polls,
 * members and wallpaper files. Incoming data arrives as a string map or as model objects. It is
 * matched against existing Contacts, Event and ChatLists rows and written into the caller's Realm.
 * Most writers assume the caller already holds a write transaction; createChatListForContact opens
 * its own, and createMessage opens one only when none is active. Wallpaper changes are finished by
 * a transfer listener: once the download completes it records the file, posts a status message and
 * deletes the previous file.
 */
package com.lanlaria.helper;

import android.content.Context;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.lanlaria.R;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.common.Constants;
import com.lanlaria.base.util.FileStorage;
import com.lanlaria.database.RealmManager;
import com.lanlaria.event.PollImporter;
import com.lanlaria.mediatransfer.FileDownloader;
import com.lanlaria.model.ChatLists;
import com.lanlaria.model.ChatMessages;
import com.lanlaria.model.Contacts;
import com.lanlaria.model.Event;
import com.lanlaria.model.GroupChatUser;
import com.lanlaria.model.Polls;
import com.lanlaria.service.AppServices;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ChatHelper {

    // Crea una chatlist relativa ad un contatto sianza un evento
    public static ChatLists createChatListForContact(Contacts contact, Realm db) {
        // Opens and commits its own transaction, so calling this while db is already in a write
        // transaction makes Realm throw. The new chat list has no event, which is what the
        // non-group queries in this class filter on.
        db.beginTransaction();

        // The primary key is a random UUID, so every call creates a new row even when a chat list
        // for this contact already exists.
        ChatLists chatlist = db.createObject(ChatLists.class, UUID.randomUUID().toString());
        chatlist.setPhoneNumbers(contact.getPhoneNumbers());
        chatlist.setUsername(contact.getUsername());
        chatlist.setImageUrl(contact.getImageUrl());
        chatlist.setId_user(contact.getUuid());
        chatlist.setCreatedAt(new Date());
        chatlist.setUser(contact);

        db.commitTransaction();

        return chatlist;
    }

    // Crea o aggiorna una chatlist da una mappa di dati e la lega a Evento/Contatto
    public static ChatLists createChatListFromMap(Map<String, String> map, Realm db) {

        // Must run inside an open write transaction on db, because objects are created and edited
        // here without beginning one. The sender JID is reduced with JidHelper.parseUsername so it
        // can be compared with Contacts.uuid and ChatLists.id_user.
        String sender = map.get("sender");
        if (sender != null) sender = JidHelper.INSTANCE.parseUsername(sender, false);

        String eventId = map.get("event");
        String phoneNumber = map.get("phone");
        String name = map.get("name");
        String url = map.get("pic_url");

        Event event = null;
        Contacts contact = null;
        ChatLists chatlist = null;

        // A non-empty event id selects that event's group chat. The id must be a decimal integer,
        // or Integer.parseInt throws NumberFormatException.
        if (eventId != null && !eventId.isEmpty()) {
            event = db.where(Event.class)
                    .equalTo("id", Integer.parseInt(eventId))
                    .findFirst();
            chatlist = event.getGroupChat();
        } else {
            contact = db.where(Contacts.class)
                    .equalTo("uuid", sender)
                    .findFirst();

            // For a known contact, only its own non-event chat is matched, by id_user. For an
            // unknown sender, a non-event chat matches if its phoneNumbers contains the incoming
            // phone or its id_user equals the sender, so a chat stored earlier under that phone
            // number is reused.
            if (contact != null) {
                chatlist = db.where(ChatLists.class).isNull("event")
                        .equalTo("id_user", sender)
                        .findFirst();
            } else {
                chatlist = db.where(ChatLists.class)
                        .isNull("event")
                        .beginGroup()
                        .contains("phoneNumbers", phoneNumber).or()
                        .equalTo("id_user", sender)
                        .endGroup()
                        .findFirst();
            }
        }

        // With no match a new chat list is created. Otherwise its phone, name and picture are
        // overwritten with the map values, including null when a key is absent, while id_user,
        // creation date and contact link keep their earlier values.
        if (chatlist == null) {
            chatlist = db.createObject(ChatLists.class, UUID.randomUUID().toString());

            chatlist.setPhoneNumbers(phoneNumber);
            chatlist.setUsername(name);
            chatlist.setImageUrl(url);
            chatlist.setId_user(sender);
            chatlist.setCreatedAt(new Date());
            chatlist.setUser(contact);
        } else {
            chatlist.setPhoneNumbers(phoneNumber);
            chatlist.setUsername(name);
            chatlist.setImageUrl(url);
        }

        // Links the chat back from its owner: the event for group chats or the contact for
        // one-to-one chats. A chat for an unknown sender stays unlinked.
        if (event != null)
            event.setGroupChat(chatlist);
        else if (contact != null)
            contact.setChatList(chatlist);

        return chatlist;
    }

    /**
     * Must run inside a write transaction. It removes the message's media row and hands an
     * attached poll to PollImporter.deletePoll, leaving the message itself in place.
     */
    public static void deleteMessageMedia(ChatMessages message) {
        // delete associated image/video
        if (message.getMedia() != null) {
            message.getMedia().deleteFromRealm();
        }

        // delete associated active poll if any
        if (message.getPoll() != null) {
            PollImporter.deletePoll(message.getPoll());
        }
    }

    private static void deleteChatWallpaper(ChatLists chatLists){
        // Only a non-empty stored filename triggers deletion of the file under the wallpapers
        // directory.
        if (chatLists.getWallpaper() != null && !chatLists.getWallpaper().isEmpty()) {
            deleteWallpaperFile(chatLists.getWallpaper());
        }
    }

    /**
     * Must run inside a write transaction. Media and polls are removed before the messages because
     * here they are reached only through each message. The chat list row itself is kept, which
     * deleteChatList relies on.
     */
    public static void deleteChatListData (ChatLists chatList) {
        // delete all media first
        for (ChatMessages message : chatList.getMessages()) {
            deleteMessageMedia(message);
        }

        // delete all messages
        chatList.getMessages().deleteAllFromRealm();

        // delete wallpaper
        deleteChatWallpaper(chatList);

        // delete all users (for group chat)
        chatList.getUsers().deleteAllFromRealm();
    }

    /**
     * Clears all dependent data first and deletes the chat list row last, since a deleted Realm
     * object's lists can no longer be read.
     */
    public static void deleteChatList(ChatLists chatList) {
        deleteChatListData(chatList);
        chatList.deleteFromRealm();
    }

    // Crea un nuovo messaggio Std tipo Status
    public static ChatMessages createStatusMessage(String from, String text, ChatLists chatLists, Realm db) {
        // Status messages go through the same path as every other type; only the stored type
        // ordinal differs.
        return createMessage(from, text, chatLists, Constants.MessageType.Status, db);
    }

    // Crea un nuovo messaggio con tipo
    public static ChatMessages createMessage(
            String from, String text, ChatLists chatLists, Constants.MessageType type, Realm db) {

        // One timestamp serves as both the message time and the chat list's updatedAt.
        Date hora = new Date();

        // Joins a transaction the caller already holds, otherwise opens and later commits its own.
        // When it joins, the caller must commit for the message to be persisted.
        boolean createNestedTransaction = !db.isInTransaction();
        if (createNestedTransaction) {
            db.beginTransaction();
        }

        ChatMessages chatMessages = db.createObject(ChatMessages.class, UUID.randomUUID().toString());
        chatMessages.setSender(from);
        chatMessages.setReceiver(AppPreferences.getInstance().getXmppJid());
        chatMessages.setTime(hora);
        chatMessages.setMessage(text);
        // Every message created here is stored as Read and delivered. Only readByMe depends on the
        // sender: it is true exactly when from equals the user's own XMPP JID.
        chatMessages.setMessageStatus(String.valueOf(Constants.MessageStatus.Read.ordinal()));
        chatMessages.setDeliver(true);
        chatMessages.setReadByDest(false);

        if (from.equals(AppPreferences.getInstance().getXmppJid())) {
            chatMessages.setReadByMe(true);
        } else {
            chatMessages.setReadByMe(false);
        }
        chatMessages.setChatLists(chatLists);
        chatMessages.setMessageType(String.valueOf(type.ordinal()));
        // group chat with event enabled
        String senderUsername = JidHelper.INSTANCE.parseUsername(from, false);
        // Event chats attribute the message to this chat's GroupChatUser whose uuid equals the
        // sender's parsed username. The author stays null if that member is not stored.
        if (chatLists.getEvent() != null) {
            GroupChatUser author = db.where(GroupChatUser.class)
                    .equalTo("groupChat.id", chatLists.getId())
                    .equalTo("uuid", senderUsername)
                    .findFirst();
            chatMessages.setAuthor(author);
        }

        // The message is attached both through its chatLists field and through the chat's message
        // list, and the chat's updatedAt moves to the message time.
        chatLists.getMessages().add(chatMessages);
        chatLists.setUpdatedAt(hora);

        if (createNestedTransaction) {
            db.commitTransaction();
        }

        // emette la notifica se non si è i sender
        if (!from.equals(AppPreferences.getInstance().getXmppJid())) {
            // Only messages from others notify. This happens after commit when this method opened
            // the transaction, and the notifier receives an unmanaged copy made by copyFromRealm.
            // Event chats report onMessageUpdated with the event id; one-to-one chats report
            // onMessageAdded.
            if (chatLists.getEvent() == null)
                AppServices.getInstance().getNotifier().onMessageAdded(db.copyFromRealm(chatMessages));
            else
                AppServices.getInstance().getNotifier().onMessageUpdated(db.copyFromRealm(chatMessages), String.valueOf(chatLists.getEvent().getId()));
        }

        return chatMessages;
    }

    public static void downloadWallpaper(ChatLists chatLists, String sender, String newWallpaperUrl, Context context) {
        String id = UUID.randomUUID().toString();
        String uuid;

        Event event = chatLists.getEvent();
        // Builds the filename stem: for example, event 42 gives "42_evt_wallpaper_" followed by a
        // random UUID, and a one-to-one chat uses its id_user in place of "42_evt". The random
        // part gives each download a new file, so the previous one can be deleted separately
        // afterwards.
        uuid = (event != null ? event.getId() + "_evt" : chatLists.getId_user()) + "_wallpaper_" + id;

        downloadWallpaperFile(chatLists, sender, newWallpaperUrl, uuid, context);
    }

    private static void downloadWallpaperFile(final ChatLists chatLists, String sender, String wallpaperUrl, String uuid, Context context) {
        try {
            URL url = new URL(wallpaperUrl);

            String path = url.getFile();
            // The extension is taken from the last dot of the URL path: "/img/bg.jpg" gives
            // ".jpg". A path with no dot makes substring(-1) throw, the catch below handles it,
            // and no download starts.
            String extension = path.substring(path.lastIndexOf("."));
            uuid = uuid + extension;

            // Files live in a "wallpapers" folder under FileStorage.getDirectory(0), the same
            // place deleteWallpaperFile looks.
            final File wallpapersDir = new File(FileStorage.getDirectory(0), "wallpapers");
            final File wallpaperFile = new File(wallpapersDir, uuid);

            WallpaperDownloadListener downloadListener =
                    new WallpaperDownloadListener(chatLists, sender, uuid, url.toString(), context);
            FileDownloader downloader = new FileDownloader(
                    0, url, wallpaperFile, downloadListener);
            downloader.execute();

        } catch (Exception e) {
            // Any exception raised while building the URL, filename or downloader is printed and
            // otherwise ignored, leaving the chat's wallpaper unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Resolves filename inside the wallpapers folder and returns File.delete's result, which is
     * false when the file does not exist.
     */
    private static boolean deleteWallpaperFile(String filename){
        final File wallpapersDir = new File(FileStorage.getDirectory(0), "wallpapers");
        final File wallpaperFile = new File(wallpapersDir, filename);
        return wallpaperFile.delete();
    }

    /**
     * Receives transfer callbacks for one wallpaper download. On completion it records the new
     * file on the chat list, posts a status message, notifies, and removes the previous file. The
     * captured chat list object is used only to read its id, event and previous wallpaper.
     */
    private static class WallpaperDownloadListener implements TransferListener {

        private String sender;
        private String filename;
        private String url;
        private ChatLists chatList;
        private Context context;
        private Realm realm;

        WallpaperDownloadListener(
                ChatLists chatList, String sender, String filename, String url, Context context) {
            this.sender = sender;
            this.filename = filename;
            this.url = url;
            this.chatList = chatList;
            this.context = context;
        }

        @Override
        public void onStateChanged(int id, TransferState state) {
            if (state == TransferState.COMPLETED) {
                // The previous filename is read before the update, so it can be deleted once the
                // new one is stored.
                String oldWallpaper = chatList.getWallpaper();

                // A separate Realm is opened from the application context and closed at the end.
                // The chat list is re-queried by id in that Realm rather than edited through the
                // captured object.
                realm = RealmManager.openRealmFile(context.getApplicationContext());
                realm.beginTransaction();

                ChatLists chatLists = realm.where(ChatLists.class)
                        .equalTo("id", chatList.getId())
                        .findFirst();
                chatLists.setWallpaper(filename);
                chatLists.setWallpaper_url(url);
                realm.commitTransaction();

                // Called after commit, so createMessage opens and commits its own transaction for
                // the status message. If sender is the user's own JID, no message notification is
                // emitted.
                createStatusMessage(sender, context.getString(R.string.bg_changed), chatLists, realm);

                // Notification params carry the new filename and, for event chats only, the event
                // id.
                Map<String, String> params = new HashMap<>();
                params.put("filename", filename);
                if (chatList.getEvent() != null) {
                    params.put("id", String.valueOf(chatList.getEvent().getId()));
                }
                AppServices.getInstance().getNotifier()
                    .onNotification(sender, "wallpaper", params);

                // elimina il vecchio sfondo se esiste
                if (oldWallpaper != null && !oldWallpaper.isEmpty())
                    deleteWallpaperFile(oldWallpaper);

                realm.close();
            }
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            // Rounds to a whole percentage: 512 of 2048 bytes gives 25. With bytesTotal 0 the
            // float division yields NaN, which rounds to 0, or Infinity, which rounds to
            // Integer.MAX_VALUE. The value is forwarded through the notifier's onUnreadCount.
            int percentage = Math.round(bytesCurrent * 100.0f / bytesTotal);
            AppServices.getInstance().getNotifier().onUnreadCount(percentage);
        }

        @Override
        public void onError(int id, Exception ex) {
            //noop
        }
    }

    // inserisce il messaggio con il sondaggio
    public static ChatMessages createPollMessage(
                String from, String receiver, Polls poll, Event event, Realm db, Context context) {
        // Requires an open write transaction, and returns null without writing anything when event
        // is null. The primary key is derived from event and poll: event 7 and poll "p3" give
        // "event7pollp3". A second call for the same pair therefore collides with the existing row
        // and Realm throws.
        ChatMessages message = null;

       if (event != null) {
           int eventId = event.getId();
           String pollId = poll.getId();
           String messageId = "event" + eventId + "poll" + pollId;

           message = db.createObject(ChatMessages.class, messageId);
           message.setSender(from);
           message.setReceiver(receiver);
           message.setTime(new Date());
           message.setMessage(context.getString(R.string.sondaggiodomanda, poll.getQuestion()));
           // Stored as an outgoing message: status Sent, not yet delivered, read by the user and
           // unread by recipients. The text is the poll question formatted into
           // R.string.sondaggiodomanda.
           message.setMessageStatus(String.valueOf(Constants.MessageStatus.Sent.ordinal()));
           message.setIsReadByMe(true);
           message.setReadByDest(false);
           message.setDeliver(false);
           message.setMessageType(String.valueOf(Constants.MessageType.Poll.ordinal()));
           message.setPoll(poll);

           // set chatlist
           ChatLists chatList = event.getGroupChat();
           message.setChatList(chatList);

           // update chatlist and event
           chatList.getMessages().add(message);
           // The chat list and the event both take the message time as their updatedAt.
           chatList.setUpdatedAt(message.getTime());
           event.setUpdatedAt(message.getTime());
       }

       return message;
    }

    // dato un realm, cancella tutte le chat NON dei gruppi da esso
    public static void deleteAllChatLists(Realm realm) {
        // Must run inside a write transaction. Only chat lists without an event are deleted, each
        // with its messages, media, members and wallpaper file.
        RealmResults<ChatLists> chats = realm.where(ChatLists.class).isNull("event").findAll();
        for (ChatLists chat: chats) {
            deleteChatList(chat);
        }
    }

    public static boolean isBlocked(String jid, String phone, Realm realm) {
        // A user counts as blocked when either the parsed username of jid or the phone number is
        // marked blocked in Contacts.
        return (Contacts.getBlockedById(JidHelper.INSTANCE.parseUsername(jid, false), realm)
                || Contacts.getBlockedByPhone(phone, realm));
    }

    // crea il messaggio con successo dell'aggiornamento
    public static void createUpdateMessage(Context context, Realm realm) {
        // Must run inside a write transaction. The fixed app sender map makes
        // createChatListFromMap find or create the same non-event chat each time, and its old
        // messages are cleared so it holds only the newest update notice.
        Map<String, String> chat = new HashMap<>();
        chat.put("sender", "app@node0.chat.example");
        chat.put("name", context.getString(R.string.app_name));
        chat.put("pic_url", "https://api.chat.example/public/eventimages/1.jpg");
        chat.put("phone", "+0000");
        ChatLists chatList = ChatHelper.createChatListFromMap(chat, realm);
        chatList.getMessages().deleteAllFromRealm();
        // Because the sender is not the user's own JID, the message is stored unread by the user
        // and triggers onMessageAdded.
        ChatHelper.createMessage(
                "app@node0.chat.example",
                context.getString(R.string.update_message),
                chatList,
                Constants.MessageType.Text,
                realm);
    }
}

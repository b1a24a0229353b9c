/*
 * Fans chat events out to the registered ChatCallbacks and, when none are registered, turns new
 * messages, updated messages and server notifications into system notifications itself. Every
 * handler runs its body through runLocked from SafeList, so forwarding and the local fallback
 * share whatever locking that base class provides. The three notifying handlers follow one path:
 * skip messages sent by the signed-in user, refresh BadgeCounter, read the per-user notification
 * settings from the Realm database, check silence and event status, then build a title and text
 * and pass them with an Intent for MainActivity to NotificationHelper. The other handlers only
 * forward.
 */
package com.lanlaria.delegates;

import android.content.Context;
import android.content.Intent;

import com.lanlaria.R;
import com.lanlaria.activities.main.MainActivity;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.collections.SafeList;
import com.lanlaria.base.common.Constants;
import com.lanlaria.base.model.ChatList;
import com.lanlaria.base.model.GroupChat;
import com.lanlaria.base.model.IdentifiedUser;
import com.lanlaria.base.model.Mention;
import com.lanlaria.base.model.Message2;
import com.lanlaria.callback.ChatCallbacks;
import com.lanlaria.database.RealmManager;
import com.lanlaria.helper.JidHelper;
import com.lanlaria.helper.NotificationHelper;
import com.lanlaria.helper.UserConfigHelper;
import com.lanlaria.model.Contacts;
import com.lanlaria.model.Event;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Extending SafeList makes this object both the holder of the ChatCallbacks and a ChatCallbacks
 * itself, so the rest of the app can call it as a single listener.
 */
public class NotificationDelegate2 extends SafeList<ChatCallbacks> implements ChatCallbacks{
    /**
     * The Context goes to SafeList; getContext() later reads it back to build Intents and load
     * string resources.
     */
    public NotificationDelegate2(Context context) {
        super(context);
    }

    @Override
    public void onMessageAdded(final Message2 message) {
        // A non-empty callback list means some listener is attached, so the message is only
        // forwarded and no notification is built; the fallback branch runs only when the list is
        // empty.
        runLocked(() -> {
            if (getList().size() > 0)
                toObservable().forEach(callback -> callback.onMessageAdded(message));
            else {
                // A null message or sender is ignored, and so is a sender whose parsed username
                // equals the stored user uuid, since that message was sent by this user.
                if (message != null && message.getSender() != null && !JidHelper.INSTANCE.parseUsername(message.getSender(), false).equals(AppPreferences.getInstance().getUserUuid())) {
                    // Badges are refreshed before the settings check, so unread counts change even
                    // when the notification itself is then suppressed.
                    BadgeCounter.getInstance().refreshChats();
                    List<Constants.ConfigUserKey> userListKeys = new ArrayList<>();
                    userListKeys.add(Constants.ConfigUserKey.Notification_Message);
                    // Only the Notification_Message key is requested; the map is keyed by the
                    // enum's toString, and a missing entry gives null, which fails the equals
                    // against the True value below.
                    String notificationMessage = UserConfigHelper.getConfigs(userListKeys, RealmManager.getDb()).get(Constants.ConfigUserKey.Notification_Message.toString());
                    // Non-short-circuit '&' evaluates every operand. When getChatList() is null,
                    // the second operand is true, but the third operand is false and skips the
                    // notification.
                    if (Constants.ConfigUserBoolean.True.toString().equals(notificationMessage) &
                            (message.getChatList() == null || message.getChatList().getSilentDate() == null || !message.getChatList().getSilentDate().after(new Date())) &
                            (message.getChatList() != null && (message.getChatList().getEvent() == null || message.getChatList().getEvent().getStatus() == Constants.EventUserStatus.Accepted.ordinal() || message.getChatList().getEvent().getStatus() == Constants.EventUserStatus.Maybe.ordinal()))) {
                        // Reached only when message notifications are on, the chat is not silenced
                        // until a future date, and the chat has no event or the user's status in
                        // it is Accepted or Maybe. The Intent always opens MainActivity; the ids
                        // passed to showNotification tell which chat it refers to.
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        IdentifiedUser author = null;
                        String title;
                        ChatList chatList = message.getChatList();
                        // A null event marks a one-to-one chat; a non-null event marks a group
                        // event chat.
                        GroupChat event = chatList.getEvent();
                        if (event == null) {
                            IdentifiedUser chatUser = chatList.getUser();
                            // When no user object is attached, the title falls back to the
                            // ChatList's own username, so a one-to-one chat still gets a title.
                            if (chatUser != null)
                                title = chatUser.getUsername();
                            else
                                title = message.getChatList().getUsername();
                            // author may stay null here, in which case showNotification receives a
                            // null user id.
                            author = chatUser;
                        } else { //se non è una chat singola recupero l'autore del messaggio
                            // For an event chat the title is the event subject, and the author
                            // comes from the message author's contact, which stays null when there
                            // is none.
                            if (message.getAuthor() != null)
                                author = message.getAuthor().getContact();
                            title = event.getSubject();
                        }
                        // Text messages keep their body; messages with media get a localized
                        // placeholder instead.
                        String messageText = message.getMessage();
                        if (message.getMedia() != null) {
                            // The message type is stored as a string holding the enum ordinal, so
                            // it is parsed back to an int and mapped with fromIndex; a non-numeric
                            // string throws NumberFormatException here.
                            Constants.MessageType messageType = Constants.MessageType.fromIndex(Integer.parseInt(message.getMessageType()));
                            // Media types not listed in this switch keep the original message
                            // text.
                            switch (messageType) {
                                case Photo:
                                    messageText = getContext().getString(R.string.sent_image);
                                    break;
                                case Audio:
                                    messageText = getContext().getString(R.string.sent_audio);
                                    break;
                                case Video:
                                    messageText = getContext().getString(R.string.sent_video);
                                    break;
                                case Location:
                                    messageText = getContext().getString(R.string.sent_location);
                                    break;
                                case Sticker:
                                    messageText = getContext().getString(R.string.sent_sticker);
                                    break;
                                case Contact:
                                    messageText = getContext().getString(R.string.sent_contact);
                                    break;
                            }
                        }
                        // A one-to-one chat passes only the author id, while an event chat passes
                        // the event id plus the author id when one is known.
                        NotificationHelper.getInstance(getContext()).showNotification(intent, Constants.NotificationType.NOTIFICATION_MESSAGE, author != null ? author.getIdString() : null, event != null ? String.valueOf(event.getId()) : null, messageText, title);
                    }
                }
            }
        });
    }

    @Override
    public void onMessageRemoved(final Message2 message) {
        // This handler and the plain forwarding ones below do nothing when no callback is
        // registered; these events never produce a notification.
        runLocked(() -> toObservable().forEach(callback -> callback.onMessageRemoved(message)));
    }

    @Override
    public void onMessageRead(final Message2 message) {
        runLocked(() -> toObservable().forEach(callback -> callback.onMessageRead(message)));
    }

    @Override
    public void onSyncComplete() {
        runLocked(() -> toObservable().forEach(callback -> callback.onSyncComplete()));
    }

    @Override
    public void onEventReceived(Map<String, String> event) {
        runLocked(() -> toObservable().forEach(callback -> callback.onEventReceived(event)));
    }

    @Override
    public void onPollReceived(Map<String, String> poll) {
        runLocked(() -> toObservable().forEach(callback -> callback.onPollReceived(poll)));
    }

    @Override
    public void onMemberReceived(Map<String, String> poll) {
        runLocked(() -> toObservable().forEach(callback -> callback.onMemberReceived(poll)));
    }

    @Override
    public void onTopicReceived(Map<String, String> topic) {
        runLocked(() -> toObservable().forEach(callback -> callback.onTopicReceived(topic)));
    }

    @Override
    public void onUserReceived(Map<String, String> user) {
        runLocked(() -> toObservable().forEach(callback -> callback.onUserReceived(user)));
    }

    @Override
    public void onMessageSent(Message2 message) {
        runLocked(() -> toObservable().forEach(callback -> callback.onMessageSent(message)));
    }

    @Override
    public void onMessageUpdated(Message2 message, String answers) {
        // Same split as onMessageAdded: forward when listeners exist, otherwise decide on a
        // notification locally.
        runLocked(() -> {
            if (getList().size() > 0)
                toObservable().forEach(callback -> callback.onMessageUpdated(message, answers));
            else {
                // Besides the own-message check, messages whose type string equals the Status
                // ordinal never notify.
                if (message != null && message.getSender() != null && !JidHelper.INSTANCE.parseUsername(message.getSender(), false).equals(AppPreferences.getInstance().getUserUuid()) && !message.getMessageType().equals(String.valueOf(Constants.MessageType.Status.ordinal()))) {
                    // This path refreshes event badges, where onMessageAdded refreshes chat
                    // badges.
                    BadgeCounter.getInstance().refreshEvents();
                    List<Constants.ConfigUserKey> userListKeys = new ArrayList<>();
                    userListKeys.add(Constants.ConfigUserKey.Notification_Message);
                    String notificationMessage = UserConfigHelper.getConfigs(userListKeys, RealmManager.getDb()).get(Constants.ConfigUserKey.Notification_Message.toString());
                    boolean mentioned;
                    // True when any mention on the message names the current user's uuid;
                    // blockingGet waits for the any() result, which comes at once because the
                    // source is an in-memory iterable.
                    mentioned = (Boolean) Observable.fromIterable(message.getMentions()).map(mention -> ((Mention) mention).getUser().getUuid()).any(id -> id.equals(AppPreferences.getInstance().getUserUuid())).blockingGet();
                    // Unlike onMessageAdded, a mention overrides a silenced chat, and a null chat
                    // list passes both the silence and event checks. Example: chat silenced until
                    // tomorrow, message mentions this user, so the second operand is true and a
                    // notification follows if the setting is on.
                    if (Constants.ConfigUserBoolean.True.toString().equals(notificationMessage) &
                            (message.getChatList() == null || message.getChatList().getSilentDate() == null || !message.getChatList().getSilentDate().after(new Date()) || mentioned) &
                            (message.getChatList() == null || message.getChatList().getEvent() == null || message.getChatList().getEvent().getStatus() == Constants.EventUserStatus.Accepted.ordinal() || message.getChatList().getEvent().getStatus() == Constants.EventUserStatus.Maybe.ordinal())) {
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        ChatList chatList = message.getChatList();
                        // With no ChatList there is nothing to build a title from, so nothing is
                        // shown even when every condition passed.
                        if (chatList != null) {
                            IdentifiedUser author = null;
                            String title;
                            GroupChat event = chatList.getEvent();
                            if (event == null) {
                                IdentifiedUser chatUser = chatList.getUser();
                                if (chatUser != null)
                                    title = chatUser.getUsername();
                                else
                                    title = message.getChatList().getUsername();
                                author = chatUser;
                            } else { //se non è una chat singola recupero l'autore del messaggio
                                // subtitle starts empty so that an event message with no known
                                // author gets the bare subject as its title.
                                String subtitle = "";
                                if (message.getAuthor() != null) {
                                    subtitle = message.getAuthor().getUsername();
                                    author = message.getAuthor().getContact();
                                }
                                // When a contact exists, its username replaces the author's own
                                // username.
                                if (author != null)
                                    subtitle = author.getUsername();
                                // Example: author "guest" and subject "Dinner" give "guest @
                                // Dinner"; with no author the title is just "Dinner".
                                title = (subtitle.isEmpty() ? "" : subtitle + " @ ") + event.getSubject();
                            }
                            String messageText = message.getMessage();
                            if (message.getMedia() != null) {
                                // Same ordinal-to-type mapping as in onMessageAdded; unlisted
                                // types keep the message text.
                                Constants.MessageType messageType = Constants.MessageType.fromIndex(Integer.parseInt(message.getMessageType()));
                                switch (messageType) {
                                    case Photo:
                                        messageText = getContext().getString(R.string.sent_image);
                                        break;
                                    case Audio:
                                        messageText = getContext().getString(R.string.sent_audio);
                                        break;
                                    case Video:
                                        messageText = getContext().getString(R.string.sent_video);
                                        break;
                                    case Location:
                                        messageText = getContext().getString(R.string.sent_location);
                                        break;
                                    case Sticker:
                                        messageText = getContext().getString(R.string.sent_sticker);
                                        break;
                                    case Contact:
                                        messageText = getContext().getString(R.string.sent_contact);
                                        break;
                                }
                            }
                            // Same id pairing as onMessageAdded: author id for one-to-one chats,
                            // event id plus optional author id for event chats.
                            NotificationHelper.getInstance(getContext()).showNotification(intent, Constants.NotificationType.NOTIFICATION_MESSAGE, author != null ? author.getIdString() : null, event != null ? String.valueOf(event.getId()) : null, messageText, title);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onNotification(String uuid, String eventType, Map<String, String> params) {
        // Server notifications are forwarded when listeners exist; otherwise they become a local
        // notification about an event or a contact.
        runLocked(() -> {
            if (getList().size() > 0)
                toObservable().forEach(callback -> callback.onNotification(uuid, eventType, params));
            else {
                BadgeCounter.getInstance().refreshChats();
                Intent intent = new Intent(getContext(), MainActivity.class);

                // A missing or non-numeric "id" parameter leaves id at 0, since parseInt throws
                // NumberFormatException for null too, and that routes handling to the contact
                // branch.
                int id = 0;
                try {
                    id = Integer.parseInt(params.get(
                            "id"));
                } catch (NumberFormatException ignored) {
                }
                Event event = null;
                Contacts contact = null;
                // A positive id is looked up as an Event, otherwise the uuid reduced to a username
                // is looked up as a contact; the branches exclude each other, so at most one of
                // event and contact is non-null, and both stay null when the lookup finds nothing.
                if (id > 0) //è un evento
                    event = Event.getById(id, RealmManager.getDb());
                else //messaggio
                    contact = Contacts.getByUuid(JidHelper.INSTANCE.parseUsername(uuid, false), RealmManager.getDb());

                // Both keys are loaded because event notifications and message notifications have
                // separate switches.
                List<Constants.ConfigUserKey> userListKeys = new ArrayList<>();
                userListKeys.add(Constants.ConfigUserKey.Notification_Message);
                userListKeys.add(Constants.ConfigUserKey.Notification_Event);

                Map<String, String> configs = UserConfigHelper.getConfigs(userListKeys, RealmManager.getDb());
                boolean validNotification;
                // Event notifications need the event setting, an Accepted or Maybe status, and an
                // event group chat not silenced until a future date; every operand checks its own
                // nulls. All other notifications need only the message setting.
                if (event != null) {
                    validNotification = Constants.ConfigUserBoolean.True.toString().equals(configs.get(Constants.ConfigUserKey.Notification_Event.toString())) &
                            (event.getStatus() == Constants.EventUserStatus.Accepted.ordinal() || event.getStatus() == Constants.EventUserStatus.Maybe.ordinal()) &
                            (event.getGroupChat_2() == null || event.getGroupChat_2().getSilentDate() == null || !event.getGroupChat_2().getSilentDate().after(new Date()));
                } else
                    validNotification = Constants.ConfigUserBoolean.True.toString().equals(configs.get(Constants.ConfigUserKey.Notification_Message.toString()));
                if (validNotification) {
                    // The type is NOTIFICATION_MESSAGE in every case, including event updates.
                    Constants.NotificationType notificationType = Constants.NotificationType.NOTIFICATION_MESSAGE;
                    String message = "";
                    // Only "EventUpdate" and "wallpaper" map to a text; any other eventType leaves
                    // the body empty.
                    switch (eventType) {
                        case "EventUpdate":
                            message = getContext().getString(R.string.event_data_modified);
                            break;
                        case "wallpaper": //wallpapers aggiornati
                            message = getContext().getString(R.string.background_modified);
                            break;

                    }
                    // The title is the event subject, else the contact's username, else empty when
                    // neither lookup found anything.
                    String title = "";
                    if (event == null) {
                        if (contact != null)
                            title = contact.getUsername();
                    } else
                        title = event.getSubject();

                    // Because at most one of contact and event is set, at most one of the two ids
                    // is non-null.
                    NotificationHelper.getInstance(getContext()).showNotification(intent, notificationType, contact != null ? contact.getIdString() : null, event != null ? String.valueOf(event.getId()) : null, message, title);

                }
            }
        });
    }

    @Override
    public void onUnreadCount(int count) {
        runLocked(() -> toObservable().forEach(callback -> callback.onUnreadCount(count)));
    }

    @Override
    public void onMessageDeleted(Message2 message) {
        // Deletions, like the other plain handlers, are only forwarded and never notify.
        runLocked(() -> toObservable().forEach(callback -> callback.onMessageDeleted(message)));
    }
}

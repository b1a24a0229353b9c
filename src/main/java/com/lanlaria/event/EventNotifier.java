/*
 * Turns incoming change notices for events and polls into Realm updates and localized status
 * messages in the event's group chat. Each static method resolves a display name for the sender
 * from the chat's members and builds text from string resources. It then hands that text to
 * ChatHelper.createStatusMessage. The two update methods write inside a Realm transaction, notify
 * the AppServices notifier after committing, and add status messages last, so AppServices.init
 * must have run before them.
 */
package com.lanlaria.event;

import android.content.Context;
import android.text.TextUtils;

import com.lanlaria.R;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.common.Constants;
import com.lanlaria.database.RealmManager;
import com.lanlaria.helper.ChatHelper;
import com.lanlaria.helper.JidHelper;
import com.lanlaria.model.ChatMessages;
import com.lanlaria.model.Event;
import com.lanlaria.model.GroupChatUser;
import com.lanlaria.model.Polls;
import com.lanlaria.service.AppServices;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventNotifier {

    /**
     * Writes nothing for a null event or an empty field list. One field picks a dedicated phrase,
     * the two date fields together share the new-dates phrase, and any other mix lists readable
     * labels.
     */
    public static void notifyEventChanged(Event event, String fromJid, String from, List<String> fields, Realm realm, Context context) {

        String mark = "";

        if(event != null) {

            // The first parse gives jidUser, and parsing that again with false gives the uuid used
            // both to find the member and to compare with the local user.
            String jidUser = JidHelper.INSTANCE.parseUsername(fromJid, true);
            String jidAndUuid = JidHelper.INSTANCE.parseUsername( jidUser, false);

            // The name falls back in order to the linked contact's username, then the member's
            // non-empty username, then the from argument unchanged.
            GroupChatUser user = event.getGroupChat_2().getUsers().where().equalTo("uuid", jidAndUuid).findFirst();
            if(user != null) {
                if(user.getContact() != null) {
                    from = user.getContact().getUsername();
                } else {
                    if(user.getUsername() != null && !user.getUsername().isEmpty()) {
                        from = user.getUsername();
                    }
                }
            }

            if( fields.size() > 0) {

                if( fields.size() == 1) {
                    if (fields.contains("description")) {
                        mark = context.getString(R.string.eventodesc, from);
                    }
                    else if (fields.contains("nodate")) {
                        mark = context.getString(R.string.eventodatenonfinite, from);
                    }
                    else if (fields.contains("location")) {
                        mark = context.getString(R.string.eventoloc, from, event.getLocation());
                    }
                    else if (fields.contains("address")) {
                        mark = context.getString(R.string.eventoaddr, from, event.getAddress());
                    }
                    else if (fields.contains("subject")) {
                        mark = context.getString(R.string.eventosubj, from, event.getSubject());
                    }
                    else if (fields.contains("url_picture")) {
                        mark = context.getString(R.string.eventoimg, from);
                    }
                    else if (fields.contains("date_start") || fields.contains("date_end")) {
                        mark = context.getString(R.string.eventonuovedate, from);
                    }
                }
                else if(( fields.size() == 3 && fields.contains("hasDate") || fields.size() == 2) && ( fields.contains("date_start") && fields.contains("date_end"))) {
                    mark = context.getString(R.string.eventonuovedate, from);
                }
                else {

                    // Each known field adds its label, and description, nodate or hasDate add
                    // nothing. For example, [subject, location, description] joins the title and
                    // place labels with a comma.
                    List<String> replaces = new ArrayList<>();

                    for(String r : fields) {
                        switch (r) {
                            case "location": replaces.add(context.getString(R.string.eventoluogo)); break;
                            case "subject": replaces.add(context.getString(R.string.eventotitolo)); break;
                            case "date_start": replaces.add(context.getString(R.string.eventodatainit)); break;
                            case "date_end": replaces.add(context.getString(R.string.eventodateend)); break;
                            case "address": replaces.add(context.getString(R.string.eventoindirizzo)); break;
                            case "url_picture": replaces.add(context.getString(R.string.eventoimmagine)); break;
                        }
                    }

                    // Only this multi-field branch tells the local user apart, and their own
                    // change uses the second-person string with no name.
                    if (!jidAndUuid.equals(AppPreferences.getInstance().getUserUuid())) {
                        mark = context.getString(R.string.ha_aggiornato, from, TextUtils.join(", ", replaces));
                    } else {
                        mark = context.getString(R.string.hai_aggiornato, TextUtils.join(", ", replaces));
                    }
                }

                ChatHelper.createStatusMessage(jidUser, mark, event.getGroupChat_2(), realm);
            }
        }
    }

    /**
     * Stores the event's direct link, rewrites the chat's first message when it is a system
     * message, and then announces the change.
     */
    public static void updateEventLink(String fromJid, String from, Map<String,String> data, Realm realm, Context context) {
        Event event = null;
        ChatMessages message = null;
        // A missing or non-numeric id makes parseInt throw NumberFormatException, which is caught,
        // so event stays null and nothing happens.
        try {
            event = realm.where(Event.class).equalTo("id", Integer.parseInt(data.get("id"))).findFirst();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if(event != null) {
            realm.beginTransaction();
            event.setDirectlink(data.get("directlink"));
            if(event.getGroupChat_2().getMessages().size() > 0) {
                // the first system message of the chat carries the event link
                message = event.getGroupChat_2().getMessages().get(0);
                // Message types are stored as the MessageType ordinal written as a string, so
                // System is matched by that text.
                if(message.getMessageType().equals(String.valueOf(Constants.MessageType.System.ordinal()))) {
                    message.setMessage(context.getString(R.string.event_link, "https://event.example/" + event.getDirectlink()));
                    AppServices.getInstance().getNotifier().onMessageRemoved(RealmManager.getDb().copyFromRealm(message));
                }
            }
            realm.commitTransaction();

            AppServices.getInstance().getNotifier().onNotification(fromJid, from, data);

            // The uuid here comes from a single parse of fromJid, and the status message below is
            // attributed to fromJid itself.
            String jidAndUuid = JidHelper.INSTANCE.parseUsername(fromJid, false);

            GroupChatUser user = event.getGroupChat_2().getUsers().where().equalTo("uuid", jidAndUuid).findFirst();

            if(user != null) {
                if(user.getContact() != null) {
                    from = user.getContact().getUsername();
                } else {
                    if(user.getUsername() != null && !user.getUsername().isEmpty()) {
                        from = user.getUsername();
                    }
                }
            }

            String mark;

            if (!jidAndUuid.equals(AppPreferences.getInstance().getUserUuid())) {
                mark = context.getString(R.string.ha_aggiornato, from, context.getString(R.string.event_link_field));
            } else {
                mark = context.getString(R.string.hai_aggiornato, context.getString(R.string.event_link_field));
            }

            ChatHelper.createStatusMessage(fromJid, mark, event.getGroupChat_2(), realm);
        }
    }

    /**
     * Applies a poll's new closed and public flags and posts one status message per flag
     * transition. data must hold a numeric idevent plus isclosed and ispublic, otherwise parsing
     * or equals throws.
     */
    public static void updatePoll(String fromJid, String from, Map<String,String> data, Realm realm, Context context) {

        int eventId = Integer.parseInt( data.get("idevent") );
        Event event = Event.getById(eventId, realm);

        String uuid = data.get("id");
        Polls poll = Polls.getById(uuid, realm);

        if(event != null && poll != null) {

            // Only the exact text 1 counts as true, so any other value, such as 0 or true, is
            // false.
            boolean closed = data.get("isclosed").equals("1");
            boolean publi = data.get("ispublic").equals("1");

            String mark1 = "";
            String mark2 = "";

            realm.beginTransaction();

            // Text is built before the setters so incoming flags are compared with stored ones.
            // For example, stored public with ispublic 0 gives poll_private, while reopening a
            // closed poll adds no text.
            if(closed && !poll.isClosed()) {
                mark1 = context.getString( R.string.poll_closed, poll.getQuestion());
            }

            if(publi && !poll.isPublic()) {
                mark2 = context.getString( R.string.poll_public, poll.getQuestion());
            } else {
                if(!publi && poll.isPublic()) {
                    mark2 = context.getString( R.string.poll_private, poll.getQuestion());
                }
            }

            poll.setPublic(publi);
            poll.setClosed(closed);

            realm.commitTransaction();

            AppServices.getInstance().getNotifier().onNotification(fromJid, from, data);

            if(!mark1.isEmpty()) {
                ChatHelper.createStatusMessage(fromJid, mark1, event.getGroupChat_2(), realm);
            }

            if(!mark2.isEmpty()) {
                ChatHelper.createStatusMessage(fromJid, mark2, event.getGroupChat_2(), realm);
            }

            // The refresh service gets a detached copy, and only when some text was produced, so
            // repeating unchanged flags triggers no refresh.
            if(!mark1.isEmpty() || !mark2.isEmpty()) {
                AppServices.getInstance().getRefreshService().refreshPoll(realm.copyFromRealm(poll));
            }
        }
    }
}

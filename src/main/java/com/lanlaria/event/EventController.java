/*
 * Keeps a local Realm copy of events, their group chats and their member lists in step with the
 * event server and with status updates that arrive through chat. Each public queue method packs
 * its arguments into a Message for backgroundHandler, and EventHandler hands every what code to
 * one private worker. All workers use the realm that message 100 opens on that same thread, and
 * the constructor queues message 100 before any other. Network replies that write data are posted
 * back to backgroundHandler first, and most results reach callers through mainHandler. Creating,
 * fetching and changing status form a chain: createEventFromMap stores an event and calls
 * requestEventFromServer, and its FetchEventCallback fills in members, polls and the event-link
 * message.
 */
package com.lanlaria.event;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.lanlaria.R;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.api.FrindEndpoints;
import com.lanlaria.base.api.models.FrindResponse;
import com.lanlaria.base.common.Constants;
import com.lanlaria.base.dialogs.AppResources;
import com.lanlaria.base.model.GroupChat;
import com.lanlaria.base.model.GroupChatUser2;
import com.lanlaria.callback.RestErrorListener;
import com.lanlaria.database.RealmManager;
import com.lanlaria.helper.CalendarHelper;
import com.lanlaria.helper.ChatHelper;
import com.lanlaria.helper.DateHelper;
import com.lanlaria.helper.JidHelper;
import com.lanlaria.helper.StringUtils;
import com.lanlaria.helper.UserConfigHelper;
import com.lanlaria.model.ChatLists;
import com.lanlaria.model.Contacts;
import com.lanlaria.model.Event;
import com.lanlaria.model.GroupChatUser;
import com.lanlaria.network.NetworkManager;
import com.lanlaria.ping.LocationCallback;
import com.lanlaria.ping.LocationHelper;
import com.lanlaria.ping.PingServiceController;
import com.lanlaria.service.AppServices;
import com.lanlaria.xmpp.XMPPServiceClient;
import com.lanlaria.xmpp.extensions.GroupChatUserExtension;

import io.reactivex.Observable;
import io.realm.Realm;
import io.realm.RealmResults;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * EventController manages the Event logic: it stores events received from the server together with their group chats,
 * users and status changes. All database work runs on a dedicated handler thread.
 */
public class EventController {

    /**
     * Single shared instance, created lazily by getInstance. It holds only the application
     * context, so the static reference does not keep an Activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static EventController instance;

    /**
     * Bound to the looper of the private HandlerThread. Every database worker runs here, and the
     * looper handles messages one at a time in the order they were sent, so workers never overlap.
     */
    private final Handler backgroundHandler;
    /**
     * Posts callback calls to the UI thread so callers can update views from them.
     */
    private final Handler mainHandler;
    private Context context;
    /**
     * Opened by initRealm on the background thread. A Realm instance can only be used on the
     * thread that opened it, so this field and every managed object read through it may only be
     * touched by code running on backgroundHandler.
     */
    private Realm realm;

    private EventController(Context context) {
        this.context = context.getApplicationContext();

        // The thread is started before getLooper is called, because a HandlerThread only has a
        // looper once it runs.
        HandlerThread thread = new HandlerThread("EventController");
        thread.start();

        this.backgroundHandler = new EventHandler(thread.getLooper());
        // Message 100 is queued before the constructor returns, so no public method can queue work
        // ahead of it. Because messages are handled first in, first out, initRealm always runs
        // before any other worker and realm is set when they read it.
        this.backgroundHandler.sendMessage(backgroundHandler.obtainMessage(100));
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Creates the singleton on the first call. Later calls ignore the context they pass and return
     * the existing instance.
     */
    public static EventController getInstance(Context context) {
        if (instance == null) {
            instance = new EventController(context);
        }

        return instance;
    }

    /**
     * Runs once, on the background thread, through message 100. It first initializes the manager
     * and then opens the realm file that every later worker reads and writes.
     */
    private void initRealm() {
        RealmManager.getInstance().initAndGetRealm(context, false);
        realm = RealmManager.openRealmFile(context);
    }

    /**
     * Queues the creation of an event from the received data.
     * @param params    Event data (HashMap<String, String>).
     * @param callback  Results callback.
     * @param params1   Chat message.
     */
    public void queueCreateEvent(final HashMap<String, String> params, EventResultCallback callback, HashMap<String, String> params1) {
        // what 102 is handled by createEventFromMap with sync true. The callback travels in obj,
        // and both maps travel in the Bundle as Serializable HashMaps, so they reach the worker as
        // deserialized copies.
        Message msg = this.backgroundHandler.obtainMessage(102);
        msg.obj = callback;

        Bundle args = new Bundle();
        args.putSerializable("EVENT_DATA", params);
        args.putSerializable("MESSAGE_CONTENT", params1);
        msg.setData(args);

        this.backgroundHandler.sendMessage(msg);
    }

    /**
     * Stores the event described by the given data if the user may join it, then fetches it from the server.
     */
    private Event createEventFromMap(final Map<String, String> params, final Map<String, String> params1, final boolean sync, final EventResultCallback callback) {
        // Returns null when the proximity check rejects the event or waits for a location.
        // Otherwise it returns the unmanaged Event built here, whether or not it was stored. A
        // missing or non-numeric id makes parseInt throw out of the method before anything is
        // written.
        final Event event = new Event();
        event.setId(Integer.parseInt(params.get("id")));
        event.setUrl_picture(StringUtils.nullToEmpty(params.get("url_picture")));

        // immediate_range stays 0 when it is absent or not an integer, and 0 skips the whole
        // proximity check below.
        int immediate = 0;
        try {
            immediate = Integer.parseInt(params.get("immediate_range"));
        } catch (NumberFormatException ignored) {

        }

        // Proximity check: the event is only accepted when the device is within immediate_range of
        // the given coordinates, measured with Location.distanceTo in meters. Example: a range of
        // 500 and a stored position 620 m away return null, and nothing is stored.
        if (immediate > 0) {
            Location loc = null;
            try {
                // Float.parseFloat throws NullPointerException for a missing key and
                // NumberFormatException for bad text. Either one leaves loc null, which skips the
                // range test and lets the event be stored whatever the distance.
                float lat = Float.parseFloat(params.get("user_latitude"));
                float lon = Float.parseFloat(params.get("user_longitude"));

                loc = new Location("");
                loc.setLatitude(lat);
                loc.setLongitude(lon);
            } catch (NumberFormatException | NullPointerException ignored) {

            }
            if (loc != null) {
                // With location services off the event is dropped at once. No listener is
                // registered and the callback is never called.
                if (!LocationHelper.isLocationAvailable(context)) {
                    return null;
                }

                // last known position ok?
                if (AppPreferences.getInstance().getLocation() != null && System.currentTimeMillis() - AppPreferences.getInstance().getLocation().getTime() < 1000 * 60 * 3) {
                    if (AppPreferences.getInstance().getLocation().distanceTo(loc) > immediate) {
                        return null;
                    }
                } else {
                    // Without a fresh position, a one-shot listener is registered and a location
                    // ping is triggered. The event is not stored now. The listener calls this
                    // method again once a location arrives, which repeats the range check.
                    AppServices.getInstance().getPingClient().addLocationListener(new NearbyLocationListener(params, params1, sync, callback, context));
                    PingServiceController.getInstance(context).runPendingTasks();
                    return null;
                }
            }
        }

        // Dates are parsed only when both strings are non-empty. If either one fails to parse,
        // both stay unset and hasDate is set to false.
        String strDate1 = params.get("date_start");
        String strDate2 = params.get("date_end");
        if (!strDate1.isEmpty() && !strDate2.isEmpty()) {
            Date dtStart = null, dtEnd = null;
            try {
                dtStart = DateHelper.parseApiDateTime(params.get("date_start"));
                dtEnd = DateHelper.parseApiDateTime(params.get("date_end"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (dtStart != null && dtEnd != null) {
                event.setStart_date(dtStart);
                event.setEnd_date(dtEnd);
                event.setHasDate(true);
            } else {
                event.setHasDate(false);
            }
        }

        // Whatever the parsing above decided, hasDate ends up true only when the hasDate entry is
        // "1". A map with valid dates but no such entry therefore keeps its start and end dates
        // with hasDate false.
        event.setHasDate("1".equals(params.get("hasDate")));

        /** hai creato tu l'evento? */
        if (StringUtils.nullToEmpty(params.get("owner_id")).equals(AppPreferences.getInstance().getUserUuid())) {
            event.setCreatedByMe(true);
            event.setAdminByMe(true);
            event.setStatus(Constants.EventUserStatus.Accepted.ordinal());
        } else {
            event.setStatus(Constants.EventUserStatus.Invited.ordinal());
        }

        /** Anagrafica dell'evento */
        event.setSubject(StringUtils.nullToEmpty(params.get("subject")));
        event.setLocation(StringUtils.nullToEmpty(params.get("location")));
        event.setLocation_lat(StringUtils.nullToEmpty(params.get("latitude")));
        event.setLocation_lon(StringUtils.nullToEmpty(params.get("longitude")));
        event.setDesc(StringUtils.nullToEmpty(params.get("description")));
        event.setAddress(StringUtils.nullToEmpty(params.get("address")));
        event.setUpdated(Constants.EventUpdateStatus.NotUpdated.ordinal());

        // Both key spellings are accepted and isPublic is checked first. A map with only ispublic
        // "1" makes the event public, while isPublic "0" wins over ispublic "1". With neither key,
        // the default "0" keeps it private.
        String ispublic = "0";
        if (null != params.get("isPublic")) ispublic = params.get("isPublic");
        else if (null != params.get("ispublic")) ispublic = params.get("ispublic");
        event.setPublic("1".equals(ispublic));
        event.setAllcanwrite("1".equals(params.get("allcanwrite")));
        event.setUpdatedAt(new Date());

        // The calendar row is inserted before the permission check. The id it returns is kept as a
        // string in systemID so that later updates and deletes can find the row.
        if (event.isHasDate()) {
            event.setSystemID(String.valueOf(CalendarHelper.insertEvent(event, realm, context.getContentResolver())));
        }

        /** Logica invito contatti esterni */
        boolean allowed = true;
        // Only public events that the local user does not administer are filtered, using the
        // Event_Allowed_From setting. Unset or All lets the event in, Contacts lets it in only
        // when the sender is a stored contact, and any other value refuses it. Private events and
        // the user's own events always pass.
        if (event.isPublic() && !event.isAdminByMe()) {
            /** controllo se l'utente che ha invitato ha i permessi x poter essere invitato a partecipare all'evento */
            Contacts contact = null;
            List<Constants.ConfigUserKey> keys = new ArrayList<>();
            keys.add(Constants.ConfigUserKey.Event_Allowed_From);
            String value = (String) UserConfigHelper.getConfigs(keys, realm).get(Constants.ConfigUserKey.Event_Allowed_From.toString());
            if (value == null || value.equals(Constants.ConfigUserFilter.All.toString())) {
                allowed = true;
            } else if (value.equals(Constants.ConfigUserFilter.Contacts.toString())) {
                String from = params1.get("sender");
                if (from != null) {
                    // The value parseUsername returns for the sender is matched against
                    // Contacts.uuid. A null sender leaves contact null, so the event is refused.
                    String username = JidHelper.INSTANCE.parseUsername(params1.get("sender"), false);
                    contact = realm.where(Contacts.class).equalTo("uuid", username).findFirst();
                }
                allowed = (contact != null);
            } else {
                allowed = false;
            }
        }

        if (allowed) {
            // One transaction stores the event and creates its chat list, linking the two both
            // ways. After createChatList has filled the chat list's name from params1, the name is
            // replaced with the event description.
            realm.beginTransaction();
            final Event newEvent = realm.copyToRealmOrUpdate(event);
            ChatLists chatList = createChatList(params1);
            chatList.setEvent(newEvent);
            newEvent.setGroupChat(chatList);
            chatList.setEventChat(true);
            chatList.setUsername(newEvent.getDesc());
            realm.commitTransaction();

            // The fetch starts after the commit, so FetchEventCallback gets the managed newEvent
            // with its chat list already set. The caller's callback is only reached through this
            // fetch, so a refused or deferred event never calls it.
            requestEventFromServer(newEvent, sync, callback);
        }

        // Returns the unmanaged object, not newEvent. Changes made later through the realm copy do
        // not show up in it.
        return event;
    }

    /**
     * Refreshes the event with a full sync.
     * @param eventId
     * @param callback
     */
    public void refreshEvent(int eventId, EventResultCallback callback) {
        // Same as queueFetchEvent with sync true. In FetchEventCallback, sync true wipes the chat
        // messages and rebuilds them.
        queueFetchEvent(eventId, true, callback);
    }

    /**
     * Queues a request to fetch the event data.
     * @param id
     * @param sync
     * @param callback
     */
    public void queueFetchEvent(int id, boolean sync, EventResultCallback callback) {
        Message msg = this.backgroundHandler.obtainMessage(103);
        msg.arg1 = id;
        // arg2 carries the boolean as 1 or 0, and the handler treats only 1 as true.
        msg.arg2 = sync ? 1 : 0;
        msg.obj = callback;

        this.backgroundHandler.sendMessage(msg);
    }

    /**
     * Request the event data from server.
     * @param eventId
     * @param sync
     * @param callback
     */
    void fetchEvent(int eventId, boolean sync, EventResultCallback callback) {
        // If no event is stored under this id, requestEventFromServer gets null. It then sends
        // nothing and never calls the callback.
        Event event = Event.getById(eventId, realm);
        requestEventFromServer(event, sync, callback);
    }

    /**
     * Marks the event IsSyncing in its own transaction before the request, so the state can be
     * seen while waiting. FetchEventCallback sets it back to NotUpdated on an error or a failed
     * reply, and to Updated after a successful fetch without full sync.
     */
    private void requestEventFromServer(final Event event, final boolean sync, EventResultCallback callback) {
        if (event != null) {
            Map<String, String> postData = new HashMap<>();
            postData.put("event", String.valueOf(event.getId()));
            postData.put("utcdate", "true");

            realm.executeTransaction(realmObj -> {
                event.setUpdated(Constants.EventUpdateStatus.IsSyncing.ordinal());
            });
            AppServices.getInstance().getSyncService().onHide();

            // Send the network request ...
            NetworkManager.getInstance().request("https://api.app.example/public/api/event/get", 1, postData, true, new FetchEventCallback(event, sync, callback));
        }
    }

    public void queueUserDetailsUpdate(int eventId, String uuid, HashMap<String, String> values) {
        // what 111 carries the event id in arg1 and the uuid and details map in the Bundle. They
        // end up in updateUserDetails on the background thread.
        Message msg = this.backgroundHandler.obtainMessage(111);
        msg.arg1 = eventId;
        Bundle bundle = new Bundle();
        bundle.putString("UUID", uuid);
        bundle.putSerializable("DETAILS", values);
        msg.setData(bundle);

        this.backgroundHandler.sendMessage(msg);
    }

    /**
     * Aggiorna il campo Stato per ogni utente invitato e riporta il messaggio all'interno del gruppo.
     * @param eventId
     * @param id
     * @param msg
     */
    void updateUserDetails(int eventId, String id, HashMap<String, String> msg) {
        // Only members already in the event's chat list are updated. An unknown event or an
        // unknown member id is ignored with no error.
        Event event = Event.getById(eventId, realm);
        if (event != null) {
            GroupChatUser user = event.getGroupChat_2().getUsers().where()
                    .equalTo("uuid", id)
                    .findFirst();
            if (user != null) {
                applyUserDetails(event, user, msg);
            }
        }
    }

    /**
     * Writes the member's name, image, phone numbers and status from msg. When the status changed
     * and the member may post, it also adds a status line to the chat. Every write here shares the
     * single transaction opened below and committed at the end.
     */
    private void applyUserDetails(Event event, GroupChatUser user, HashMap<String, String> msg) {
        boolean skip = false;
        String message = "";
        Constants.EventUserAction eventUserAction = null;
        String uuid = msg.get("uuid");

        if (event != null) {
            // Name fallback order: the linked contact, then a contact found by the uuid in msg,
            // then the stored username, then the name in msg, then phone_number, and finally the
            // placeholder string.
            String username = "Sconosciuto";

            Contacts contact = user.getContact();
            if (contact == null) {
                contact = realm.where(Contacts.class).equalTo("uuid", uuid).findFirst();
            }
            if (contact != null) {
                username = contact.getUsername();
            } else if (user.getUsername() != null && !user.getUsername().isEmpty()) {
                username = user.getUsername();
            } else if (msg.get("name") != null && !msg.get("name").isEmpty()) {
                username = msg.get("name");
            } else if (msg.get("phone_number") != null && !msg.get("phone_number").isEmpty()) {
                username = msg.get("phone_number");
            }


            // The transaction opens before valueOf, so the status switch writes inside it. The
            // exception from valueOf is caught, so the commit at the end is still reached.
            realm.beginTransaction();
            user.setUsername(username);
            user.setImageUrl(msg.get("url"));
            user.setPhoneNumbers(msg.get("phone_number"));

            try {
                // A missing or unknown state makes valueOf throw. The throw is caught,
                // eventUserAction stays null and skip is set, so no chat line is written.
                eventUserAction = Constants.EventUserAction.valueOf(msg.get("state"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (eventUserAction != null) {
                switch (eventUserAction) {
                    case Join:
                        // Each case sets skip when the member already has the target status, so a
                        // repeated notification adds no duplicate chat line. The message text is
                        // built either way.
                        skip = user.getStatus() == Constants.EventUserStatus.Accepted.ordinal();
                        if (!skip) {
                            user.setStatus(Constants.EventUserStatus.Accepted.ordinal());
                        }
                        message = this.context.getString(R.string.will_partecipate, user.getUsername());
                        break;

                    case Maybe:
                        skip = user.getStatus() == Constants.EventUserStatus.Maybe.ordinal();
                        if (!skip) {
                            user.setStatus(Constants.EventUserStatus.Maybe.ordinal());
                        }
                        message = this.context.getString(R.string.might_partecipate, user.getUsername());
                        break;

                    case Leave:
                        skip = user.getStatus() == Constants.EventUserStatus.Declined.ordinal();
                        if (!skip) {
                            // An admin who leaves loses the admin flag unless closeEvent is "1".
                            // Keeping the flag in that case is what lets the check below treat the
                            // leave as closing the event.
                            if (user.isAdmin() && !"1".equals(msg.get("closeEvent"))) {
                                user.setIsAdmin(false);
                            }
                            user.setStatus(Constants.EventUserStatus.Declined.ordinal());
                        }
                        message = this.context.getString(R.string.wont_partecipate, user.getUsername());
                        break;

                    default:
                        break;
                }
            } else {
                skip = true;
            }

            // No chat line is written when all of these hold: the event is public, not everyone
            // may write, the local user does not administer it, and the member is neither an admin
            // nor a linked contact.
            boolean isAllowed = true;
            if (event.isPublic() && !event.isAllcanwrite() && !event.isAdminByMe() && !user.isAdmin() && user.getContact() == null) {
                isAllowed = false;
            }

            if (!skip && isAllowed) {
                // Se l'ha chiuso
                if (user.isAdmin() && "1".equals(msg.get("closeEvent"))) {
                    // Example: an admin with state Leave and closeEvent "1" keeps isAdmin. The
                    // event is then marked closed, and the cancel message replaces the leave
                    // message.
                    event.setClosed(true);
                    message = this.context.getString(R.string.has_canceled_event, username);
                    ChatHelper
                            .createStatusMessage(msg.get("uuid") + "@node0.app.example", message, event.getGroupChat_2(), realm);
                    // copyFromRealm hands over a detached copy, so the receiver can keep it after
                    // this transaction ends and use it on other threads.
                    AppServices.getInstance().getSyncService().onContactBlocked(realm.copyFromRealm(event));
                } else {
                    ChatHelper
                            .createStatusMessage(msg.get("uuid") + "@node0.app.example", message, event.getGroupChat_2(), realm);
                    AppServices.getInstance().getSyncService().onContactRemoved(realm.copyFromRealm(user));
                }
            }
            realm.commitTransaction();
        }
    }

    /**
     * Gets true only when the server reports success, and is always called on the main thread.
     */
    public interface InviteCallback {
        void onDone(boolean ok);
    }

    public void queueInviteUsers(final List<String> users, final int eventId, final InviteCallback callback) {
        // what 113 carries the event id in arg1 and the callback in obj. Parcels wraps the uuid
        // list so it fits in the Bundle, and the handler unwraps it before calling inviteUsers.
        Message msg = this.backgroundHandler.obtainMessage(113);
        msg.arg1 = eventId;
        msg.obj = callback;

        Bundle bundle = new Bundle();
        bundle.putParcelable("USERS", Parcels.wrap(users));
        msg.setData(bundle);

        this.backgroundHandler.sendMessage(msg);
    }

    void inviteUsers(final List<String> users, final int eventId, final InviteCallback callback) {
        // An unknown event id is ignored, and the callback is never called.
        Event event = Event.getById(eventId, realm);
        if (event != null) {
            sendInvites(users, event, callback);
        }
    }

    /**
     * Sends the comma-joined user list in one request. An empty list sends nothing and leaves the
     * callback uncalled. The reply is moved to backgroundHandler before the managed event is
     * touched.
     */
    private void sendInvites(final List<String> users, Event event, InviteCallback callback) {
        if (users.size() > 0) {
            Map<String, String> postData = new HashMap<>();
            postData.put("event", String.valueOf(event.getId()));
            postData.put("contacts", TextUtils.join(",", users));
            postData.put("writetonode", "true");

            NetworkManager.getInstance().request("https://api.app.example/public/api/event/invite", 1, postData, true, new RestErrorListener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    backgroundHandler.post(() -> {
                        try {
                            if (response.getBoolean("success")) {
                                final JSONObject data = response.getJSONObject("data");
                                // users_finded_to_ping_uuid is split on commas. Each uuid that is
                                // not the local user and not yet a member gets a new member row
                                // with a random id. Example: "a,b,me" with a already present adds
                                // only b.
                                if (data.getInt("users_finded") > 0) {
                                    List<String> items = Arrays.asList(data.getString("users_finded_to_ping_uuid").split(","));
                                    for (String uuid : items) {
                                        if (!uuid.equals(AppPreferences.getInstance().getUserUuid())) {
                                            GroupChatUser groupChatUser = event.getGroupChat_2().getUsers().where()
                                                    .equalTo("uuid", uuid)
                                                    .findFirst();
                                            if (groupChatUser == null) {
                                                GroupChatUser user = new GroupChatUser();
                                                user.setId(UUID.randomUUID().toString());
                                                user.setUuid(uuid);
                                                insertUser(user, event);
                                            }
                                        }
                                    }
                                }
                                // Reports success even when users_finded is 0. Only a success of
                                // false or malformed JSON gives false.
                                mainHandler.post(() -> callback.onDone(true));
                            } else {
                                mainHandler.post(() -> callback.onDone(false));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mainHandler.post(() -> callback.onDone(false));
                        }
                    });
                }
            });
        }
    }

    public void queueAddUser(final GroupChatUser user, final int eventId) {
        // what 107 carries the GroupChatUser in obj, which passes the object itself rather than a
        // parceled copy.
        Message msg = this.backgroundHandler.obtainMessage(107);
        msg.arg1 = eventId;
        msg.obj = user;

        this.backgroundHandler.sendMessage(msg);
    }

    void addUser(final GroupChatUser user, final int eventId) {
        // A null user or an unknown event is ignored.
        Event event = Event.getById(eventId, realm);
        if (user != null && event != null) {
            insertUser(user, event);
        }
    }

    /**
     * Stores the member. When a contact with the same uuid exists, its id string, name, phone
     * numbers and picture are copied over and the contact is linked. A random color is assigned
     * every time, including when copyToRealmOrUpdate updates an existing row.
     */
    private GroupChatUser insertUser(final GroupChatUser user, Event event) {
        realm.beginTransaction();
        final Contacts contact = Contacts.getByUuid(user.getUuid(), realm);
        final GroupChatUser newUser = realm.copyToRealmOrUpdate(user);
        if (contact != null) {
            newUser.setIdString(contact.getIdString());
            newUser.setUsername(contact.getUsername());
            newUser.setPhoneNumbers(contact.getPhoneNumbers());
            newUser.setImageUrl(contact.getImageUrl());
            newUser.setContact(contact);
        }
        newUser.setColor(AppResources.getRandomColor(this.context));
        newUser.setGroupChat(event.getGroupChat_2());
        // The chat's users list is what getGroupChat_2().getUsers() queries elsewhere read.
        // Setting only groupChat would leave the member out of those queries.
        event.getGroupChat_2().getUsers().add(newUser);
        realm.commitTransaction();

        return newUser;
    }

    public void queueAddExtensionUsers(int eventId, List<GroupChatUserExtension> users, String from) {
        // what 108 carries the extension list in obj and the sender jid in the Bundle.
        Message msg = this.backgroundHandler.obtainMessage(108);
        msg.arg1 = eventId;
        msg.obj = users;
        Bundle bundle = new Bundle();
        bundle.putString("SENDER", from);
        msg.setData(bundle);

        this.backgroundHandler.sendMessage(msg);
    }

    /**
     * Adds members announced through chat extensions, skipping the local user and anyone already
     * in this event. It then writes one announcement line and notifies the sync service. Returns
     * true only when at least one member was added.
     */
    private boolean addExtensionUsers(int eventId, List<GroupChatUserExtension> users, String from) {
        if (users.size() > 0) {
            Event event = realm.where(Event.class).equalTo("id", eventId).findFirst();
            if (event != null) {
                List<GroupChatUser2> invited = new ArrayList<>();
                realm.beginTransaction();
                boolean isContact = false;
                for (GroupChatUserExtension userExtension : users) {
                    final String uuid = userExtension.getAttributes().get("uuid");
                    if (!uuid.equals(AppPreferences.getInstance().getUserUuid())) {
                        // The duplicate check is limited to this event through the
                        // groupChat.event.id link, so the same uuid can be a member of several
                        // events.
                        GroupChatUser user = realm.where(GroupChatUser.class)
                                .equalTo("groupChat.event.id", event.getId())
                                .equalTo("uuid", uuid)
                                .findFirst();
                        if (user == null) {
                            Contacts contact = realm.where(Contacts.class)
                                    .equalTo("uuid", uuid)
                                    .findFirst();
                            // isContact becomes true if any new member is a stored contact. It
                            // decides below whether a public event the user does not administer
                            // announces the invitations.
                            isContact |= (contact != null);

                            user = realm.createObject(GroupChatUser.class, UUID.randomUUID().toString());
                            user.setIdString(userExtension.getAttributes().get("idString"));
                            user.setUuid(uuid);
                            user.setGroupChat(event.getGroupChat_2());
                            // Attributes are read as strings. status is parsed as an integer, and
                            // isAdmin is true only for "1".
                            user.setStatus(Integer.parseInt(userExtension.getAttributes().get("status")));
                            user.setIsAdmin(userExtension.getAttributes().get("isAdmin").equals("1"));
                            user.setUsername(userExtension.getAttributes().get("username"));
                            user.setImageUrl(userExtension.getAttributes().get("imageUrl"));
                            user.setPhoneNumbers(userExtension.getAttributes().get("phoneNumbers"));
                            user.setContact(contact);
                            user.setColor(AppResources.getRandomColor(this.context));
                            user.setGroupChat(event.getGroupChat_2());
                            event.getGroupChat_2().getUsers().add(user);
                            // Detached copies are collected because they are read after the
                            // commit, both for the announcement text and for the sync service.
                            invited.add(realm.copyFromRealm(user));
                        }
                    }
                }
                realm.commitTransaction();

                String msg = "";
                if (invited.size() > 0) {
                    // in a public event I don't administer, only invitations of my contacts are announced
                    if (!event.isPublic() || event.isAdminByMe() || isContact) {
                        // announce the invited users in this event
                        if (invited.size() > 1) {
                            // Example: three new members give the plural string with 3. A single
                            // member gives its username, or its phone numbers when the username is
                            // empty.
                            msg = this.context.getString(R.string.contacts_invited, invited.size());
                        } else {
                            GroupChatUser2 groupChatUser2 = invited.get(0);
                            String contact = groupChatUser2.getUsername().isEmpty() ? groupChatUser2.getPhoneNumbers() : groupChatUser2.getUsername();
                            msg = this.context.getString(R.string.contact_invited, contact);
                        }
                    }

                    if (!msg.isEmpty()) {
                        ChatHelper.createStatusMessage(from, msg, event.getGroupChat_2(), realm);
                    }

                    // The sync service is told whenever someone was added, even when the
                    // announcement was suppressed.
                    AppServices.getInstance().getSyncService().onMembersLoaded(from, (List) invited);

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Flows report through one method or the other. For example, a status change that forces a
     * refetch ends in onCompleteEvent from FetchEventCallback, not in onComplete.
     */
    public interface EventResultCallback {

        void onComplete(boolean ok);

        void onCompleteEvent(boolean ok, Event model);
    }

    public void queueStatusUpdate(int eventId, Constants.EventUserStatus selected, boolean directly, final EventResultCallback callback) {
        // what 105 sends the status as its ordinal and the close flag as CLOSE. The handler
        // rebuilds the enum with fromIndex.
        Message msg = this.backgroundHandler.obtainMessage(105);
        msg.arg1 = eventId;
        msg.obj = callback;

        Bundle data = new Bundle();
        data.putInt("STATE", selected.ordinal());
        data.putBoolean("CLOSE", directly);
        msg.setData(data);

        this.backgroundHandler.sendMessage(msg);
    }

    void sendStatusUpdateById(int eventId, Constants.EventUserStatus state, boolean directly, final EventResultCallback callback) {
        // An unknown id is ignored, and the callback is not called.
        Event event = Event.getById(eventId, realm);
        if (event != null) {
            sendStatusUpdate(event, state, directly, callback);
        }
    }

    /**
     * Posts the new status to the server. If the reply succeeds, the status is applied locally
     * through applyLocalStatus on the background thread.
     */
    private void sendStatusUpdate(Event event, Constants.EventUserStatus state, boolean directly, final EventResultCallback callback) {
        Map<String, String> postData = new HashMap<>();

        postData.put("event", String.valueOf(event.getId()));
        postData.put("status", String.valueOf(state.ordinal()));
        postData.put("closeevent", (directly ? "1" : "0"));
        postData.put("directlink", event.getDirectlink());
        postData.put("writetoqueue", "true");

        // The status can only change while the event is open and, if it has a date, not yet ended
        if (event.isClosed() || (event.isHasDate() && (new Date()).after(event.getEnd_date()))) {
            // This rejection calls the callback directly on the current thread instead of through
            // mainHandler.
            callback.onComplete(false);
        } else {
            NetworkManager.getInstance().request("https://api.app.example/public/api/event/updatestatus", 1, postData, true, new RestErrorListener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    backgroundHandler.post(() -> {
                        try {
                            if (response.getBoolean("success")) {
                                applyLocalStatus(event, state, directly, callback);
                            } else {
                                Log.d("Event change state", response.toString());
                                JSONObject error = response.getJSONObject("error");
                                // A failed reply counts as success only when the request was
                                // Declined and the error code is 1003. Every other failure reports
                                // false.
                                final boolean decline = error.getInt("code") == 1003;
                                mainHandler.post(() -> callback.onComplete(decline && state == Constants.EventUserStatus.Declined));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mainHandler.post(() -> callback.onComplete(false));
                        }
                    });
                }
            });
        }
    }

    public interface SearchCallback {
        /**
         * ok is true, with the full response, when the server reports success. Otherwise ok is
         * false and the response is null.
         */
        void onSearchResult(boolean ok, JSONObject response);
    }

    public void queueDeleteEvent(int eventId, final EventResultCallback callback) {
        // what 106 carries the event id in arg1 and the callback in obj.
        Message msg = this.backgroundHandler.obtainMessage(106);
        msg.arg1 = eventId;
        msg.obj = callback;

        this.backgroundHandler.sendMessage(msg);
    }

    void deleteEventById(int eventId, final EventResultCallback callback) {
        Event event = Event.getById(eventId, realm);
        if (event != null) {
            deleteEvent(event, callback);
        }
    }

    /**
     * The calendar entry is removed only when a systemID was stored. The chat list and then the
     * event row are deleted in the same transaction, before the callback and the sync service are
     * told.
     */
    private void deleteEvent(Event event, final EventResultCallback callback) {
        realm.beginTransaction();

        // Rimuovo l'evento dal calendario
        if (event.getSystemID() != null && !event.getSystemID().isEmpty()) {
            CalendarHelper.deleteEvent(event.getSystemID(), realm, context.getContentResolver());
        }

        // Rimuovo la chatlist corrispondente
        if (event.getGroupChat_2() != null) {
            ChatHelper.deleteChatList(event.getGroupChat_2());
        }

        // Cancello l'evento dal DB
        event.deleteFromRealm();
        realm.commitTransaction();

        // callback may be null here. When it is, the delete still happens without any report.
        if (callback != null) {
            mainHandler.post(() -> callback.onComplete(true));
        }

        AppServices.getInstance().getSyncService().onDismiss();
    }

    /**
     * Evidenzierà a fine di questa funzione quali campi sono stati modificati in una lista di stringhe.
     *
     * @param event      Event model
     * @param hashMap    Event data (HashMap)
     * @return the names of the changed fields
     */
    private List<String> applyEventChanges(Event event, Map<String, String> hashMap) {
        // Compares each field of the stored event with the incoming map, inside one transaction,
        // and returns the names of the fields that changed, in a fixed order. Empty url_picture,
        // subject and description values are ignored. Empty location, coordinate and address
        // values do replace the stored ones.
        List<String> updates = new ArrayList<>();

        realm.beginTransaction();

        // url_picture
        String url_picture = event.getUrl_picture();
        String url_picture2 = hashMap.get("url_picture");
        if (url_picture2 != null && !url_picture2.isEmpty() && !url_picture2.equals(url_picture)) {
            event.setUrl_picture(url_picture2);
            updates.add("url_picture");
        }

        // hasDate
        boolean hasDate = event.isHasDate();
        // A date counts as present only when the flag is "1" and both date strings are non-empty.
        // A change adds "hasDate" when dates appear and "nodate" when they disappear.
        boolean newHasDate = hashMap.get("hasDate").equals("1") && !hashMap.get("date_start").isEmpty() && !hashMap.get("date_end").isEmpty();
        if (hasDate != newHasDate) {
            event.setHasDate(newHasDate);
            if (newHasDate) {
                updates.add("hasDate");
            } else {
                updates.add("nodate");
            }
        }

        if (event.isHasDate()) {
            // date_start
            Date dtStart = event.getStart_date();
            try {
                String s = hashMap.get("date_start");
                Date newDtStart = DateHelper.parseApiDateTime(s);
                // When dates have just appeared, both are always reported, even if they already
                // match the stored ones. Example: stored hasDate false and an unchanged start
                // still add "date_start". A parse failure is logged and leaves that date as it
                // was.
                if (!newDtStart.equals(dtStart) ||
                        (newHasDate && !hasDate)) {
                    event.setStart_date(newDtStart);
                    updates.add("date_start");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // date_end
            Date dtEnd = event.getEnd_date();
            try {
                String s = hashMap.get("date_end");
                Date newDtEnd = DateHelper.parseApiDateTime(s);
                if (!newDtEnd.equals(dtEnd) ||
                        (newHasDate && !hasDate)) {
                    event.setEnd_date(newDtEnd);
                    updates.add("date_end");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // subject
        String subject = event.getSubject();
        String subject2 = hashMap.get("subject");
        if (subject2 != null && !subject2.isEmpty() && !subject2.equals(subject)) {
            event.setSubject(subject2);
            updates.add("subject");
        }

        // location
        String location = event.getLocation();
        String location2 = hashMap.get("location");
        if (location2 != null && !location2.equals(location)) {
            event.setLocation(location2);
            updates.add("location");
        }

        // location_lat
        String location_lat = event.getLocation_lat();
        String location_lat2;
        // Coordinates arrive as latitude and longitude from sendEventUpdate, or as location_lat
        // and location_lon from other maps. The change is always reported as "latitude" or
        // "longitude".
        if (hashMap.containsKey("latitude")) {
            location_lat2 = hashMap.get("latitude");
        } else {
            location_lat2 = hashMap.get("location_lat");
        }
        if (location_lat2 != null && !location_lat2.equals(location_lat)) {
            event.setLocation_lat(location_lat2);
            updates.add("latitude");
        }

        // location_lng
        String location_lng = event.getLocation_lon();
        String location_lng2;
        if (hashMap.containsKey("longitude")) {
            location_lng2 = hashMap.get("longitude");
        } else {
            location_lng2 = hashMap.get("location_lon");
        }
        if (location_lng2 != null && !location_lng2.equals(location_lng)) {
            event.setLocation_lon(location_lng2);
            updates.add("longitude");
        }

        // description
        String description = event.getDesc();
        String description2 = hashMap.get("description");
        if (!description2.isEmpty() && !description2.equals(description)) {
            event.setDesc(description2);
            updates.add("description");
        }

        // address
        String address = event.getAddress();
        // The address is taken from address when that key exists, even if its value is null, and
        // otherwise from location_address.
        String address2 = hashMap.containsKey("address") ?
                hashMap.get("address") : hashMap.get("location_address");
        if (address2 != null && !address2.equals(address)) {
            event.setAddress(address2);
            updates.add("address");
        }

        // The sync service gets the managed event while the transaction is still open.
        AppServices.getInstance().getSyncService().onContactUpdated(event);

        ContentResolver cr = context.getContentResolver();
        // The calendar follows hasDate. An existing entry is updated, a new one is inserted and
        // its id stored when none was saved, and when the date went away the entry is deleted and
        // systemID cleared.
        if (event.isHasDate()) {
            if (event.getSystemID() != null && !event.getSystemID().isEmpty()) {
                CalendarHelper.updateEvent(event, realm, cr);
            } else {
                long addEvent = CalendarHelper.insertEvent(event, realm, cr);
                String systemID = String.valueOf(addEvent);
                event.setSystemID(systemID);
            }
        } else /** se l'evento non ha la data e ha il system id ... importante*/ {
            if (event.getSystemID() != null && !event.getSystemID().isEmpty()) {
                CalendarHelper.deleteEvent(event.getSystemID(), realm, cr);
                event.setSystemID("");
            }
        }

        realm.commitTransaction();

        return updates;
    }

    /**
     * Updates the event.
     *
     * @param event       The Event model to be updated.
     * @param callback    Result callback.
     */
    public void updateEvent(Event event, EventResultCallback callback) {
        // Builds the server payload under the location_* key names, trimming subject, location and
        // description and sending empty dates when hasDate is false. It only reads the passed
        // object, so a managed event must be passed on the realm thread.
        Map<String, String> postData = new HashMap<>();

        postData.put("event", String.valueOf(event.getId()));
        postData.put("subject", event.getSubject().trim());
        postData.put("url_picture", event.getUrl_picture());

        postData.put("hasDate", event.isHasDate() ? "1" : "0");

        postData.put("date_start", event.isHasDate() ? DateHelper.formatApiDateTime(event.getStart_date()) : "");
        postData.put("date_end", event.isHasDate() ? DateHelper.formatApiDateTime(event.getEnd_date()) : "");
        postData.put("location", event.getLocation() != null ? event.getLocation().trim() : "");
        postData.put("location_lat", event.getLocation_lat() != null ? event.getLocation_lat() : "");
        postData.put("location_lon", event.getLocation_lon() != null ? event.getLocation_lon() : "");
        postData.put("location_address", event.getAddress() != null ? event.getAddress() : "");
        postData.put("status", String.valueOf(event.getStatus()));

        postData.put("description", event.getDesc() != null ? event.getDesc().trim() : "");
        postData.put("isPublic", event.isIspublic() ? "1" : "0");
        // The local user is always sent as owner_id, whatever the event's stored owner is.
        postData.put("owner_id", AppPreferences.getInstance().getUserUuid());
        postData.put("writetonode", "true");

        sendEventUpdate(postData, callback);
    }

    /**
     * On success, renames the keys of eventData in place to the names that applyEventChanges
     * reads, queues the local update and reports true. The map is changed in place, so a map the
     * caller kept changes too.
     */
    public void sendEventUpdate(final Map<String, String> eventData, final EventResultCallback callback) {
        NetworkManager.getInstance().request("https://api.app.example/public/api/event/update", 1, eventData, true, new RestErrorListener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                // optBoolean gives false when success is missing, so a malformed reply reports
                // false instead of throwing.
                if (!response.optBoolean("success")) {
                    callback.onComplete(false);
                    return;
                }

                // Example: {event:"42", location_lat:"45.1"} becomes {id:"42", latitude:"45.1"}.
                // sendPingNotification later parses id to find the stored event.
                eventData.put("id", eventData.get("event"));
                eventData.remove("event");
                eventData.put("latitude", eventData.get("location_lat"));
                eventData.remove("location_lat");
                eventData.put("longitude", eventData.get("location_lon"));
                eventData.remove("location_lon");
                eventData.put("address", eventData.get("location_address"));
                eventData.remove("location_address");

                // Posted to the background thread because applyEventChanges uses realm. The local
                // user's jid and username are passed as the sender of the change.
                backgroundHandler.post(() -> sendPingNotification(AppPreferences.getInstance().getXmppJid(), AppPreferences.getInstance().getUsername(), eventData));

                // The callback runs on whichever thread delivers the network reply, not through
                // mainHandler, and it may run before the posted local update has finished.
                callback.onComplete(true);
            }
        });
    }

    public void queuePingNotification(String from, String name, HashMap<String, String> value) {
        // what 110 carries the sender jid, the sender name and the change map, all in the Bundle.
        Message msg = this.backgroundHandler.obtainMessage(110);

        Bundle bundle = new Bundle();
        bundle.putString("FROM", from);
        bundle.putString("NAME", name);
        bundle.putSerializable("VALUE", value);
        msg.setData(bundle);

        this.backgroundHandler.sendMessage(msg);
    }

    /**
     * Applies a received change map to the stored event and then reports the changed fields. A
     * missing or non-numeric id makes parseInt throw NumberFormatException, which is caught; that
     * case and an unknown event do nothing.
     */
    private void sendPingNotification(String from, String name, Map<String, String> value) {
        Event newEvent = null;
        try {
            newEvent = realm.where(Event.class).equalTo("id", Integer.parseInt(value.get("id"))).findFirst();
        } catch (NumberFormatException ignored) {

        }

        if (newEvent != null) {
            List<String> updates = applyEventChanges(newEvent, value);
            // EventNotifier gets the list of changed field names, which can be empty when nothing
            // differed.
            EventNotifier.notifyEventChanged(newEvent, from, name, updates, realm, context);

            AppServices.getInstance().getNotifier().onNotification(from, "EventUpdate", value);
        }
    }

    public void queueAdminAction(int eventId, String uuid, Constants.AdministratorUserAction value, String from) {
        // what 101 sends the action as its toString text, and the handler turns it back into the
        // enum with fromValue.
        Message msg = this.backgroundHandler.obtainMessage(101);
        msg.arg1 = eventId;

        Bundle bundle = new Bundle();
        bundle.putString("USER_ID", uuid);
        bundle.putString("ACTION", value.toString());
        bundle.putString("SENDER", from);
        msg.setData(bundle);

        this.backgroundHandler.sendMessage(msg);
    }

    /**
     * Applies an administrator action on a user of the event and reports it in the group chat.
     *
     * @param eventId
     * @param uuid
     * @param value
     */
    private void applyAdminAction(int eventId, String uuid, Constants.AdministratorUserAction value, String from) {
        // Works in two steps. First, when the target is the local user, it sets that user's own
        // flags on the event. Then it updates the target's member row. The message from the first
        // step is kept unless the second step builds one for another user.
        Event event = Event.getById(eventId, realm);
        if (null != event) {
            if (!event.isValid()) {
                event = Event.getById(event.getId(), realm);
            }

            String message = "";
            // The uuid is compared without regard to case.
            boolean me = uuid.equalsIgnoreCase(AppPreferences.getInstance().getUserUuid());

            if (me) {
                realm.beginTransaction();

                // Example: SetAdmin for the local user, who is neither admin nor creator, sets
                // adminByMe, clears banned and picks the personal nomination message. UnSetAdmin
                // changes the flags but never sets a message.
                switch (value) {
                case SetAdmin:
                    if (!event.isAdminByMe() && !event.isCreatedByMe()) {
                        event.setAdminByMe(true);
                        event.setBanned(false);
                        message = this.context.getString(R.string.nominato_admin);
                    }
                    break;

                case UnSetAdmin:
                    if (event.isAdminByMe()) {
                        event.setAdminByMe(false);
                        event.setBanned(false);
                    }
                    break;

                case Ban:
                    if (!event.isBanned()) {
                        event.setBanned(true);
                        message = this.context.getString(R.string.sei_bannato);
                    }
                    break;

                case UnBan:
                    if (event.isBanned()) {
                        event.setBanned(false);
                        message = this.context.getString(R.string.ban_rimosso);
                    }
                    break;

                default:
                    break;
                }

                realm.commitTransaction();
            }

            GroupChatUser user = null;
            if (event.getGroupChat_2() != null) {
                user = event.getGroupChat_2().getUsers().where()
                        .equalTo("uuid", uuid)
                        .findFirst();
            }
            if (user != null) {
                // Name fallback: the contact's name, then the stored username, then the phone
                // numbers, and finally the placeholder string.
                String username = "Sconosciuto";
                if (user.getContact() != null) {
                    username = user.getContact().getUsername();
                } else if (!user.getUsername().isEmpty()) {
                    username = user.getUsername();
                } else if (!user.getPhoneNumbers().isEmpty()) {
                    username = user.getPhoneNumbers();
                }

                realm.beginTransaction();
                // Member flags are written for every action. Messages that name the member are
                // only chosen when it is someone else, so the local user's own message from the
                // first step survives.
                switch (value) {
                case SetAdmin:
                    user.setIsAdmin(true);
                    user.setBanned(false);
                    if (!me) {
                        message = this.context.getString(R.string.user_nominato_admin, username);
                    }
                    break;

                case UnSetAdmin:
                    user.setIsAdmin(false);
                    user.setBanned(false);
                    break;

                case Ban:
                    user.setBanned(true);
                    if (!me) {
                        message = this.context.getString(R.string.user_bannato, username);
                    }
                    break;

                case UnBan:
                    user.setBanned(false);
                    if (!me) {
                        message = this.context.getString(R.string.user_ban_rimosso, username);
                    }
                    break;

                default:
                    break;
                }
                realm.commitTransaction();
            }

            // An empty message means there is nothing to announce. That happens for UnSetAdmin,
            // for an action that changed nothing for the local user, or for an unknown member, and
            // then neither a chat line nor a sync call happens.
            if (!message.isEmpty()) {
                ChatHelper.createStatusMessage(from, message, event.getGroupChat_2(), realm);

                switch (value) {
                case Ban:
                    AppServices.getInstance().getSyncService().onMessage(event.getId(), uuid);
                    break;

                case UnBan:
                    AppServices.getInstance().getSyncService().onError(event.getId(), uuid);
                    break;

                case SetAdmin:
                    AppServices.getInstance().getSyncService().onWarning(event.getId(), uuid);
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * Request to change user action.
     *
     * @param eventId
     * @param action
     * @param user
     *
     * @return A promise containing a FrindResponse<Void> indicating the status of the request.
     */
    public Observable<FrindResponse<Void>> postEventAction(int eventId, Constants.AdministratorUserAction action, GroupChatUser user) {
        // The request runs on the io scheduler, and its result is observed on the background
        // looper. A reply with success false throws inside doOnNext, so the subscriber gets
        // onError and the local change is not queued. On success the action is queued with the
        // local jid as sender, which applies it through applyAdminAction.
        return FrindEndpoints.INSTANCE.postEventAction(String.valueOf(eventId), action.toString(), user.getIdString(), "true")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.from(backgroundHandler.getLooper()))
                .doOnNext(response -> {
                    if (!response.getSuccess()) {
                        throw new RuntimeException();
                    }

                    // The request succeeded => apply changes at DB level
                    queueAdminAction(eventId, user.getUuid(), action, AppPreferences.getInstance().getXmppJid());
                });
    }

    /**
     * Cercare gli eventi pubblici vicini a te, con i parametri 'latitude', 'longitude' e 'range'.
     *
     * @param latitude     lat for search
     * @param longitude    lng for search
     * @param callback     success callback
     */
    public void fetchNearbyPublic(String latitude, String longitude, final SearchCallback callback) {
        // Only sends a request and does not touch realm. The callback is called directly from the
        // network listener, not through mainHandler.
        Map<String, String> postData = new HashMap<>();

        postData.put("latitude", latitude);
        postData.put("longitude", longitude);
        postData.put("range", "30000");
        postData.put("utcdate", "1");

        NetworkManager.getInstance().request("https://api.app.example/public/api/ping/getpublic", 1, postData, true, new RestErrorListener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    if (response.getBoolean("success")) {
                        callback.onSearchResult(true, response);
                    } else {
                        callback.onSearchResult(false, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onSearchResult(false, null);
                }
            }
        });
    }

    /**
     * Cercare un evento usando una parola chiave l'unico parametro richiesto e' key.
     *
     * @param key
     * @param callback
     */
    public void searchPublicEvents(String key, final SearchCallback callback) {
        // Like fetchNearbyPublic: the result reaches the callback on the listener's thread, and a
        // JSON error reports false with null.
        Map<String, String> postData = new HashMap<>();
        postData.put("key", key);
        postData.put("range", "100000000000000000");
        postData.put("utcdate", "1");

        NetworkManager.getInstance().request("https://api.app.example/public/api/event/searchpublic", 1, postData, true, new RestErrorListener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    if (response.getBoolean("success")) {
                        callback.onSearchResult(true, response);
                    } else {
                        callback.onSearchResult(false, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onSearchResult(false, null);
                }
            }
        });
    }

    /**
     * Stores a found event with a fresh chat list that has no display data, linking the chat list
     * to both the unmanaged and the managed event. It then sends the chosen status to the server
     * without closing the event.
     */
    private void insertEvent(Event event, Constants.EventUserStatus state, EventResultCallback callback) {
        realm.beginTransaction();
        final Event newEvent = realm.copyToRealmOrUpdate(event);
        ChatLists chatList = createChatList((Map<String, String>) null);
        event.setGroupChat(chatList);
        newEvent.setGroupChat(chatList);
        chatList.setEvent(newEvent);
        chatList.setEventChat(true);
        realm.commitTransaction();

        sendStatusUpdate(newEvent, state, false, callback);
    }

    public void queueEventInsert(Event event, Constants.EventUserStatus state, EventResultCallback callback) {
        // what 109 parcels the event into the Bundle and sends the state as its ordinal. The
        // handler unwraps both before calling insertEventIfMissing.
        Message msg = this.backgroundHandler.obtainMessage(109);
        Bundle bundle = new Bundle();
        bundle.putParcelable("EVENT", Parcels.wrap(event));
        bundle.putInt("STATE", state.ordinal());
        msg.setData(bundle);
        msg.obj = callback;

        this.backgroundHandler.sendMessage(msg);
    }

    private void insertEventIfMissing(Event event, Constants.EventUserStatus state, EventResultCallback callback) {
        // When the id is already stored, nothing is done and no callback is called.
        if (Event.getById(event.getId(), realm) == null) {
            insertEvent(event, state, callback);
        }
    }

    public List<GroupChat> mergeEvents(JSONArray events, List<GroupChat> sections) throws JSONException {
        // Adds each event from the array whose id is not already in sections, comparing ids as
        // strings, at the front of the list. Example: sections [5] and events [5,7,9] give
        // [9,7,5]. The passed list is changed in place and returned.
        for (int i = 0; i < events.length(); i++) {
            JSONObject eventObj = events.getJSONObject(i);
            JSONObject eventMap = eventObj.getJSONObject("event");
            JSONArray userList = eventObj.getJSONArray("users");

            boolean inList = false;
            Iterator<GroupChat> iterator = sections.iterator();
            // The scan stops at the first match, so an event whose id is already in the list is
            // skipped.
            while (iterator.hasNext() && !inList) {
                inList = eventMap.getString("id").equals(String.valueOf(iterator.next().getId()));
            }

            if (inList) {
                continue;
            }

            Event event = parseEvent(eventMap);
            // The invited count is the length of that event's users array.
            event.setInvitedNum(userList.length());
            sections.add(0, event);
        }

        return sections;
    }

    public Event parseEvent(JSONObject eventMap) throws JSONException {
        // Builds an unmanaged event from a search result. The status is always Found, the event is
        // never marked as created or administered here, and it is marked Updated. getString throws
        // JSONException when a key is missing.
        Event event = new Event();
        event.setId(Integer.parseInt(eventMap.getString("id")));
        event.setUrl_picture(StringUtils.nullToEmpty(eventMap.getString("url_picture")));

        Date dtStart = null, dtEnd = null;
        String strDate1 = eventMap.getString("date_start");
        String strDate2 = eventMap.getString("date_end");
        // org.json returns the text "null" for a JSON null, so that string is treated the same as
        // an empty date.
        if (!strDate1.isEmpty() && !strDate1.equals("null") && !strDate2.isEmpty() && !strDate2.equals("null")) {
            try {
                dtStart = DateHelper.parseApiDateTime(strDate1);
                dtEnd = DateHelper.parseApiDateTime(strDate2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (dtStart != null && dtEnd != null) {
                event.setStart_date(dtStart);
                event.setEnd_date(dtEnd);
                event.setHasDate(true);
            } else {
                event.setHasDate(false);
            }
        } else {
            event.setHasDate(false);
        }

        event.setOwnerId(StringUtils.nullToEmpty(eventMap.getString("owner_id")));
        event.setCreatedByMe(false);
        event.setAdminByMe(false);
        event.setStatus(Constants.EventUserStatus.Found.ordinal());
        event.setSubject(StringUtils.nullToEmpty(eventMap.getString("subject")));
        event.setLocation(StringUtils.nullToEmpty(eventMap.getString("location")));
        event.setLocation_lat(StringUtils.nullToEmpty(eventMap.getString("location_lat")));
        event.setLocation_lon(StringUtils.nullToEmpty(eventMap.getString("location_lon")));
        event.setDesc(StringUtils.nullToEmpty(eventMap.getString("description")));
        event.setAddress(StringUtils.nullToEmpty(eventMap.getString("location_address")));

        // If updated_at fails to parse, updatedAt is left at its default.
        try {
            event.setUpdatedAt(DateHelper.parseSqlDateTime(eventMap.getString("updated_at")));
        } catch (ParseException ignored) {

        }

        event.setUpdated(Constants.EventUpdateStatus.Updated.ordinal());
        event.setPublic("1".equals(eventMap.getString("isPublic")));
        event.setDisplayName(StringUtils.nullToEmpty(eventMap.getString("name")));
        event.setPhoneNumber(StringUtils.nullToEmpty(eventMap.getString("phone")));
        event.setProfilePicUrl(StringUtils.nullToEmpty(eventMap.getString("profile_pic_url")));

        event.setDirectlink(StringUtils.nullToEmpty(eventMap.getString("directlink")));

        return event;
    }

    public void queueLocalStatusUpdate(int eventId, Constants.EventUserStatus selected, boolean directly, final EventResultCallback callback) {
        // what 104 carries the state ordinal and the CLOSE flag in the Bundle and the callback in
        // obj.
        Message msg = this.backgroundHandler.obtainMessage(104);
        msg.arg1 = eventId;

        Bundle data = new Bundle();
        data.putInt("STATE", selected.ordinal());
        data.putBoolean("CLOSE", directly);
        msg.setData(data);
        msg.obj = callback;

        this.backgroundHandler.sendMessage(msg);
    }

    /**
     * hasBeenReset receives the CLOSE flag from the Bundle.
     */
    private void setLocalStatus(int eventId, Constants.EventUserStatus state, boolean hasBeenReset, EventResultCallback callback) {
        Event event = Event.getById(eventId, realm);
        if (event != null) {
            applyLocalStatus(event, state, hasBeenReset, callback);
        }
    }

    private void applyLocalStatus(Event event, Constants.EventUserStatus state, boolean hasBeenReset, EventResultCallback callback) {
        // Applies a status locally. When the local user is not the creator and the current status
        // is Found or Declined, or the user is banned, the chat data is wiped first, the event is
        // marked NotUpdated, and a refetch is planned.
        Constants.EventUserStatus logicalStatus = Constants.EventUserStatus.fromIndex(event.getStatus());

        boolean shouldRefresh = false;
        if (!event.isCreatedByMe() &&
                (logicalStatus == Constants.EventUserStatus.Found ||
                        logicalStatus == Constants.EventUserStatus.Declined ||
                        event.isBanned())) {

            realm.executeTransaction(realmObj -> {
                ChatHelper.deleteChatListData(event.getGroupChat_2());
                event.setUpdated(Constants.EventUpdateStatus.NotUpdated.ordinal());
            });

            shouldRefresh = true;
        }

        // Declining an event created by someone else also unsubscribes the local jid from that
        // event through XMPPServiceClient.
        if (state == Constants.EventUserStatus.Declined && !event.isCreatedByMe()) {
            XMPPServiceClient.getInstance(context).unsubscribeFromEvent(String.valueOf(event.getId()), AppPreferences.getInstance().getXmppJid());
        }

        realm.executeTransaction(realmObj -> {
            event.setStatus(state.ordinal());
        });

        // Example: going from Found to Accepted wipes the chat and refetches with full sync, so
        // the callback gets onCompleteEvent. Going to Declined or Invited, or any change without
        // the wipe, copies the status onto the local member row and reports onComplete(true).
        if (!shouldRefresh || state == Constants.EventUserStatus.Declined || state == Constants.EventUserStatus.Invited) {
            if (event.getGroupChat_2() != null) {
                realm.executeTransaction(realmObj -> {
                    GroupChatUser user = event.getGroupChat_2()
                            .getUsers()
                            .where()
                            .equalTo("uuid", AppPreferences.getInstance().getUserUuid())
                            .findFirst();
                    if (user != null) {
                        user.setStatus(event.getStatus());
                    }
                });
            }

            if (callback != null) {
                mainHandler.post(() -> callback.onComplete(true));
            }
        } else {
            requestEventFromServer(event, true, callback);
        }
    }

    /**
     * Crea un chatlist per l'evento e ritorna quell'oggetto.
     *
     * @param hashMap
     */
    private ChatLists createChatList(Map<String, String> hashMap) {
        // Must be called inside an open transaction, because createObject needs one. It uses a
        // random uuid as primary key, type Group, and the current time for both timestamps. name,
        // phone and pic_url are copied only when a map is given.
        ChatLists gr = this.realm.createObject(ChatLists.class, UUID.randomUUID().toString());
        Date now = new Date();
        gr.setCreatedAt(now);
        gr.setUpdatedAt(now);
        gr.setType(Constants.ChatListsType.Group.ordinal());
        if (hashMap != null) {
            gr.setUsername(hashMap.get("name"));
            gr.setPhoneNumbers(hashMap.get("phone"));
            gr.setImageUrl(hashMap.get("pic_url"));
        }

        return gr;
    }

    public void queueCreateEventForContacts(List<Contacts> selectedContacts, int nearbyRange, HashMap<String, String> data, EventResultCallback callback) {
        // what 112 sends nearbyRange in arg1. The contact list is wrapped with Parcels and the
        // parameters travel as a Serializable HashMap.
        Message msg = this.backgroundHandler.obtainMessage(112);
        msg.arg1 = nearbyRange;
        msg.obj = callback;

        Bundle bundle = new Bundle();
        bundle.putParcelable("CONTACTS", Parcels.wrap(selectedContacts));
        bundle.putSerializable("PARAMS", data);
        msg.setData(bundle);

        this.backgroundHandler.sendMessage(msg);
    }

    private void createEventForContacts(List<Contacts> selectedContacts, int nearbyRange, HashMap<String, String> data, final EventResultCallback callback) {
        // No scheduler is set, so this chain runs synchronously and contacts is in the map before
        // the request below. Example: contacts with id strings 3 and 8 give "3,8".
        Observable.fromIterable(selectedContacts)
                .map(Contacts::getIdString)
                .toList()
                .map(list -> {
                    return TextUtils.join(",", list);
                })
                .subscribe(str -> {
                    data.put("contacts", str);
                });

        data.put("createXmppNode", "true");
        // Needs a stored location, because the coordinates are read from it directly.
        data.put("latitude", String.valueOf(AppPreferences.getInstance().getLocation().getLatitude()));
        data.put("longitude", String.valueOf(AppPreferences.getInstance().getLocation().getLongitude()));

        // With a positive range, every contact that is not blocked and uses the app is sent as a
        // nearby candidate, together with the range.
        if (nearbyRange > 0) {
            RealmResults<Contacts> nearbyContacts = realm.where(Contacts.class)
                    .equalTo("isBlocked", false)
                    .equalTo("isUsingApp", true)
                    .findAll();

            Observable.fromIterable(nearbyContacts)
                    .map(Contacts::getIdString)
                    .toList()
                    .map(list -> {
                        return TextUtils.join(",", list);
                    })
                    .subscribe(str -> {
                        data.put("nearby", str);
                    });

            data.put("nearbyrange", String.valueOf(nearbyRange));
        }

        // CreateEventCallback gets the same map object and later renames its location keys.
        NetworkManager.getInstance().request("https://api.app.example/public/api/event/create", 1, data, true, new CreateEventCallback(data, callback));
    }

    /**
     * Listener that acts once: on the first non-null location it reruns createEventFromMap on the
     * background thread with the saved arguments and then unregisters itself. The location it
     * receives is not passed on; the rerun reads the location stored in preferences again.
     */
    private class NearbyLocationListener implements LocationCallback {

        private Map<String, String> eventData;
        private Map<String, String> messageContent;
        private boolean isSyncing;
        private EventResultCallback callback;

        NearbyLocationListener(Map<String, String> eventData, Map<String, String> messageContent, boolean isSyncing, EventResultCallback callback, Context context) {
            this.eventData = eventData;
            this.messageContent = messageContent;
            this.isSyncing = isSyncing;
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(final Location location) {
            if (location != null) {
                backgroundHandler.post(() -> {
                    createEventFromMap(eventData, messageContent, isSyncing, callback);
                });

                AppServices.getInstance().getPingClient().removeLocationListener(this);
            }
        }

        @Override
        public void onGpsStateChanged(boolean enabled) {
        }
    }

    /**
     * Applies the reply to the managed event captured when the request was made. All of its
     * database work is posted to the background thread.
     */
    private class FetchEventCallback extends RestErrorListener<JSONObject> {

        private final Event event;
        private boolean fullSync;
        private EventResultCallback callback;

        FetchEventCallback(Event event, boolean sync, EventResultCallback callback) {
            this.event = event;
            this.callback = callback;
            this.fullSync = sync;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // After a network error, the event is looked up again by id and reset to NotUpdated,
            // and callers get onCompleteEvent(false, null) on the main thread.
            super.onErrorResponse(error);

            backgroundHandler.post(() -> {
                realm.executeTransaction(realmObj -> {
                    realmObj.where(Event.class)
                            .equalTo("id", event.getId())
                            .findFirst()
                            .setUpdated(Constants.EventUpdateStatus.NotUpdated.ordinal());
                });

                if (callback != null) {
                    mainHandler.post(() -> callback.onCompleteEvent(false, null));
                }
            });
        }

        @Override
        public void onResponse(final JSONObject response) {
            backgroundHandler.post(() -> {
                try {
                    if (response.getBoolean("success")) {
                        final JSONObject data = response.getJSONObject("data");

                        // Single event
                        final JSONArray users = data.getJSONArray("users");
                        final JSONObject jsonEvent = data.getJSONObject("event");
                        final JSONObject jsonPolls = data.getJSONObject("polls");

                        // Every scalar field and every user row below is written in one
                        // transaction. A JSONException between here and the commit makes the
                        // catch block cancel that transaction before starting a new one.
                        realm.beginTransaction();

                        event.setOwnerId(StringUtils.nullToEmpty(jsonEvent.getString("owner_id")));
                        event.setClosed("1".equals(jsonEvent.getString("isClosed")));
                        event.setSubject(StringUtils.nullToEmpty(jsonEvent.getString("subject")));
                        event.setDesc(StringUtils.nullToEmpty(jsonEvent.getString("description")));

                        String dStart = jsonEvent.getString("date_start");
                        String dEnd = jsonEvent.getString("date_end");
                        // A missing, "null" or empty date clears hasDate. When both dates parse,
                        // they replace the stored ones.
                        if (dStart == null || dStart.equals("null") || dStart.isEmpty() || dEnd == null || dEnd.equals("null") || dEnd.isEmpty()) {
                            event.setHasDate(false);
                        } else {
                            try {
                                Date newStartDate = DateHelper.parseApiDateTime(dStart);
                                Date newEndDate = DateHelper.parseApiDateTime(dEnd);

                                event.setStart_date(newStartDate);
                                event.setEnd_date(newEndDate);
                                event.setHasDate(true);
                            } catch (ParseException e) {
                                e.printStackTrace();

                                event.setHasDate(false);
                            }
                        }

                        event.setLocation(StringUtils.nullToEmpty(jsonEvent.getString("location")));
                        event.setLocation_lat(StringUtils.nullToEmpty(jsonEvent.getString("location_lat")));
                        event.setLocation_lon(StringUtils.nullToEmpty(jsonEvent.getString("location_lon")));
                        event.setAddress(StringUtils.nullToEmpty(jsonEvent.getString("location_address")));
                        event.setPublic("1".equals(jsonEvent.getString("isPublic")));
                        event.setAllcanwrite(jsonEvent.getInt("allcanwrite") == 1);
                        event.setDirectlink(StringUtils.nullToEmpty(jsonEvent.getString("directlink")));

                        boolean newUsers = false;

                        // Members are matched by uuid within this chat. Missing ones are created
                        // with a random primary key and the server id string, and newUsers records
                        // that at least one was added.
                        int n = users.length();
                        for (int i = 0; i < n; i++) {
                            JSONObject jsonUser = users.getJSONObject(i);
                            String idString = jsonUser.getString("id");
                            String uuid = jsonUser.getString("uuid");

                            boolean isMe = AppPreferences.getInstance().getUserUuid().equals(uuid);

                            GroupChatUser groupChatUser = event.getGroupChat_2().getUsers().where()
                                    .equalTo("uuid", uuid)
                                    .findFirst();
                            boolean created = false;
                            if (groupChatUser == null) {
                                newUsers = true;
                                created = true;
                                groupChatUser = realm.createObject(GroupChatUser.class, UUID.randomUUID().toString());
                                groupChatUser.setIdString(idString);
                                groupChatUser.setUuid(uuid);
                            }

                            groupChatUser.setUsername(jsonUser.getString("name"));

                            try {
                                // A non-numeric status falls back to Invited.
                                groupChatUser.setStatus(Integer.parseInt(jsonUser.getString("status")));
                            } catch (NumberFormatException ignored) {
                                groupChatUser.setStatus(Constants.EventUserStatus.Invited.ordinal());
                            }

                            boolean isAdmin = jsonUser.getString("is_admin").equals("1");
                            groupChatUser.setIsAdmin(isAdmin);
                            // The admin and banned flags of the local user's row are copied onto
                            // the event as adminByMe and banned.
                            if (isMe) {
                                event.setAdminByMe(isAdmin);
                            }
                            boolean isBanned = jsonUser.getString("is_banned").equals("1");
                            groupChatUser.setBanned(isBanned);
                            if (isMe) {
                                event.setBanned(isBanned);
                            }

                            // The owner is found by comparing owner_id with each member's server
                            // id, not its uuid. If that member is the local user, the event is
                            // marked as created here.
                            if (event.getOwnerId().equals(idString)) {
                                event.setOwner(groupChatUser);
                                if (isMe) {
                                    event.setCreatedByMe(true);
                                }
                            }

                            groupChatUser.setPhoneNumbers(StringUtils.nullToEmpty(jsonUser.getString("phone")));
                            groupChatUser.setImageUrl(StringUtils.nullToEmpty(jsonUser.getString("profile_pic_url")));
                            // A new random color is assigned to every listed member on every
                            // fetch.
                            groupChatUser.setColor(AppResources.getRandomColor(context));

                            // Other members are linked to a stored contact with the same idString.
                            // An existing link is kept when no contact matches.
                            if (!isMe) {
                                Contacts contact = realm.where(Contacts.class)
                                        .equalTo("idString", idString)
                                        .findFirst();
                                if (contact != null) {
                                    groupChatUser.setContact(contact);
                                }
                            }

                            // Only newly created rows are appended to the users list, which keeps
                            // members from being added twice.
                            if (created) {
                                groupChatUser.setGroupChat(event.getGroupChat_2());
                                event.getGroupChat_2().getUsers().add(groupChatUser);
                            }
                        }

                        // Makes sure the local user is a member even when the reply leaves them
                        // out. They are added as Invited, with name and picture taken from
                        // preferences.
                        GroupChatUser groupChatUser = event.getGroupChat_2().getUsers().where()
                                .equalTo("uuid", AppPreferences.getInstance().getUserUuid())
                                .findFirst();
                        if (groupChatUser == null) {
                            groupChatUser = realm.createObject(GroupChatUser.class, UUID.randomUUID().toString());
                            groupChatUser.setIdString(AppPreferences.getInstance().getUserId());
                            groupChatUser.setUuid(AppPreferences.getInstance().getUserUuid());
                            groupChatUser.setStatus(Constants.EventUserStatus.Invited.ordinal());
                            groupChatUser.setUsername(AppPreferences.getInstance().getUsername());
                            groupChatUser.setImageUrl(AppPreferences.getInstance().getProfilePicture());
                            groupChatUser.setColor(AppResources.getRandomColor(context));
                            groupChatUser.setGroupChat(event.getGroupChat_2());
                            event.getGroupChat_2().getUsers().add(groupChatUser);
                        }

                        realm.commitTransaction();

                        // Polls are imported on a full sync or when new members appeared, once for
                        // each entry of the polls data array.
                        if (fullSync || newUsers) {
                            JSONArray jsonPollsList = jsonPolls.getJSONArray("data");
                            for (int i = 0; i < jsonPollsList.length(); i++) {
                                PollImporter.parsePoll(jsonPollsList.getJSONObject(i), event, realm, context);
                            }
                        }

                        // A full sync deletes every stored message of the event chat, adds the
                        // event link as a system message when the event is public or administered
                        // here, and then asks XMPP to sync the event's items.
                        if (fullSync) {
                            realm.executeTransaction(realmObj -> {
                                // Remove all stored messages of the event chat
                                if (event.getGroupChat_2() != null && event.getGroupChat_2().getMessages().size() > 0) {
                                    event.getGroupChat_2().getMessages().deleteAllFromRealm();
                                }

                                if (event.isPublic() || event.isAdminByMe()) {
                                    ChatHelper.createMessage(AppPreferences.getInstance().getXmppJid(), context.getString(R.string.event_link, "https://event.app.example/" + event.getDirectlink()), event.getGroupChat_2(), Constants.MessageType.System, realm);
                                }
                            });

                            XMPPServiceClient.getInstance(context).syncEventItems(event.getId());
                        } else {
                            // Without full sync, the link message is only added to an empty chat.
                            // The event is then stamped with the current time and marked Updated.
                            realm.executeTransaction(realmObj -> {
                                // Add the event link when the chat is still empty
                                if (event.getGroupChat_2().getMessages().size() == 0 && (event.isPublic() || event.isAdminByMe())) {
                                    ChatHelper.createMessage(AppPreferences.getInstance().getXmppJid(), context.getString(R.string.event_link, "https://event.app.example/" + event.getDirectlink()), event.getGroupChat_2(), Constants.MessageType.System, realm);
                                }

                                event.setUpdatedAt(new Date());
                                event.setUpdated(Constants.EventUpdateStatus.Updated.ordinal());
                            });
                        }

                        if (callback != null) {
                            // A detached copy is handed to the main thread, because the managed
                            // event cannot be used outside the realm thread.
                            final Event newEvent = realm.copyFromRealm(event);
                            mainHandler.post(() -> callback.onCompleteEvent(true, newEvent));
                        }
                    } else {
                        // If the reply reports no success, the event is reset to NotUpdated and
                        // the caller gets false together with a detached copy of its current
                        // state.
                        realm.executeTransaction(realmObj -> {
                            event.setUpdated(Constants.EventUpdateStatus.NotUpdated.ordinal());
                        });

                        if (callback != null) {
                            final Event newEvent = realm.copyFromRealm(event);
                            mainHandler.post(() -> callback.onCompleteEvent(false, newEvent));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    realm.executeTransaction(realmObj -> {
                        event.setUpdated(Constants.EventUpdateStatus.NotUpdated.ordinal());
                    });

                    if (callback != null) {
                        final Event newEvent = realm.copyFromRealm(event);
                        mainHandler.post(() -> callback.onCompleteEvent(false, newEvent));
                    }
                }
            });
        }
    }

    /**
     * Handles the create reply on the background thread. It renames the location_* keys to the
     * names createEventFromMap reads, then stores the event with sync false and no chat message
     * map. The result is passed on to the caller's onCompleteEvent.
     */
    private class CreateEventCallback extends RestErrorListener<JSONObject> {

        private Map<String, String> params = new HashMap<>();
        private EventResultCallback callback;

        CreateEventCallback(Map<String, String> params, EventResultCallback callback) {
            this.params = params;
            this.callback = callback;
        }

        @Override
        public void onResponse(final JSONObject response) {
            EventController.this.backgroundHandler.post(() -> {
                try {
                    if (response.getBoolean("success")) {
                        final JSONObject data = response.getJSONObject("data");
                        final String eventId = data.getString("event_id");

                        // The event is stored locally only when the server found users. Otherwise
                        // the caller is told it failed.
                        if (data.getInt("users_finded") > 0) {
                            // Example: location_lat "45.1" becomes latitude "45.1", and the
                            // server's event_id becomes id, so createEventFromMap can parse it.
                            params.put("id", eventId);
                            params.put("latitude", params.get("location_lat"));
                            params.remove("location_lat");
                            params.put("longitude", params.get("location_lon"));
                            params.remove("location_lon");
                            params.put("address", params.get("location_address"));
                            params.remove("location_address");

                            createEventFromMap(params, null, false, new EventResultCallback() {
                                @Override
                                public void onComplete(boolean ok) {

                                }

                                @Override
                                public void onCompleteEvent(boolean ok, Event model) {
                                    // Fetch results already arrive on the main thread, and this
                                    // posts them there once more before they reach the caller.
                                    mainHandler.post(() -> {
                                        callback.onCompleteEvent(ok, model);
                                    });
                                }
                            });
                        } else {
                            EventController.this.mainHandler.post(() -> callback.onCompleteEvent(false, null));
                        }
                    } else {
                        EventController.this.mainHandler.post(() -> callback.onCompleteEvent(false, null));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    EventController.this.mainHandler.post(() -> callback.onCompleteEvent(false, null));
                }
            });
        }
    }

    /**
     * Maps each what code to one worker: 100 opens realm, 101 admin action, 102 create from map,
     * 103 fetch, 104 local status, 105 server status, 106 delete, 107 add user, 108 extension
     * users, 109 insert if missing, 110 apply a change map, 111 user details, 112 create for
     * contacts, 113 invite. Any other code throws IllegalArgumentException on this thread.
     */
    private final class EventHandler extends Handler {

        EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Shared by the cases that read their arguments from the message's data Bundle. Cases
            // 103, 106 and 107 read only arg1, arg2 and obj.
            Bundle bundle;
            switch (msg.what) {
            case 100:
                initRealm();
                break;

            case 101:
                bundle = msg.getData();
                String userId = bundle.getString("USER_ID");
                String action = bundle.getString("ACTION");
                applyAdminAction(msg.arg1, userId, Constants.AdministratorUserAction.fromValue(action), bundle.getString("SENDER"));
                break;

            case 102:
                bundle = msg.getData();
                HashMap<String, String> postData = (HashMap<String, String>)bundle.getSerializable("EVENT_DATA");
                HashMap<String, String> message = (HashMap<String, String>)bundle.getSerializable("MESSAGE_CONTENT");
                createEventFromMap(postData, message, true, (EventResultCallback)msg.obj);
                break;

            case 103:
                fetchEvent(msg.arg1, msg.arg2 == 1, (EventResultCallback)msg.obj);
                break;

            case 104:
                bundle = msg.getData();
                Constants.EventUserStatus selected = Constants.EventUserStatus.fromIndex(bundle.getInt("STATE"));
                setLocalStatus(msg.arg1, selected, bundle.getBoolean("CLOSE"), (EventResultCallback)msg.obj);
                break;

            case 105:
                bundle = msg.getData();
                Constants.EventUserStatus state = Constants.EventUserStatus.fromIndex(bundle.getInt("STATE"));
                sendStatusUpdateById(msg.arg1, state, bundle.getBoolean("CLOSE"), (EventResultCallback)msg.obj);
                break;

            case 106:
                deleteEventById(msg.arg1, (EventResultCallback)msg.obj);
                break;

            case 107:
                addUser((GroupChatUser)msg.obj, msg.arg1);
                break;

            case 108:
                String from = msg.getData().getString("SENDER");
                addExtensionUsers(msg.arg1, (List<GroupChatUserExtension>)msg.obj, from);
                break;

            case 109:
                bundle = msg.getData();
                Event event = Parcels.unwrap(bundle.getParcelable("EVENT"));
                Constants.EventUserStatus userStatus = Constants.EventUserStatus.fromIndex(bundle.getInt("STATE"));
                insertEventIfMissing(event, userStatus, (EventResultCallback)msg.obj);
                break;

            case 110:
                bundle = msg.getData();
                String fromUuid = bundle.getString("FROM");
                String fromName = bundle.getString("NAME");
                HashMap<String, String> map = (HashMap<String, String>) bundle.getSerializable("VALUE");
                sendPingNotification(fromUuid, fromName, map);
                break;

            case 111:
                bundle = msg.getData();
                String id = bundle.getString("UUID");
                HashMap<String, String> values = (HashMap<String, String>) bundle.getSerializable("DETAILS");
                updateUserDetails(msg.arg1, id, values);
                break;

            case 112:
                bundle = msg.getData();
                List<Contacts> contacts = Parcels.unwrap(bundle.getParcelable("CONTACTS"));
                HashMap<String, String> params = (HashMap<String, String>)bundle.getSerializable("PARAMS");
                createEventForContacts(contacts, msg.arg1, params, (EventResultCallback)msg.obj);
                break;

            case 113:
                bundle = msg.getData();
                List<String> users = Parcels.unwrap(bundle.getParcelable("USERS"));
                inviteUsers(users, msg.arg1, (InviteCallback)msg.obj);
                break;

            default:
                throw new IllegalArgumentException("Message could not be handled!");
            }
        }
    }
}

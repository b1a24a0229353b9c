/*
 * Checks against the live servers that an event travels between the app and a second account in
 * both directions, and that accepting an invitation reaches the server. Bob logs in over XMPP and
 * records each chat stanza he receives; the app creates an event through EventController inviting
 * him, and the test waits for a message carrying that event. Bob then creates an event over HTTP
 * inviting the app's user id, which must appear in the app's Realm database as an invitation;
 * accepting it in its details screen must change both the stored status and the server's member
 * list. The static helpers below are also used by other tests in this package.
 */
package com.lanlaria;

import android.content.Intent;
import android.location.Location;

import com.lanlaria.activities.events.EventDetailsActivity;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.common.Constants;
import com.lanlaria.database.RealmManager;
import com.lanlaria.event.EventController;
import com.lanlaria.model.Contacts;
import com.lanlaria.model.Event;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import host.DeviceContext;

/** Job 8: an event created by one user reaches the invited user's events, both ways, and is accepted in its details. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceContext.class)
public class EventTest {

    @Test
    public void anEventReachesTheInvitedUserEachWay() throws Exception {
        Devices.start();

        // the second user: another device on the same servers, keeping the chat messages it gets
        JSONObject bob = Devices.register("3335590002");
        XMPPTCPConnection bobPhone = Devices.login(bob);
        List<String> bobReceived = new CopyOnWriteArrayList<>();
        // The async listener adds from Smack's thread while waitFor reads on the test thread,
        // hence the copy-on-write list.
        bobPhone.addAsyncStanzaListener(stanza -> bobReceived.add(stanza.toXML().toString()), MessageTypeFilter.CHAT);

        Devices.registerApp("3335590001");
        // Must follow registerApp, since contact() writes into the app's Realm database.
        Contacts bobContact = contact(bob, "Bob");
        Devices.goOnline();

        // the app's user creates an event inviting Bob, with the fields EventCreateActivity.submitEvent sends
        AppPreferences.getInstance().setLocation(here());
        AtomicReference<Event> created = new AtomicReference<>();
        EventController.getInstance(RuntimeEnvironment.getApplication()).queueCreateEventForContacts(
                new ArrayList<>(Collections.singletonList(bobContact)), 0, form("Cena da Anna"), result((ok, event) -> created.set(ok ? event : new Event())));
        Devices.waitFor(() -> created.get() != null);
        int annaEvent = created.get().getId();
        // Matched on the raw XML text: an event element naming the subject and carrying the new
        // id.
        Devices.waitFor(() -> bobReceived.stream().anyMatch(xml -> xml.contains("<event") && xml.contains("Cena da Anna")
                && xml.contains("id='" + annaEvent + "'")));

        // Bob's device creates an event inviting the app's user: it reaches the app's events as an invitation
        JSONObject made = new JSONObject(Devices.post(bob, "event/create", "subject=Gita+al+lago&status=1&createXmppNode=true&isPublic=0"
                + "&allcanwrite=1&hasDate=0&contacts=" + AppPreferences.getInstance().getUserId())).getJSONObject("data");
        int bobEvent = made.getInt("event_id");
        // The app must store Bob's event as not its own, with Invited status and a group chat
        // listing two members, Bob and the app's user.
        Devices.waitFor(() -> {
            Event event = Event.getById(bobEvent, RealmManager.getDb());
            return event != null && "Gita al lago".equals(event.getSubject()) && !event.isCreatedByMe()
                    && event.getStatus() == Constants.EventUserStatus.Invited.ordinal() && event.getGroupChat_2() != null
                    && event.getGroupChat_2().getUsers().size() == 2;
        });

        // the app's user accepts it in its details; the server has the answer
        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventDetailsActivity.class).putExtra("event_id", bobEvent)).setup().get();
        details.findViewById(R.id.acceptBtn).performClick();
        Devices.waitFor(() -> Event.getById(bobEvent, RealmManager.getDb()).getStatus() == Constants.EventUserStatus.Accepted.ordinal());
        // Scans the server's member list for the app user's uuid and expects the status "1" there
        // after accepting.
        JSONArray members = new JSONObject(Devices.post(bob, "event/get", "event=" + bobEvent)).getJSONObject("data").getJSONArray("users");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getString("uuid").equals(AppPreferences.getInstance().getUserUuid())) {
                org.junit.Assert.assertEquals("1", members.getJSONObject(i).getString("status"));
            }
        }
        // Closes Bob's XMPP session so it does not outlive the test.
        bobPhone.disconnect();
    }

    /**
     * Lets callers pass a lambda where EventController wants its two-method callback.
     */
    interface Result {
        void done(boolean ok, Event event);
    }

    /**
     * Both callbacks feed the one lambda; onComplete has no event, so the lambda gets null for it.
     */
    static EventController.EventResultCallback result(Result result) {
        return new EventController.EventResultCallback() {
            @Override
            public void onCompleteEvent(boolean ok, Event event) {
                result.done(ok, event);
            }

            @Override
            public void onComplete(boolean ok) {
                result.done(ok, null);
            }
        };
    }

    /** A contact using the app, as the contact sync stores it (with the account id the server invites by). */
    static Contacts contact(JSONObject account, String name) throws Exception {
        // The contact is stored first; the transaction then gives it the account's server id,
        // which event invitations use, and marks it as using the app.
        Devices.addContact(account.getString("uuid"), name);
        RealmManager.getDb().executeTransaction(realm -> {
            Contacts contact = realm.where(Contacts.class).equalTo("uuid", account.optString("uuid")).findFirst();
            contact.setIdString(account.optString("id"));
            contact.setIsUsingApp(true);
        });
        // copyFromRealm returns an unmanaged copy, usable after this call without an open
        // transaction.
        return RealmManager.getDb().copyFromRealm(RealmManager.getDb().where(Contacts.class).equalTo("uuid", account.getString("uuid")).findFirst());
    }

    /** The device's last fix, which the event form sends as the creator's position. */
    static Location here() {
        Location here = new Location("gps");
        here.setLatitude(45.4642);
        here.setLongitude(9.19);
        // Stamped with the current time, so the fix reads as fresh.
        here.setTime(System.currentTimeMillis());
        return here;
    }

    /** A private event without date or place, as EventCreateActivity.submitEvent fills its form. */
    static HashMap<String, String> form(String subject) {
        // Every key is present, with empty strings for absent fields; callers such as the chat
        // test overwrite entries for dates, places or a public event.
        HashMap<String, String> details = new HashMap<>();
        details.put("subject", subject);
        details.put("url_picture", "");
        details.put("hasDate", "0");
        details.put("date_start", "");
        details.put("date_end", "");
        details.put("location", "");
        details.put("location_lat", "");
        details.put("location_lon", "");
        details.put("location_address", "");
        details.put("status", "1");
        details.put("description", "");
        details.put("isPublic", "0");
        // Read from preferences, so the app must already be registered when this is called.
        details.put("owner_id", AppPreferences.getInstance().getUserUuid());
        details.put("allcanwrite", "1");
        return details;
    }

}

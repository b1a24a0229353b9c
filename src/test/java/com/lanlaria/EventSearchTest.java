/*
 * Checks against the running servers that the event search lists only public events near the user
 * or matching a typed query, and that joining one from its details makes the user an accepted
 * member both locally and on the server. Bob's account creates a public and a private event at the
 * same spot through the HTTP API before the app registers and comes online with location
 * permission, an enabled GPS provider and a stored fix. The search screen's list and toolbar
 * search view drive the checks, and a details screen built from the first listed item performs the
 * join.
 */
package com.lanlaria;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.lanlaria.activities.events.EventDetailsActivity;
import com.lanlaria.activities.events.EventSearchActivity;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.common.Constants;
import com.lanlaria.base.model.GroupChat;
import com.lanlaria.database.RealmManager;
import com.lanlaria.model.Event;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.parceler.Parcels;

import java.util.List;

import host.DeviceContext;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: public events found near the user and by text, then joined from their details. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceContext.class)
public class EventSearchTest {

    @Test
    public void aPublicEventIsFoundAndJoined() throws Exception {
        Devices.start();

        // another user's public event in a park nearby, and a private one there that no search shows
        JSONObject bob = Devices.register("3335590022");
        // The create reply nests the new id under data.event_id; only this public event asks for a
        // pubsub node.
        int concert = new JSONObject(Devices.post(bob, "event/create", "subject=Concerto+al+parco&status=1&createXmppNode=true"
                + "&isPublic=1&location=Parco+Sempione&location_lat=45.4725&location_lon=9.1775&hasDate=0"))
                .getJSONObject("data").getInt("event_id");
        // A private event at the same coordinates, kept as the negative case for both the nearby
        // list and the text search.
        Devices.post(bob, "event/create", "subject=Concerto+privato&status=1&isPublic=0&location_lat=45.4725&location_lon=9.1775");

        Devices.registerApp("3335590021");
        Devices.goOnline();
        Application app = RuntimeEnvironment.getApplication();
        // The nearby search needs a position, so permission, an enabled GPS provider and a stored
        // fix are all set before the screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix, 45.4642/9.19, is about 1.3 km from the park at 45.4725/9.1775, so the concert
        // counts as near.
        AppPreferences.getInstance().setLocation(EventTest.here());

        // the search opens on the public events near the user
        EventSearchActivity search = Robolectric.buildActivity(EventSearchActivity.class).setup().get();
        RecyclerView list = search.findViewById(R.id.eventList);
        // Equality with a single subject proves the list holds exactly the public event, with the
        // private one left out.
        Devices.waitFor(() -> subjects(list).equals("Concerto al parco"));

        // and by text (its place), leaving out private events
        SearchView query = (SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Submitting runs the search; "privato" is in the private event's subject, so an empty
        // list shows private events stay hidden even when the text matches.
        query.setQuery("privato", true);
        Devices.waitFor(() -> list.getAdapter().getItemCount() == 0);
        // The lower-case "sempione" appears only in the place "Parco Sempione", not the subject,
        // so the match must come from the location.
        query.setQuery("sempione", true);
        Devices.waitFor(() -> subjects(list).equals("Concerto al parco"));

        // a tap unfolds its cell; its details (as the list's click handler opens a public event not stored) join it
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        // Rebuilds the intent the list's click handler starts for a public event not yet stored,
        // wrapping the adapter's first item with Parceler.
        Intent details = new Intent(app, EventDetailsActivity.class).putExtra("start_chat", true)
                .putExtra("PUBLIC_EVENT", Parcels.wrap(((com.lanlaria.adapters.EventListAdapter2) list.getAdapter()).getItems().get(0)));
        EventDetailsActivity event = Robolectric.buildActivity(EventDetailsActivity.class, details).setup().get();
        event.findViewById(R.id.acceptBtn).performClick();
        // The event is absent from Realm until the join stores it, hence the null check before
        // comparing the stored status with Accepted's ordinal.
        Devices.waitFor(() -> {
            Event joined = Event.getById(concert, RealmManager.getDb());
            return joined != null && joined.getStatus() == Constants.EventUserStatus.Accepted.ordinal();
        });
        // Bob's own view of the event on the server must list the app user's uuid among its users.
        String members = new JSONObject(Devices.post(bob, "event/get", "event=" + concert)).getJSONObject("data").getJSONArray("users").toString();
        assertTrue(members, members.contains(AppPreferences.getInstance().getUserUuid()));
    }

    /** The subjects the list shows, one a line. */
    @SuppressWarnings("unchecked")
    private static String subjects(RecyclerView list) {
        StringBuilder subjects = new StringBuilder();
        // Each item is cast to Event to read its subject; lines are joined with newlines and no
        // trailing separator.
        for (GroupChat event : (List<GroupChat>) ((com.lanlaria.adapters.EventListAdapter2) list.getAdapter()).getItems()) {
            subjects.append(subjects.length() > 0 ? "\n" : "").append(((Event) event).getSubject());
        }
        return subjects.toString();
    }
}

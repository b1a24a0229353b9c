/*
 * Shows public events in a list, starting from those stored in preferences and replacing them with
 * nearby results fetched from the stored location or with the results of a typed search. A single
 * callback receives both kinds of results, clears the shared list, merges the returned data into
 * it and marks those events seen in the database. Listeners on the sync service and the location
 * client are added in onResume and removed in onPause, so location updates and sync dismissals
 * only act while the screen is in the foreground. The searching flag and the adapter's item count
 * decide whether the list or an image with status text is shown.
 */
package com.lanlaria.activities.events;

import android.app.SearchManager;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlaria.R;
import com.lanlaria.activities.chat.ChatActivity;
import com.lanlaria.adapters.EventListAdapter2;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.adapter.NoOpItemListener;
import com.lanlaria.base.common.Constants;
import com.lanlaria.base.model.GroupChat;
import com.lanlaria.base.model.GroupChatUser2;
import com.lanlaria.callback.SelectionListener;
import com.lanlaria.database.RealmManager;
import com.lanlaria.event.EventController;
import com.lanlaria.model.Event;
import com.lanlaria.model.EventsSeen;
import com.lanlaria.ping.LocationCallback;
import com.lanlaria.ping.LocationHelper;
import com.lanlaria.ping.PingServiceController;
import com.lanlaria.service.AppServices;

import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Event search activity
 */
public class EventSearchActivity extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * These views are assigned by ButterKnife.bind in onCreate, so they are null until that call
     * and must not be used before it.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.mainImage)
    ImageView mainImage;
    @BindView(R.id.title)
    TextView titleText;
    @BindView(R.id.desc)
    TextView descText;
    @BindView(R.id.buttonAct)
    Button buttonAct;
    @BindView(R.id.eventList)
    RecyclerView eventList;
    @BindView(R.id.swipeRefresh)
    SwipeRefreshLayout swipeRefresh;
    private EventListAdapter2 eventAdapter;
    /**
     * Shared by nearby and text searches, so whichever response arrives last decides what the list
     * shows.
     */
    private final EventsFetchCallback eventsCallback = new EventsFetchCallback();
    /**
     * True while a request is pending, which makes updateViewState show the searching message
     * instead of the list; cleared by the fetch callback and by the sync observer's dismiss.
     */
    private boolean searching = false;
    private EventsDataObserver dataObserver = new EventsDataObserver();
    private LocationHandler locationHandler = new LocationHandler();
    private SearchView searchView;
    /**
     * Reused for every response: it is cleared at the start of each callback and then handed to
     * the adapter.
     */
    private List<GroupChat> events = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_search);
        // Binding must come before any use of the view fields below.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        swipeRefresh.setOnRefreshListener(this);
        // set up the list view
        eventAdapter = new EventListAdapter2(this, AppPreferences.getInstance().getPublicEvents(),
                new EventClickHandler());
        eventList.setLayoutManager(new LinearLayoutManager(this));
        eventList.setAdapter(eventAdapter);
        mainImage.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(
                this, R.drawable.noevent));
        titleText.setText(R.string.PUBLIC_EVENTS_TITLE);
        buttonAct.setVisibility(View.GONE);
        // Sets searching before updateViewState runs on the next line, so the searching message
        // shows only when a request or location lookup was actually started.
        fetchNearbyEvents();

        updateViewState();
    }

    /**
     * Records each event id as seen inside one transaction; an id that already has a row throws a
     * primary key exception, which is ignored, so repeating a call for the same events adds
     * nothing.
     */
    private void markEventsSeen(List<GroupChat> events) {
        RealmManager.getDb().beginTransaction();
        for (GroupChat group : events) {
            try {
                RealmManager.getDb().createObject(EventsSeen.class, group.getId());
            } catch (RealmPrimaryKeyConstraintException e) {
                // already there
            }
        }
        RealmManager.getDb().commitTransaction();
    }

    @Override
    protected void onPause() {
        // Removing both listeners here pairs with the additions in onResume, so no callback
        // reaches the views while the screen is paused.
        AppServices.getInstance().getSyncService().removeListener(dataObserver);
        AppServices.getInstance().getPingClient().removeListener(locationHandler);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppServices.getInstance().getPingClient().addListener(locationHandler);
        AppServices.getInstance().getSyncService().addListener(dataObserver);
        // Re-evaluates the layout in case the flag or the list changed while paused.
        updateViewState();
    }

    /**
     * Picks one of three states: a pending request shows the image, title and searching text with
     * the list hidden; an empty adapter shows the same block with the no-event text; otherwise
     * only the list is visible. For example, a finished search with zero results leaves searching
     * false and a count of 0, so the second branch runs.
     */
    private void updateViewState() {
        if (searching) {
            descText.setText(R.string.searching_events);
            swipeRefresh.setVisibility(View.GONE);
            setContentVisibility(View.VISIBLE);
        } else if (eventAdapter.getItemCount() <= 0) {
            descText.setText(R.string.no_event_found);
            swipeRefresh.setVisibility(View.GONE);
            setContentVisibility(View.VISIBLE);
        } else {
            setContentVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);
        }
    }

    private void setContentVisibility(int visible) {
        mainImage.setVisibility(visible);
        titleText.setVisibility(visible);
        descText.setVisibility(visible);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_public_events, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // Collapsing the search box puts the stored public events back in the list, replacing
        // whatever a text search showed.
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                refreshEvents();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }
        });
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);

        searchView = (SearchView) item.getActionView();
        // Lets the expanded search view take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint(getString(R.string.search_event));
        // The close button is disabled and left without an image, so the query cannot be cleared
        // through it.
        ImageView v = (ImageView) searchView.findViewById(R.id.search_close_btn);
        v.setEnabled(false);
        v.setImageDrawable(null);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Queries under three characters are ignored, e.g. "ab" sends nothing while "abc"
                // starts a search; focus is cleared in either case.
                if (newText.length() >= 3)
                searchEvents(newText);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone starts no search; only a submit does.
                return true;
            }
        });
        return true;
    }

    private void fetchNearbyEvents() {
        // Without location access no request is made, the refresh indicator stops, and searching
        // stays false.
        if (!LocationHelper.isLocationAvailable(this)) {
            swipeRefresh.setRefreshing(false);
            return;
        }
        // With a stored location the nearby request goes out at once; without one, a fresh
        // location is requested and searching stays true until a response or a sync dismissal
        // clears it.
        Location location = AppPreferences.getInstance().getLocation();
        searching = true;
        if (location != null) {
            // The coordinates are sent as decimal strings taken from the stored location.
            EventController.getInstance(this).fetchNearbyPublic(String.valueOf(location.getLatitude()),
                    String.valueOf(location.getLongitude()),
                    eventsCallback);
        } else if (LocationHelper.isLocationAvailable(getApplicationContext())) {
            PingServiceController.getInstance(this).requestLocation();
        }
    }

    /**
     * Restores the list to the public events kept in preferences without any network request.
     */
    private void refreshEvents() {
        eventAdapter.setEvents(AppPreferences.getInstance().getPublicEvents());
        updateViewState();
        eventAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Consumes the selection; searching itself is driven by the action view's listeners.
            case R.id.action_search:
                return true;
            // The home button shows the stored events again and returns true, skipping the default
            // handling.
            case android.R.id.home:
                refreshEvents();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void searchEvents(String query) {
        // The flag and view update come before the request so the searching message is visible
        // while it is pending.
        searching = true;
        updateViewState();
        EventController.getInstance(this).searchPublicEvents(query, eventsCallback);
    }

    @Override
    public void onRefresh() {
        // Pull to refresh repeats the nearby fetch; when location is unavailable the spinner is
        // simply stopped.
        fetchNearbyEvents();
    }

    private class EventClickHandler extends NoOpItemListener {
        @Override
        public void onItemClick(Object object, View view) {
            openEvent((Event) object, view);
        }
        /**
         * Looks the event up in the local database: a stored, unbanned event that the user created
         * or answered Accepted or Maybe opens its chat by id; any other stored event opens the
         * details screen by id; an event not stored locally is passed whole as a parcel to the
         * details screen.
         */
        public void openEvent(Event event, View view) {
            Intent intent;

            Event event2 = Event.getById(event.getId(), RealmManager.getDb());
            if (event2 != null) {
                if ((!event2.isBanned()) && (event2.isCreatedByMe() || event2.getStatus() == Constants.EventUserStatus.Accepted.ordinal() || event2.getStatus() == Constants.EventUserStatus.Maybe.ordinal())) {
                    intent = new Intent(EventSearchActivity.this, ChatActivity.class);
                    intent.putExtra("EVENT_ID", event2.getId());
                } else {
                    intent = new Intent(EventSearchActivity.this, EventDetailsActivity.class);
                    intent.putExtra("start_chat", true);
                    intent.putExtra("event_id", event.getId());
                }
            } else {
                intent = new Intent(EventSearchActivity.this, EventDetailsActivity.class);
                intent.putExtra("start_chat", true);
                intent.putExtra("PUBLIC_EVENT", Parcels.wrap(event));
            }
            startActivity(intent);
        }
    }

    /**
     * Only onDismiss reacts; every other sync callback here is empty.
     */
    private class EventsDataObserver implements SelectionListener {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onHide() {

        }

        @Override
        public void onContactBlocked(GroupChat group) {

        }

        @Override
        public void onContactAdded(GroupChat group) {

        }

        @Override
        public void onContactRemoved(GroupChatUser2 contact) {

        }

        @Override
        public void onContactUpdated(GroupChat group) {

        }

        @Override
        public void onMessage(int what, String message) {

        }

        @Override
        public void onMembersLoaded(String groupId, List<GroupChatUser2> users) {

        }

        @Override
        public void onClear() {
        }

        @Override
        public void onDismiss() {
            // Skipped once the activity is finishing, so views are not updated during teardown.
            if (!isFinishing()) {
                // Marks the stored public events as seen, not the results of the last search.
                markEventsSeen(AppPreferences.getInstance().getPublicEvents());
                swipeRefresh.setRefreshing(false);
                searching = false;
                eventAdapter.notifyDataSetChanged();
                updateViewState();
            }
        }

        @Override
        public void onWarning(int warning, String message) {

        }

        @Override
        public void onError(int code, String message) {

        }
    }

    private class EventsFetchCallback implements EventController.SearchCallback {
        @Override
        public void onSearchResult(boolean success, JSONObject response) {
            // Stops the spinner and the searching state whether or not the request succeeded.
            swipeRefresh.setRefreshing(false);
            searching = false;
            // Clearing first means a failure, an empty "data" array or a JSON error all leave the
            // list empty, which then shows the no-event text.
            events.clear();
            if (success) {
                try {
                    JSONArray array = response.getJSONArray("data");
                    if (array.length() > 0) {
                        // Adds the events parsed from the response array to the shared list.
                        EventController.getInstance(EventSearchActivity.this).mergeEvents(array, events);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            eventAdapter.setEvents(events);
            eventAdapter.notifyDataSetChanged();
            // Events that were just shown are recorded as seen.
            markEventsSeen(events);
            updateViewState();
        }
    }

    private class LocationHandler implements LocationCallback {
        @Override
        public void onLocationChanged(Location location) {
            // Every non-null update starts a new nearby search while the screen is resumed and the
            // search view is not expanded.
            if (location != null && (searchView == null || searchView.isIconified())) {
                fetchNearbyEvents();
            }
        }

        /**
         * GPS state changes need no reaction here.
         */
        @Override
        public void onGpsStateChanged(boolean enabled) {
        }
    }
}

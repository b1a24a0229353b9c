package com.lanlaria.activities.events;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlaria.R;
import com.lanlaria.activities.chat.ChatActivity;
import com.lanlaria.adapters.EventTabsAdapter;
import com.lanlaria.base.common.Constants;
import com.lanlaria.base.dialogs.AppResources;
import com.lanlaria.database.RealmManager;
import com.lanlaria.event.EventController;
import com.lanlaria.helper.AlertDialogHelper;
import com.lanlaria.helper.DateHelper;
import com.lanlaria.model.Event;

import org.parceler.Parcels;

/**
 * Details of one event: picture, title, date, place, description and who proposed it, with the
 * answer buttons (accept, maybe, decline) and, for a stored event, its members by answer in
 * EventUsersFragment pages. The event is the stored one with extra event_id, or a public event
 * found by search (extra PUBLIC_EVENT, a wrapped Event) that an answer stores first. With
 * start_chat, a positive answer opens the event's chat. USER_STATUS picks the members page shown.
 */
public class EventDetailsActivity extends AppCompatActivity {

    /**
     * Member pages in tab order.
     */
    private static final Constants.EventUserStatus[] PAGES = {
            Constants.EventUserStatus.Accepted,
            Constants.EventUserStatus.Maybe,
            Constants.EventUserStatus.Declined,
            Constants.EventUserStatus.Invited
    };

    private static final int[] PAGE_TITLES = {
            R.string.partecipanti,
            R.string.forse,
            R.string.assenti,
            R.string.invitato
    };

    private Event event;
    private boolean publicEvent = false;
    private boolean startChat;

    private Button acceptBtn;
    private Button maybeBtn;
    private Button declineBtn;
    private Button chatBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        startChat = getIntent().getBooleanExtra("start_chat", false);

        int eventId = getIntent().getIntExtra("event_id", 0);

        if (eventId > 0) {
            event = Event.getById(eventId, RealmManager.getDb());
        }

        if (event == null && getIntent().hasExtra("PUBLIC_EVENT")) {
            event = Parcels.unwrap(getIntent().getParcelableExtra("PUBLIC_EVENT"));

            // A public event the user already answered is stored; the stored copy is shown then.
            Event stored = event != null ? Event.getById(event.getId(), RealmManager.getDb()) : null;

            if (stored != null) {
                event = stored;
            } else {
                publicEvent = true;
            }
        }

        if (event == null) {
            finish();
            return;
        }

        acceptBtn = findViewById(R.id.acceptBtn);
        maybeBtn = findViewById(R.id.maybeBtn);
        declineBtn = findViewById(R.id.declineBtn);
        chatBtn = findViewById(R.id.chatBtn);

        acceptBtn.setOnClickListener(v -> answer(Constants.EventUserStatus.Accepted));
        maybeBtn.setOnClickListener(v -> answer(Constants.EventUserStatus.Maybe));
        declineBtn.setOnClickListener(v -> answer(Constants.EventUserStatus.Declined));
        chatBtn.setOnClickListener(v -> openChat());

        bindEvent();
        setupMembers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void bindEvent() {
        setTitle(event.getSubject());

        ImageView image = findViewById(R.id.eventImage);
        TextView title = findViewById(R.id.eventTitle);
        TextView date = findViewById(R.id.eventDate);
        TextView place = findViewById(R.id.eventPlace);
        TextView desc = findViewById(R.id.eventDesc);
        TextView owner = findViewById(R.id.eventOwner);

        if (event.getUrl_picture() != null && !event.getUrl_picture().isEmpty()) {
            AppResources.getInstance().loadImage(event.getUrl_picture(), image);
        }

        title.setText(event.getSubject());

        if (event.isHasDate() && event.getStart_date() != null) {
            date.setVisibility(View.VISIBLE);
            date.setText(DateHelper.formatLongDateTime(event.getStart_date()));
        } else {
            date.setVisibility(View.GONE);
        }

        String where = event.getLocation() != null && !event.getLocation().isEmpty() ? event.getLocation() : event.getAddress();

        if (where != null && !where.isEmpty()) {
            place.setVisibility(View.VISIBLE);
            place.setText(where);
        } else {
            place.setVisibility(View.GONE);
        }

        desc.setText(event.getDesc());

        String ownerName = event.getOwner_2() != null ? event.getOwner_2().getUsername() : event.getDisplayName();
        owner.setText(getString(R.string.proposto_da, ownerName != null ? ownerName : ""));

        updateButtons();
    }

    /**
     * The answer buttons show while the event is open; the chat button once the user takes part.
     */
    private void updateButtons() {
        Constants.EventUserStatus status = publicEvent ? Constants.EventUserStatus.Found : Constants.EventUserStatus.fromIndex(event.getStatus());
        boolean open = !event.isClosed() && !event.isBanned() && !event.isCreatedByMe();

        acceptBtn.setVisibility(open ? View.VISIBLE : View.GONE);
        maybeBtn.setVisibility(open ? View.VISIBLE : View.GONE);
        declineBtn.setVisibility(open && !publicEvent ? View.VISIBLE : View.GONE);

        acceptBtn.setEnabled(status != Constants.EventUserStatus.Accepted);
        maybeBtn.setEnabled(status != Constants.EventUserStatus.Maybe);
        declineBtn.setEnabled(status != Constants.EventUserStatus.Declined);

        boolean member = event.isCreatedByMe() || status == Constants.EventUserStatus.Accepted || status == Constants.EventUserStatus.Maybe;
        chatBtn.setVisibility(member && !event.isBanned() ? View.VISIBLE : View.GONE);
    }

    private void setupMembers() {
        TabLayout tabs = findViewById(R.id.usersTabs);
        ViewPager pager = findViewById(R.id.usersPager);

        // A public event from the search has no stored members to list.
        if (publicEvent || event.getGroupChat_2() == null) {
            tabs.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);
            return;
        }

        EventTabsAdapter adapter = new EventTabsAdapter(getSupportFragmentManager());

        for (Constants.EventUserStatus status : PAGES) {
            adapter.addFragment(new EventUsersFragment()
                    .setUserStatus(status)
                    .setUsers(event.getGroupChat_2().getUsers()));
        }

        pager.setAdapter(adapter);
        tabs.setupWithViewPager(pager);

        for (int i = 0; i < PAGE_TITLES.length; i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);

            if (tab != null) {
                tab.setText(PAGE_TITLES[i]);
            }
        }

        int userStatus = getIntent().getIntExtra("USER_STATUS", -1);

        for (int i = 0; i < PAGES.length; i++) {
            if (PAGES[i].ordinal() == userStatus) {
                pager.setCurrentItem(i);
            }
        }
    }

    private void answer(Constants.EventUserStatus status) {
        EventController.EventResultCallback callback = new EventController.EventResultCallback() {
            @Override
            public void onComplete(boolean ok) {
                runOnUiThread(() -> onAnswered(ok, status));
            }

            @Override
            public void onCompleteEvent(boolean ok, Event model) {
                runOnUiThread(() -> onAnswered(ok, status));
            }
        };

        setButtonsEnabled(false);

        if (publicEvent) {
            EventController.getInstance(this).queueEventInsert(event, status, callback);
        } else {
            EventController.getInstance(this).queueStatusUpdate(event.getId(), status, false, callback);
        }
    }

    private void onAnswered(boolean ok, Constants.EventUserStatus status) {
        setButtonsEnabled(true);

        if (!ok) {
            AlertDialogHelper.showError(this);
            return;
        }

        // A public event is stored now, so the stored copy is used from here on.
        Event stored = Event.getById(event.getId(), RealmManager.getDb());

        if (stored != null) {
            event = stored;
            publicEvent = false;
        }

        if (status == Constants.EventUserStatus.Declined) {
            finish();
        } else if (startChat) {
            openChat();
        } else {
            updateButtons();
            setupMembers();
        }
    }

    private void setButtonsEnabled(boolean enabled) {
        acceptBtn.setClickable(enabled);
        maybeBtn.setClickable(enabled);
        declineBtn.setClickable(enabled);
    }

    private void openChat() {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("EVENT_ID", event.getId());

        startActivity(intent);
        finish();
    }
}

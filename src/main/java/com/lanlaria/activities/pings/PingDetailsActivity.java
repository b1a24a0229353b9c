/*
 * Shows the ping history of one PingLists entry, chosen by the CONTACT_ID extra. A RecyclerView
 * lists its pings newest first, and a header shows the inviati, ricevuti and risposti counts.
 * refreshPings picks the waiting incoming ping, expiring it in Realm when its time has passed, and
 * recomputes the counts. It runs on create, on resume, and whenever the ping service reports a
 * received or expired ping while the screen is resumed. Row accept and decline actions go to
 * PingServiceController, and the menu opens ChatActivity for the same contact and closes this
 * screen.
 */
package com.lanlaria.activities.pings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlaria.R;
import com.lanlaria.activities.chat.ChatActivity;
import com.lanlaria.adapters.PingListAdapter;
import com.lanlaria.base.adapter.NoOpItemListener;
import com.lanlaria.base.common.Constants;
import com.lanlaria.delegates.BadgeCounter;
import com.lanlaria.database.RealmManager;
import com.lanlaria.model.Contacts;
import com.lanlaria.model.Ping;
import com.lanlaria.model.PingLists;
import com.lanlaria.model.PingedUsers;
import com.lanlaria.ping.PingListener;
import com.lanlaria.ping.PingServiceController;
import com.lanlaria.service.AppServices;

import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PingDetailsActivity extends AppCompatActivity {

    @BindView(R.id.view_pinglist)
    RecyclerView pingListView;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.text_inviati)
    TextView text_inviati;

    @BindView(R.id.text_risposti)
    TextView text_risposti;

    @BindView(R.id.text_ricevuti)
    TextView text_ricevuti;

    /**
     * Built once in onCreate over the sorted RealmResults; refreshPings only asks it to redraw.
     */
    protected PingListAdapter pingAdapter;
    /**
     * Set in onCreate and read by every later method, so it must be non-null for the screen to
     * work.
     */
    private PingLists pingList;
    /**
     * One instance, so the listener removed in onPause is the same one added in onResume.
     */
    private PingUpdateListener pingUpdateListener = new PingUpdateListener();

    /**
     * refreshPings always sets hasWaitingPing and waitingPing together: true with a ping, or false
     * with null.
     */
    private Boolean hasWaitingPing = false;
    private Ping waitingPing = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pingdetails);

        ButterKnife.bind(this);

        PingLists sSorgente = null;

        String pingListForUUID = getIntent().getStringExtra("CONTACT_ID");
        // The result is used without a null check, so CONTACT_ID must name an existing PingLists
        // entry.
        sSorgente = PingLists.getById(pingListForUUID);
        pingList = sSorgente;

        toolbar.setTitle(getString(R.string.pingdi, sSorgente.getFullUsername()));
        setSupportActionBar(toolbar);

        pingListView.setHasFixedSize(true);
        pingListView.setLayoutManager(new LinearLayoutManager(this));

        // Sorting by date descending puts the newest ping at the top. The adapter receives the
        // RealmResults itself, not a copy.
        RealmResults<Ping> pings = sSorgente.getPings().sort("date", Sort.DESCENDING);
        pingAdapter = new PingListAdapter(this,
                RealmManager.getDb(),
                sSorgente,
                pings,
                new PingActionListener()
        );
        pingListView.setAdapter(pingAdapter);

        // The first pass sets the waiting ping and header before display; onResume runs it again.
        refreshPings();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_write, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is not checked, so any menu item opens the chat.
        Intent intent = new Intent(this, ChatActivity.class);
        Contacts c = pingList.getUser();
        // Prefers the linked contact's uuid under CONTACT. Without a contact, the list's user id
        // is sent under PINGLISTUUID.
        if (c != null) {
            intent.putExtra("CONTACT", c.getUuid());
        } else {
            intent.putExtra("PINGLISTUUID", pingList.getId_user());
        }
        startActivity(intent);
        // Closing here means Back from the chat does not return to this screen.
        finish();
        return true;
    }

    /**
     * Reflects the most recent refreshPings call.
     */
    public Ping getWaitingPing() {
        return waitingPing;
    }

    public Boolean isWaitingPing() {
        return hasWaitingPing;
    }

    /**
     * In one Realm transaction, marks every ping of this list as displayed. For a ping with pinged
     * users, only the entry whose id_user equals the list's user is flagged. For example, a ping
     * to users A and B, in A's list, flags only A's entry. Pings with no pinged users are flagged
     * on the ping itself. BadgeCounter is refreshed before the commit.
     */
    public void markPingsDisplayed() {
        RealmManager.getDb().beginTransaction();


        Collection<Ping> titlePings = pingList.getPings();
        for (Ping pingCursor : titlePings) {
            if (pingCursor.getPingedUsers().size() > 0) {
                for (PingedUsers pingedUser : pingCursor.getPingedUsers()) {
                    // equals is called on the pinged user's id, so every PingedUsers entry here
                    // needs a non-null id.
                    if (pingedUser.getId_user().equals(pingList.getId_user()))
                        pingedUser.setDisplayed(true);
                }
            } else {
                pingCursor.setDisplayed(true);
            }
        }

        BadgeCounter.getInstance().refreshPings();
        RealmManager.getDb().commitTransaction();
    }

    /**
     * Determines the waiting ping first, then rebuilds the header counts, then redraws the list.
     */
    public void refreshPings() {
        if (pingList.getPings().size() > 0) {
            // Collects incoming pings still in Wait state, in the collection's own order.
            List<Ping> filteredPings = new ArrayList<>();
            Collection<Ping> ts = pingList.getPings();
            for (Ping ps : ts) {
                if (ps.getState() == Constants.PingState.Wait.getValue() && ps.getType() == Constants.PingType.In.getValue()) {
                    filteredPings.add(ps);
                }
            }
            if (filteredPings.size() > 0) {
                // Takes the last match; with matches [p1, p2], only p2 is checked for expiry.
                Ping p = filteredPings.get(filteredPings.size() - 1);
                // p came from the filter, so in practice only isExpired decides between expiring
                // it and keeping it as the waiting ping.
                if (p.getState() == Constants.PingState.Wait.getValue() && p.getType() == Constants.PingType.In.getValue() && p.isExpired()) {
                    // The state change must be written inside a Realm transaction; afterwards the
                    // ping no longer passes the Wait filter.
                    RealmManager.getDb().executeTransaction(realm -> {
                        p.setState(Constants.PingState.Expired.getValue());
                    });
                    hasWaitingPing = false;
                    waitingPing = null;
                } else {
                    hasWaitingPing = true;
                    waitingPing = p;
                }
            } else {
                hasWaitingPing = false;
                waitingPing = null;
            }
        } else {
            hasWaitingPing = false;
            waitingPing = null;
        }

        //AGGIORNA I DATI NELL'HEADER
        int inviati = 0;
        int risposti = 0;
        int ricevuti = 0;

        // ricevuti counts incoming pings and inviati outgoing ones. risposti gains one for each
        // pinged user of an outgoing ping whose id matches the list's user and whose state is
        // Accepted or Autopong. It gains one more for any ping whose own state is Accepted or
        // Autopong. For example, an outgoing Accepted ping whose matching user is Autopong adds 2.
        Collection<Ping> titlePings = pingList.getPings();
        for (Ping ps : titlePings) {
            if (ps.getType() == Constants.PingType.In.getValue()) {
                ricevuti++;
            } else if (ps.getType() == Constants.PingType.Out.getValue()) {
                inviati++;
                Collection<PingedUsers> users = ps.getPingedUsers();
                for (PingedUsers user : users) {
                    // The null check on the list's user id comes first, so equals is never called
                    // on null.
                    if (pingList.getId_user() != null && pingList.getId_user().equals(user.getId_user()) && (user.getState() == Constants.PingState.Accepted.getValue() || user.getState() == Constants.PingState.Autopong.getValue()))
                        risposti++;
                }
            }
            if (ps.getState() == Constants.PingState.Accepted.getValue() || ps.getState() == Constants.PingState.Autopong.getValue())
                risposti++;
        }

        text_inviati.setText(getString(R.string.inviati, inviati));
        text_ricevuti.setText(getString(R.string.ricevuti, ricevuti));
        text_risposti.setText(getString(R.string.risposti, risposti));


        // Redraws rows so state changes, such as a newly expired ping, become visible.
        pingAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for ping events, then refreshes to catch changes made while paused, then marks
        // everything displayed.
        AppServices.getInstance().getPingService().addListener(pingUpdateListener);
        refreshPings();
        markPingsDisplayed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // After removal the service can no longer trigger refreshPings while the screen is not
        // resumed.
        AppServices.getInstance().getPingService().removeListener(pingUpdateListener);
    }

    /**
     * Maps row actions to states: PingAccept becomes Accepted and PingDecline becomes Deny. Any
     * other action, or a null item, does nothing. The change is sent to PingServiceController by
     * ping id instead of being written here.
     */
    private class PingActionListener extends NoOpItemListener<Ping> {

        @Override
        public void onItemAction(final Ping item, Constants.ItemActions action, View view) {
            Constants.PingState newState = null;

            switch (action) {
                case PingAccept:
                    newState = Constants.PingState.Accepted;
                    break;
                case PingDecline:
                    newState = Constants.PingState.Deny;
                    break;
                default:
                    break;
            }

            if (newState != null && item != null) {
                PingServiceController controller = PingServiceController.getInstance(PingDetailsActivity.this);
                controller.setPingState(item.getId(), newState);
            }
        }
    }

    /**
     * Only received and expired events cause a refresh; onRefresh and onPingUpdated do nothing.
     */
    private class PingUpdateListener implements PingListener {

        @Override
        public void onRefresh() {

        }

        @Override
        public void onPingReceived(Ping ping) {
            refreshPings();
        }

        @Override
        public void onPingExpired(Ping ping) {
            refreshPings();
        }

        @Override
        public void onPingUpdated(Ping ping) {

        }
    }
}

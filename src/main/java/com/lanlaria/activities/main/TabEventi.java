/*
 * Shows the signed-in user's events in a list, or an empty-state image, title, text and button
 * when there are none. The adapter is built over the Realm database only while the user is logged
 * in, either when the view is made or later in onResume(). onTabShown is the single refresh point that
 * the sync and chat listeners, the action mode and the delete flow all call back into. A long
 * press opens an action mode for multi-selection, and its delete item removes the chosen events
 * through EventController, asking for confirmation first when needed. onResume() registers both listeners
 * and onPause() removes them, so the two calls stay paired.
 */
package com.lanlaria.activities.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanlaria.R;
import com.lanlaria.activities.chat.ChatActivity;
import com.lanlaria.activities.events.EventCreateActivity;
import com.lanlaria.activities.events.EventDetailsActivity;
import com.lanlaria.activities.events.walkthrough.EventWalkthroughActivity;
import com.lanlaria.adapters.EventListAdapter;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.adapter.NoOpItemListener;
import com.lanlaria.base.common.Constants;
import com.lanlaria.base.model.GroupChat;
import com.lanlaria.base.model.GroupChatUser2;
import com.lanlaria.base.model.Message2;
import com.lanlaria.callback.ChatCallbacks;
import com.lanlaria.callback.Marker;
import com.lanlaria.callback.RealmRepository;
import com.lanlaria.callback.SelectionListener;
import com.lanlaria.database.RealmManager;
import com.lanlaria.event.EventController;
import com.lanlaria.helper.AlertDialogHelper;
import com.lanlaria.model.DateRange;
import com.lanlaria.model.Event;
import com.lanlaria.service.AppServices;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TabEventi extends CachedViewFragment {

    /**
     * Null until the user is logged in when the view is made or when onResume() runs; most uses check for
     * null first.
     */
    protected EventListAdapter eventAdapter = null;
    /**
     * Non-null while the selection action mode is open. It decides whether an item click opens the
     * event or goes to selection, and a second long press is refused while it is set.
     */
    private ActionMode actionMode = null;
    private Unbinder unbinder;
    /**
     * Created once per fragment, so the same instances are passed to addListener in onResume() and to
     * removeListener in onPause().
     */
    private SessionListener sessionListener = new SessionListener();
    private EventsListener eventsListener = new EventsListener();
    /**
     * Taken from the adapter's getValue(); a date filter is applied through it when a date range
     * is set.
     */
    private RealmRepository adapterState = null;
    @BindView(R.id.buttonAct) Button buttonAct;
    private KProgressHUD progressHud;
    @BindView(R.id.view_eventlist) RecyclerView eventListView;
    @BindView(R.id.mainImage) ImageView mainImage;
    @BindView(R.id.titleText) TextView titleText;
    @BindView(R.id.descText) TextView descText;
    /**
     * Bounds of the date range. When both are null onTabShown reloads everything; otherwise it
     * applies the range as a filter.
     */
    private Date fromDate;
    private Date toDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_eventi, container, false);
        // The returned Unbinder is kept for onDestroyView(); the bound fields below are only usable after this
        // call.
        unbinder = ButterKnife.bind(this, rootView);

        // Initialize recycler view with list
        eventListView.setHasFixedSize(true);
        eventListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Without a login no adapter is created here; onResume() tries again later.
        if (AppPreferences.getInstance().isLoggedIn()) {
            eventAdapter = new EventListAdapter(getContext(), RealmManager.getDb(),
                    new EventItemClickListener(), new EmptyEventListener());
            eventListView.setAdapter(eventAdapter);
            adapterState = eventAdapter.getValue();
        }
        // Configured once here and reused by every delete run.
        progressHud = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        // The empty-state views are filled in regardless of the data; updateVisibility decides
        // whether they or the list are shown.
        mainImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.noevent));
        titleText.setText(R.string.EVENT_TITLE);
        descText.setText(getString(R.string.EVENT_TEXT));
        buttonAct.setText(R.string.EVENT_BUTTON);
        onTabShown();

        return rootView;
    }

    // Releases the view bindings
    @Override
    public void onDestroyView() {
        // Runs after the superclass call; once unbound, every bound view field is null.
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * With no date range, reloads the adapter from the database and then switches between the list
     * and the empty state. With a range, sets the filter on adapterState and asks the adapter to
     * refresh, leaving visibility as it was. Does nothing while there is no adapter.
     */
    @Override
    protected void onTabShown() {
        Log.d("Tab Eventi", "Notify called!");

        if (eventAdapter != null) {
            if(toDate==null && fromDate==null) {
                eventAdapter.loadData(RealmManager.getDb());
                updateVisibility();
            }
            else {
                adapterState.setDateFilter(new DateRange(fromDate, toDate));
                eventAdapter.refresh();
            }
        }
    }

    @OnClick(R.id.buttonAct)
    void btnActivityClick(View v) {
        onAddClick();
    }

    /**
     * Shows the list when the adapter holds at least one event, and otherwise the four empty-state
     * views, so exactly one of the two groups is visible. The eventListView check skips the work
     * once unbind has nulled the bound fields.
     */
    private void updateVisibility() {
        if (eventListView != null) {
            if (eventAdapter != null && eventAdapter.getEventCount() > 0) {
                eventListView.setVisibility(View.VISIBLE);
                mainImage.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                descText.setVisibility(View.GONE);
                buttonAct.setVisibility(View.GONE);
            } else {
                eventListView.setVisibility(View.GONE);
                mainImage.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                descText.setVisibility(View.VISIBLE);
                buttonAct.setVisibility(View.VISIBLE);
            }
        }
    }

    // Stops listening for sync and chat updates
    @Override
    public void onPause() {
        super.onPause();

        // Removes the same listener instances that onResume() added.
        AppServices.getInstance().getSyncService().removeListener(sessionListener);
        AppServices.getInstance().getNotifier().removeListener(eventsListener);
    }

    // Sets up the list if needed, listens for updates and refreshes
    @Override
    public void onResume() {
        super.onResume();

        // Creates the adapter here if the user logged in after the view was made, mirroring
        // onCreateView, so the list appears without recreating the fragment.
        if (AppPreferences.getInstance().isLoggedIn() && eventAdapter == null) {
            eventAdapter = new EventListAdapter(getContext(), RealmManager.getDb(),
                    new EventItemClickListener(), new EmptyEventListener());
            eventListView.setAdapter(eventAdapter);
            adapterState = eventAdapter.getValue();
        }

        AppServices.getInstance().getSyncService().addListener(sessionListener);
        AppServices.getInstance().getNotifier().addListener(eventsListener);
        onTabShown();
    }

    /**
     * Copies the selection into a new list, so the later deletion works on a fixed snapshot. Only
     * events the user created that are still open (undated or not expired, and not closed) need
     * confirmation. If any selected event is like that, the dialog asks first; otherwise
     * everything is deleted at once. Example: one closed event plus one open event of the user's
     * own gives true, so the dialog appears.
     */
    private void confirmDeleteSelected() {
        final List<Event> selected = new ArrayList<Event>(eventAdapter.getSelectedItems());

        // An empty selection does nothing, and the action mode stays open.
        if (selected.size() > 0) {
            io.reactivex.Observable.fromIterable(selected)
                    .any(event -> event.isCreatedByMe() && (!event.isHasDate() || !event.isExpired()) && !event.isClosed())
                    .subscribe((Boolean anyCreated) -> {
                        if (anyCreated) {
                            AlertDialog dialog = buildDeleteDialog(selected);

                            dialog.show();
                        } else {
                            deleteEvents(selected);
                        }
                    });
        }
    }

    /**
     * Shows the HUD once, then deletes each event. Only the final event is flagged as last,
     * so just one completion runs the delayed cleanup. For three events the flags are false,
     * false, true.
     */
    private void deleteEvents(List<Event> selected) {
        progressHud.show();

        for (Iterator<Event> it = selected.iterator(); it.hasNext(); ) {
            Event event = it.next();

            deleteEvent(event, !it.hasNext());
        }
    }

    /**
     * Yes runs deleteEvents on the same snapshot; no has no listener.
     */
    private AlertDialog buildDeleteDialog(List<Event> selected) {
        return new AlertDialog.Builder(getActivity())
            .setMessage(R.string.event_delete_message)
            .setTitle(R.string.dialog_title)
            .setPositiveButton(R.string.yes, (dialog, which) -> {deleteEvents(selected);})
            .setNegativeButton(R.string.no, null)
            .create();
    }

    /**
     * Posted to the main looper 500 ms after the last deletion's callback. It finishes any open
     * action mode, refreshes the tab and dismisses the HUD.
     */
    private void hideProgressDelayed() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (actionMode != null) {
                actionMode.finish();
            }
            onTabShown();
            progressHud.dismiss();
        }, 500);
    }

    /**
     * Closed events, and dated events that have expired, are queued for deletion directly. All
     * other events are first set to Declined through queueStatusUpdate, and only if that succeeds
     * are they queued for deletion.
     */
    private void deleteEvent(final Event event, final boolean isLast) {
        if(event.isClosed() || (event.isHasDate() && event.isExpired())) {
            EventController.getInstance(getContext()).queueDeleteEvent(event.getId(), new EventController.EventResultCallback() {
                @Override
                public void onComplete(boolean isSuccess) {
                    Log.d("Tab eventi", "Event deleted");
                    if (isLast) {
                        Log.d("Tab eventi", "Last event");
                        hideProgressDelayed();
                    }
                }

                @Override
                public void onCompleteEvent(boolean isSuccess, Event event) {

                }
            });
        }
        else {
            EventController.getInstance(getContext()).queueStatusUpdate(event.getId(), Constants.EventUserStatus.Declined, event.isCreatedByMe(), new EventController.EventResultCallback() {
                @Override
                public void onComplete(boolean isSuccess) {
                    // Deletion is chained inside this callback, so it is queued only after the
                    // status change has succeeded; a failed update leaves the event in place.
                    if (isSuccess) {
                        EventController.getInstance(getContext()).
                                queueDeleteEvent(event.getId(), new EventController.EventResultCallback() {
                                    @Override
                                    public void onComplete(boolean isSuccess) {
                                        Log.d("Tab eventi", "Event deleted");
                                        if (isLast) {
                                            Log.d("Tab eventi", "Last event");
                                            hideProgressDelayed();
                                        }
                                    }

                                    @Override
                                    public void onCompleteEvent(boolean isSuccess, Event event) {

                                    }
                                });
                    } else if (isLast) {
                        hideProgressDelayed();
                    }
                }

                @Override
                public void onCompleteEvent(boolean isSuccess, Event event) {

                }
            });
        }
    }

    private void onAddClick() {
        Intent intent;

        // The walkthrough replaces the creation screen only when an adapter exists, holds no
        // events and the event tour flag is not set. With no adapter, the create screen opens
        // directly.
        if (eventAdapter != null && eventAdapter.getEventCount() <= 0 && !AppPreferences.getInstance().isTourEvent()) {
            intent = new Intent(getActivity(), EventWalkthroughActivity.class);
        }
        else {
            intent = new Intent(getActivity(), EventCreateActivity.class);
        }

        startActivity(intent);
    }

    @Override
    public void onActionModeFinished() {
        // Finishes the current action mode only when one is open.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public boolean handleBackPress() {
        // Returning false leaves back-press handling to the caller.
        return false;
    }

    private void openEventDetails(Event event) {
        // The null check matters for asynchronous callers such as the refresh result in
        // handleEventClick.
        if (getContext() != null) {
            Intent intent = new Intent(getContext(), EventDetailsActivity.class);
            intent.putExtra("event_id", event.getId());
            intent.putExtra("start_chat", true);
            startActivity(intent);
        }
    }

    /**
     * Runs the multi-selection bar opened by a long press. It inflates the action menu, routes the
     * delete item to confirmDeleteSelected, and on destroy turns off adapter selection, refreshes
     * the tab and clears actionMode so item clicks open events again.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_action, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    confirmDeleteSelected();
                    return true;

                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(final ActionMode mode) {
            if (eventAdapter != null) {
                eventAdapter.setSelectionMode(false);
            }
            onTabShown();
            actionMode = null;
        }
    }

    /**
     * Registered with the sync service. Contact additions and clears reload the tab, while
     * messages and errors refresh the adapter only when the contact id equals the current user's
     * id; the other callbacks are ignored.
     */
    private class SessionListener implements SelectionListener {

        @Override
        public void onRefresh() {

        }

        @Override
        public void onContactAdded(GroupChat contact) {
            onTabShown();
        }

        @Override
        public void onMessage(int messageId, String contactId) {
            if (contactId.equals(AppPreferences.getInstance().getUserUuid()) && eventAdapter != null) {
                eventAdapter.refresh();
            }
        }

        @Override
        public void onHide() {

        }

        @Override
        public void onWarning(int warningId, String contactId) {
        }

        @Override
        public void onError(int errorId, String contactId) {
            if (contactId.equals(AppPreferences.getInstance().getUserUuid()) && eventAdapter != null) {
                eventAdapter.refresh();
            }
        }


        @Override
        public void onContactBlocked(GroupChat contact) {

        }

        @Override
        public void onContactUpdated(GroupChat contact) {

        }

        @Override
        public void onContactRemoved(GroupChatUser2 contact) {

        }

        @Override
        public void onClear() {
            onTabShown();
        }

        @Override
        public void onDismiss() {

        }

        @Override
        public void onMembersLoaded(String eventId, List<GroupChatUser2> members) {

        }
    }

    /**
     * Registered with the notifier. Every message change and sync completion reloads the whole tab
     * through onTabShown, while the user, topic, event, poll, member, unread and notification
     * callbacks are ignored.
     */
    private class EventsListener implements ChatCallbacks {

        @Override
        public void onMessageAdded(Message2 message) {
            onTabShown();
        }

        @Override
        public void onMessageSent(Message2 message) {
            onTabShown();
        }

        @Override
        public void onMessageDeleted(Message2 message) {
            onTabShown();
        }

        @Override
        public void onMessageRead(Message2 message) {
            onTabShown();
        }

        @Override
        public void onMessageUpdated(Message2 message, String prevKey) {
            onTabShown();
        }

        @Override
        public void onMessageRemoved(Message2 message) {
            onTabShown();
        }

        @Override
        public void onSyncComplete() {
            onTabShown();
        }

        @Override
        public void onUserReceived(Map<String, String> value) {

        }

        @Override
        public void onTopicReceived(Map<String, String> value) {

        }

        @Override
        public void onEventReceived(Map<String, String> value) {

        }

        @Override
        public void onPollReceived(Map<String, String> value) {

        }

        @Override
        public void onMemberReceived(Map<String, String> value) {

        }

        @Override
        public void onUnreadCount(int unreadCount) {

        }

        @Override
        public void onNotification(String notificationType, String data, Map<String, String> map) {

        }
    }

    /**
     * Turns the adapter's untyped item callbacks into Event handling; a long press starts
     * selection and a tap opens or selects.
     */
    private class EventItemClickListener extends NoOpItemListener {

        @Override
        public boolean onItemLongClick(Object item, View view) {
            return startActionMode((Event) item, view);
        }

        @Override
        public void onItemClick(Object item, View view) {
            handleEventClick((Event) item, view);
        }

        /**
         * Outside selection mode, an unbanned event goes straight to its chat if its status is
         * Maybe or Accepted, or if it is Declined but created by the user. Everything else goes to
         * the details screen: at once when its updated flag equals Updated, or otherwise after a
         * refresh, which opens the refreshed copy or shows an error if the refresh fails. Inside
         * selection mode the click passes the event to selectItem and redraws only its row.
         */
        public void handleEventClick(Event event, View view) {
            if (actionMode == null) {

                // Statuses other than these three skip the chat check and fall through to the
                // details path.
                switch (Constants.EventUserStatus.fromIndex(event.getStatus())) {
                    case Maybe:
                    case Accepted:
                    case Declined:
                        if (!event.isBanned()) {
                            // Example: a Declined event created by someone else fails all three
                            // tests, so it breaks out and opens details instead of chat.
                            if (event.isCreatedByMe() ||
                                    event.getStatus() == Constants.EventUserStatus.Accepted.ordinal() ||
                                    event.getStatus() == Constants.EventUserStatus.Maybe.ordinal()) {

                                Intent intent = new Intent(getContext(), ChatActivity.class);
                                intent.putExtra("EVENT_ID", event.getId());

                                startActivity(intent);
                                return;
                            }
                        }
                        break;
                }

                if (event.getUpdated() == Constants.EventUpdateStatus.Updated.ordinal()) {
                    openEventDetails(event);
                } else {
                    EventController.getInstance(getContext()).refreshEvent(event.getId(), new EventController.EventResultCallback() {
                        @Override
                        public void onComplete(boolean isSuccess) {
                        }

                        @Override
                        public void onCompleteEvent(boolean isSuccess, Event event) {
                            if (isSuccess) {
                                openEventDetails(event);
                            } else {
                                AlertDialogHelper.showMessage(R.string.changestatuserror, getActivity());
                            }
                        }
                    });
                }
            } else if (eventAdapter != null) {
                eventAdapter.selectItem(event);
                eventAdapter.refreshItem(eventAdapter.indexOf(event));
                Log.d("Tab Eventi", "Notify called!");
            }
        }

        /**
         * Returns false when there is no adapter or an action mode is already open. Otherwise it
         * opens the action mode, marks the pressed event as selected and redraws only its row.
         */
        public boolean startActionMode(Event event, View view) {
            if (eventAdapter != null) {
                if (actionMode != null) {
                    return false;
                }

                // The host must be an AppCompatActivity, since getActivity() is cast to it.
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ActionModeCallback());
                eventAdapter.setSelected(event, true);
                eventAdapter.refreshItem(eventAdapter.indexOf(event));
                Log.d("Tab Eventi", "Notify called!");
                return true;
            }
            return false;
        }
    }

    /**
     * Passed to the adapter as its Marker; it declares no members of its own.
     */
    private class EmptyEventListener implements Marker {

    }
}

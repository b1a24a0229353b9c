/*
 * Runs the app's main screen: a four-page ViewPager kept in step with a bottom navigation bar, a
 * toolbar whose subtitle shows while not connected, and a floating button that opens ping
 * creation. onCreate sends a user who is not logged in to registration and then a walkthrough,
 * tracked by the registering flag and request codes 103 and 111. It also builds or restores the
 * four tab fragments before handing them to the pager. While resumed and logged in, the activity
 * listens to the ping client, state delegate, notifier and sync service, refreshes badges, and
 * routes a push notification intent once, guarded by notifProcessed. Message callbacks play a
 * sound and refresh chat badges; many other callbacks do nothing.
 */
package com.lanlaria.activities.main;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanlaria.R;
import com.lanlaria.activities.chat.ChatActivity;
import com.lanlaria.activities.events.EventDetailsActivity;
import com.lanlaria.activities.main.walkthrough.RegWalkthroughActivity;
import com.lanlaria.activities.pings.PingCreateActivity;
import com.lanlaria.activities.registration.RegistrationActivity;
import com.lanlaria.adapters.EventTabsAdapter;
import com.lanlaria.AppInitializer;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.common.Constants;
import com.lanlaria.base.common.EventName;
import com.lanlaria.base.model.GroupChat;
import com.lanlaria.base.model.GroupChatUser2;
import com.lanlaria.base.model.Message2;
import com.lanlaria.callback.ChatCallbacks;
import com.lanlaria.callback.SelectionListener;
import com.lanlaria.callback.StateListener;
import com.lanlaria.database.RealmManager;
import com.lanlaria.delegates.BadgeCounter;
import com.lanlaria.helper.AlertDialogHelper;
import com.lanlaria.helper.CircularRevealHelper;
import com.lanlaria.helper.NavigationHelper;
import com.lanlaria.helper.NotificationHelper;
import com.lanlaria.helper.ProtectedAppsHelper;
import com.lanlaria.helper.SoundPlayer;
import com.lanlaria.model.Contacts;
import com.lanlaria.model.Event;
import com.lanlaria.model.EventsSeen;
import com.lanlaria.permission.PermissionHelper;
import com.lanlaria.ping.LocationCallback;
import com.lanlaria.ping.LocationHelper;
import com.lanlaria.service.AppServices;
import com.lanlaria.service2.ServiceListener;
import com.lanlaria.xmpp.XMPPServiceClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.RealmQuery;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as listener for several service interfaces at once; the four registrations made in
 * onResume are removed again in onPause, so those callbacks stop while the screen is in the
 * background.
 */
public class MainActivity extends AppCompatActivity implements StateListener, SelectionListener, ChatCallbacks,
        ServiceListener, LocationCallback {

    /*
     * Views bound with ButterKnife
     */
    @BindView(R.id.fabButton) ImageButton floatButton;
    @BindView(R.id.main_pager) ViewPager viewPager;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.toolbar_title) TextView toolbarTitle;
    @BindView(R.id.toolbar_subtitle) TextView toolbarSubtitle;
    @BindView(R.id.title_layout) ConstraintLayout titleLayout;
    @BindView(R.id.bottomNavigationView) BottomNavigationView bottomNavigationView;

    /**
     * Holds the tab fragments in page order chat, events, contacts, profile; PageListener reads
     * the visible tab back from it by position.
     */
    private EventTabsAdapter pagerAdapter;

    // Tabs
    private CachedViewFragment currentTab = null;
    /**
     * Each tab field is filled by restoreTabs, either with the instance the fragment manager saved
     * or with a new fragment, so all four are non-null before the pager adapter is built.
     */
    private CachedViewFragment eventsTab = null;
    private CachedViewFragment chatTab = null;
    private CachedViewFragment contactsTab = null;
    private CachedViewFragment profileTab = null;

    /**
     * Set once the current intent's push extras have been handled, reset by onNewIntent and kept
     * across recreation, so one notification is not acted on twice.
     */
    private boolean notifProcessed = false;

    /**
     * True from the launch of registration until the walkthrough returns with request code 111;
     * saved with the instance state so a recreated activity does not start registration again, and
     * it holds back the contacts permission request in onResume.
     */
    private boolean registering = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shared elements are not drawn in the window overlay
        getWindow().setSharedElementsUseOverlay(false);

        setContentView(R.layout.activity_main);
        // Must follow setContentView, since binding looks the views up by id in the inflated
        // layout.
        ButterKnife.bind(this);

        AppInitializer.init2(getApplicationContext(), "MainActivity");

        // The connection state arrives through onStateChanged, which shows or hides the toolbar
        // subtitle.
        AppServices.getInstance().getStateDelegate().addListener(this);

        setSupportActionBar(toolbar);

        // Clears the action bar's own title; the layout's title and subtitle views are used
        // instead.
        getSupportActionBar().setTitle((CharSequence) null);

        if (savedInstanceState != null) {
            // NOTE Restore our state {@link MainActivity#onSaveInstanceState()}
            notifProcessed = savedInstanceState.getBoolean("NOTIF_PROCESSED");
            registering = savedInstanceState.getBoolean("REGISTERING");
        }

        // Without a login, registration starts only once; the registering flag restored above
        // stops a recreated activity from launching it a second time while the flow runs. Its
        // result comes back in onActivityResult with code 103.
        if (!AppPreferences.getInstance().isLoggedIn()) {
            if (!registering) {
                registering = true;
                // Not logged in; start the registration
                startActivityForResult(new Intent(this, RegistrationActivity.class), 103);
            }
        } else {
            ProtectedAppsHelper.showProtectedAppsPrompt(this);
            // Only a logged-in user gets the protected-apps prompt and an initial badge total
            // here.
            BadgeCounter.getInstance().init(getApplicationContext()).refreshTotal();
        }

        // Cache the tabs
        restoreTabs(savedInstanceState);

        // Applies shared setup to the bar before the selection listener is attached.
        NavigationHelper.setup(bottomNavigationView);


        // Maps each navigation item to a pager position; any other id returns false and changes
        // nothing. Changes in the other direction, from swiping the pager, reach the bar through
        // PageListener.
        bottomNavigationView.setOnNavigationItemSelectedListener(menuItem -> {

            switch (menuItem.getItemId()) {
                case R.id.action_chats:
                    viewPager.setCurrentItem(0);
                    return true;
                case R.id.action_pings:
                    viewPager.setCurrentItem(1);
                    return true;
                case R.id.action_contacts:
                    viewPager.setCurrentItem(2);
                    return true;
                case R.id.action_profile:
                    viewPager.setCurrentItem(3);
                    return true;
            }

            return false;
        });

        // Setup pager
        pagerAdapter = new EventTabsAdapter(getSupportFragmentManager());
        // The order of these calls fixes the page positions 0 chat, 1 events, 2 contacts, 3
        // profile, which the navigation switch above and PageListener both rely on.
        pagerAdapter.addFragment(chatTab);
        pagerAdapter.addFragment(eventsTab);
        pagerAdapter.addFragment(contactsTab);
        pagerAdapter.addFragment(profileTab);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageListener());
        // Opens on position 1, the page tied to the pings navigation item.
        viewPager.setCurrentItem(1);
    }

    /**
     * Restores the saved flags and the four tab instances from the fragment manager, so the pager
     * reuses fragments the system already recreated instead of adding duplicates. It creates any
     * tab that was not saved and picks currentTab from the saved CURRENT_TAB index, which defaults
     * to 0 when absent.
     */
    private void restoreTabs(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // NOTE Restore our state {@link MainActivity#onSaveInstanceState()}
            notifProcessed = savedInstanceState.getBoolean("NOTIF_PROCESSED");
            registering = savedInstanceState.getBoolean("REGISTERING");

            // Retain last tabs
            eventsTab = (CachedViewFragment) getSupportFragmentManager().getFragment(savedInstanceState, "TAB_EVENTI");
            chatTab = (CachedViewFragment) getSupportFragmentManager().getFragment(savedInstanceState, "TAB_CHAT");
            contactsTab = (CachedViewFragment) getSupportFragmentManager().getFragment(savedInstanceState, "TAB_CONTACTS");
            profileTab = (CachedViewFragment) getSupportFragmentManager().getFragment(savedInstanceState, "TAB_PROFILE");
        }

        // If no tabs create them
        if (eventsTab == null) {
            // A null tab here means there was no saved state or no fragment was stored under its
            // key.
            eventsTab = new PublicEventsFragment();
        }

        if (chatTab == null) {
            chatTab = new ChatFragment();
        }

        if (contactsTab == null) {
            contactsTab = new ContactsFragment();
        }

        if (profileTab == null) {
            profileTab = new ProfileFragment();
        }

        // Restore tab index
        if (savedInstanceState == null) {
            // First to show
            currentTab = eventsTab;
        } else {
            // An index outside 0 to 3 matches no case and leaves currentTab null; onBackPressed
            // and onActivityResult both check for null.
            switch (savedInstanceState.getInt("CURRENT_TAB", 0)) {
                case 0: currentTab = eventsTab; break;
                case 1: currentTab = chatTab; break;
                case 2: currentTab = contactsTab; break;
                case 3: currentTab = profileTab; break;
            }
        }
    }

    // Handle click ping fab: when connected and the location is available the user can create a new ping
    @OnClick(R.id.fabButton)
    public void pingCreateClick(final View v) {
        // The connection check answers through a callback, so the dialog or the reveal happens
        // later. Without a connection, a message is shown and nothing else happens. With a
        // connection, an available location logs an analytics event and opens ping creation with a
        // circular reveal from the tapped view; otherwise the user is asked to enable location.
        XMPPServiceClient.getInstance(this).checkConnected(connected -> {
            if (!connected) {
                AlertDialogHelper.showMessage(R.string.not_connected, MainActivity.this);
                return;
            }
            if (LocationHelper.isLocationAvailable(MainActivity.this)) {
                FirebaseAnalytics.getInstance(MainActivity.this).logEvent(EventName.BUTTON_PING.getEventName(), null);
                CircularRevealHelper.startCircularReveal(MainActivity.this, v, PingCreateActivity.class);
            } else {
                AlertDialogHelper.showMessage(R.string.enable_loc, MainActivity.this);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // NOTE *Must* save the fragments
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Each tab fragment found in the manager is stored under its key so restoreTabs gets the
        // same instance back. With no fragments, no tab keys and no CURRENT_TAB are written, and
        // restoreTabs then creates new tabs and falls back to index 0.
        if (fragments != null && fragments.size() > 0) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof TabEventi) {
                    getSupportFragmentManager().putFragment(outState, "TAB_EVENTI", f);
                } else if (f instanceof ChatFragment) {
                    getSupportFragmentManager().putFragment(outState, "TAB_CHAT", f);
                } else if (f instanceof ContactsFragment) {
                    getSupportFragmentManager().putFragment(outState, "TAB_CONTACTS", f);
                } else if (f instanceof ProfileFragment) {
                    getSupportFragmentManager().putFragment(outState, "TAB_PROFILE", f);
                }
            }

            // Save the current tab
            if (currentTab instanceof TabEventi) {
                outState.putInt("CURRENT_TAB", 0);
            } else if (currentTab instanceof ChatFragment) {
                outState.putInt("CURRENT_TAB", 1);
            } else if (currentTab instanceof ContactsFragment) {
                outState.putInt("CURRENT_TAB", 2);
            } else if (currentTab instanceof ProfileFragment) {
                outState.putInt("CURRENT_TAB", 3);
            }
        }
        // Save the notification and registration flags
        outState.putBoolean("NOTIF_PROCESSED", notifProcessed);
        // The flags are saved even when no fragments exist, so the registration and notification
        // guards survive recreation.
        outState.putBoolean("REGISTERING", registering);

        // Always call the superclass so it can save the view hierachy state
        super.onSaveInstanceState(outState);
    }

    /**
     * User interface becomes visible.
     */
    @Override
    protected void onResume() {
        // Everything here needs a logged-in user; during registration the activity only resumes.
        super.onResume();
        if (AppPreferences.getInstance().isLoggedIn()) {
            if (!registering) {
                // Skipped while registration or the walkthrough is still in progress.
                PermissionHelper.requestContactsStorage(this);
            }

            // Register listeners
            AppServices.getInstance().getPingClient().addListener(this);

            AppServices.getInstance().getStateDelegate().addListener(this);

            AppServices.getInstance().getNotifier().addListener(this);

            AppServices.getInstance().getSyncService().addListener(this);

            // Runs any tasks the client queued, then asks for the current connection state, which
            // onStateChanged turns into subtitle visibility.
            XMPPServiceClient.getInstance(this).runPendingTasks();
            XMPPServiceClient.getInstance(this).checkConnected(this::onStateChanged);

            // Get the latest state
            refreshState();

            // Also rebuilds the options menu, since updateEventsBadge ends by invalidating it.
            updateEventsBadge();

            // Handle notifications
            handlePushIntent(getIntent());
        }
    }

    /**
     * Called when activity was paused but instance still exists.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent may carry a new notification, so the guard is cleared and setIntent makes
        // the following onResume read it through getIntent.
        notifProcessed = false;
        // NOTE add this intent for handling in onResume
        setIntent(intent);
    }

    /**
     * Intent may be incoming {@link MainActivity#onNewIntent} or created.
     */
    private void handlePushIntent(Intent intent) {
        // Clears every shown notification each time it runs, even when there is nothing to route.
        NotificationHelper.getInstance(this).cancelAll();
        // Runs once per intent. notifProcessed is set before routing so a later onResume does not
        // repeat it, and setIntent(null) below drops the handled intent.
        if (intent != null && !notifProcessed) {
            String pushAction = intent.getStringExtra("PUSH_ACTION");
            notifProcessed = true;
            if (pushAction != null) {
                // An eventId of 0 means no event. A missing, non-numeric or non-positive
                // PUSH_IDEVENT skips the lookup: "42" looks up Event 42, while "abc" prints the
                // exception and leaves 0.
                int eventId = 0;
                Constants.NotificationType pushType;
                String idUser = intent.getStringExtra("PUSH_IDUSER");
                String idEvent = intent.getStringExtra("PUSH_IDEVENT");
                Event event = null;
                Intent nextIntent = null;

                // Resolve the event on notification
                if (idEvent != null) {
                    try {
                        eventId = Integer.parseInt(idEvent);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                    if (eventId > 0) {
                        event = RealmManager.getDb().where(Event.class)
                                .equalTo("id", eventId).findFirst();
                    }
                }

                // An action name that is not a NotificationType constant makes valueOf throw;
                // pushType then stays null and nothing is routed.
                try {
                    // Resolve the notification type
                    pushType = Constants.NotificationType.valueOf(pushAction);
                } catch (Exception e) {
                    e.printStackTrace();
                    pushType = null;
                }

                if (pushType != null) {
                    switch (pushType) {
                        case NOTIFICATION_PHOTO:
                        case NOTIFICATION_VIDEO:
                        case NOTIFICATION_AUDIO:
                        case NOTIFICATION_STICKER:
                        case NOTIFICATION_LOCATION:
                        case NOTIFICATION_CONTACT:
                        case NOTIFICATION_BACKGROUND:
                        case NOTIFICATION_MESSAGE:
                            // idEvent == null then from contact
                            if (idEvent == null) {
                                // A message without an event id comes from a direct contact: the
                                // pager jumps to contacts without animation, and a chat opens only
                                // if the user id matches a stored contact.
                                if (idUser != null) {
                                    // Switch to Contacts Tab
                                    viewPager.setCurrentItem(2, false);
                                    Contacts contact = RealmManager.getDb().where(Contacts.class)
                                            .equalTo("idString", idUser).findFirst();

                                    if (contact != null) {
                                        nextIntent = new Intent(this, ChatActivity.class);
                                        nextIntent.putExtra("CONTACT", contact.getUuid());
                                    }
                                }
                            } else {
                                // The event's chat opens only if the event is found in the local
                                // database.
                                if (event != null) {
                                    nextIntent = new Intent(this, ChatActivity.class);
                                    nextIntent.putExtra("EVENT_ID", event.getId());
                                }
                            }
                            break;
                        // Event notifications open the event details with start_chat set, again
                        // only for an event found locally.
                        case NOTIFICATION_EVENT:
                            if (event != null) {
                                nextIntent = new Intent(this, EventDetailsActivity.class);
                                nextIntent.putExtra("event_id", event.getId());
                                nextIntent.putExtra("start_chat", true);
                            }
                            break;
                        case NOTIFICATION_PING:
                        case NOTIFICATION_PING_REPLY:
                            // Just switch to Pings Tab
                            viewPager.setCurrentItem(1, false);
                            break;
                    }
                }

                // Started only when a target was resolved; otherwise any page switch above is the
                // whole effect.
                if (nextIntent != null) {
                    startActivity(nextIntent);
                }
            }
            setIntent(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // After handing the result to PermissionHelper, this shows the protected-apps prompt,
        // which onCreate shows only for a user already logged in.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);

        ProtectedAppsHelper.showProtectedAppsPrompt(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 103 is registration: success runs the logged-in setup and starts the walkthrough as
        // 111, and anything else closes the activity. Code 111 ends the flow by clearing
        // registering. Any other code goes to the current tab, if there is one.
        if (requestCode == 103) {
            if (resultCode == RESULT_OK) {
                // Called after registration is complete
                AppInitializer.onLoggedIn();
                startActivityForResult(new Intent(this, RegWalkthroughActivity.class), 111);
            } else {
                // Registering canceled / failed. exit
                finish();
            }
        } else if (requestCode == 111) {
            registering = false;
        } else {
            if (currentTab != null) {
                currentTab.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * User interface is not visible.
     */
    @Override
    protected void onPause() {
        // Removes the listeners that onResume registered, so these callbacks stop while the
        // activity is not in the foreground.
        super.onPause();

        // Unregister listeners
        AppServices.getInstance().getPingClient().removeListener(this);

        AppServices.getInstance().getStateDelegate().removeListener(this);

        AppServices.getInstance().getSyncService().removeListener(this);

        AppServices.getInstance().getNotifier().removeListener(this);
    }

    /**
     * Refreshes the local state
     */
    private void refreshState() {
        // Currently this means only recounting the chat badges.
        syncDelegates();
    }

    private void syncDelegates() {
        // Recounts the chat badges; it runs on resume, refresh, added contacts and message
        // changes.
        BadgeCounter.getInstance().refreshChats();
    }

    private void setSubtitleVisible(boolean visible) {
        // Show subtitle
        TransitionManager.beginDelayedTransition(titleLayout);
        toolbarSubtitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The current tab gets the first chance to consume the back press; default back handling
        // runs only when there is no tab or the tab declines it.
        if (currentTab == null || !currentTab.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onStateChanged(boolean state) {
        // The subtitle shows while not connected (state false) and hides once connected.
        setSubtitleVisible(!state);
    }

    @Override
    public void onMessage(int code, String message) {
    }

    @Override
    public void onDone() {
        // Hide the connecting message
        setSubtitleVisible(false);
    }

    @Override
    public void onContactAdded(GroupChat c) {
        syncDelegates();
    }

    @Override
    public void onRefresh() {
        syncDelegates();
    }

    @Override
    public void onDismiss() {
        // Rebuilds the options menu through updateEventsBadge.
        updateEventsBadge();
    }

    /**
     * Builds one OR query over the ids of the public events listed. With an empty list no query
     * is built. It always ends by invalidating the options menu.
     */
    private void updateEventsBadge() {
        // Counts the seen entries of the listed events; the results are not used
        Iterator<GroupChat> iterator = AppPreferences.getInstance().getPublicEvents().iterator();
        // The first id starts the query so each later one can be joined with or(); ids 5, 8 and 9
        // give eventId == 5 OR eventId == 8 OR eventId == 9.
        if (iterator.hasNext()) {
            RealmQuery<EventsSeen> query = RealmManager.getDb().where(EventsSeen.class).equalTo("eventId", iterator.next().getId());

            while (iterator.hasNext()) {
                query.or().equalTo("eventId", iterator.next().getId());
            }

            query.count();
        }

        AppPreferences.getInstance().getPublicEvents().size();
        invalidateOptionsMenu();
    }

    @Override
    public void onContactRemoved(GroupChatUser2 c) {
    }

    @Override
    public void onContactUpdated(GroupChat c) {

    }

    @Override
    public void onContactBlocked(GroupChat c) {
    }

    /**
     * Plays the sound unless the message's chat is silenced until a later time or the message has
     * the Status type, which is stored as the string of the Status ordinal. The chat badges are
     * refreshed in either case.
     */
    @Override
    public void onMessageAdded(Message2 m) {
        // New message: Sync
        if (m.getChatList() == null || m.getChatList().getSilentDate() == null || !m.getChatList().getSilentDate().after(new Date())) {
            if (!m.getMessageType().equals(String.valueOf(Constants.MessageType.Status.ordinal()))) {
                SoundPlayer.getInstance(this).playNotification();
            }
        }

        syncDelegates();
    }

    /**
     * Uses the same silence and Status checks as onMessageAdded, then parses uuid as an event id.
     * The sound plays only for an event whose status is Accepted or Maybe; a non-numeric uuid or
     * an unknown event plays nothing. The chat badges are refreshed in every case.
     */
    @Override
    public void onMessageUpdated(Message2 m, String uuid) {
        // Something in this message has changed: Sync
        if (m.getChatList() == null || m.getChatList().getSilentDate() == null || !m.getChatList().getSilentDate().after(new Date())) {
            if (!m.getMessageType().equals(String.valueOf(Constants.MessageType.Status.ordinal()))) {
                try {
                    Event event = Event.getById(Integer.parseInt(uuid), RealmManager.getDb());

                    if (event != null && (event.getStatus() == Constants.EventUserStatus.Accepted.ordinal() || event.getStatus() == Constants.EventUserStatus.Maybe.ordinal())) {
                        SoundPlayer.getInstance(this).playNotification();

                    }

                } catch (NumberFormatException nfe) {
                    // Invalid format, ignore.
                }
            }
        }

        syncDelegates();
    }


    @Override
    public void onMessageRemoved(Message2 m) {
    }

    @Override
    public void onMessageRead(Message2 m) {
    }

    @Override
    public void onUnreadCount(int aCount) {
        // Ignore
    }

    @Override
    public void onMessageSent(Message2 m) {
    }

    @Override
    public void onMessageDeleted(Message2 m) {
    }

    @Override
    public void onNotification(String message, String status, Map<String, String> notifMap) {
        // Plays the sound for every notification, without the silence check that message callbacks
        // apply.
        SoundPlayer.getInstance(this).playNotification();
    }

    @Override
    public void onError(int code, String message) {
    }

    @Override
    public void onWarning(int code, String message) {
    }

    @Override
    public void onTopicReceived(Map<String, String> pushEvent) {

    }

    @Override
    public void onUserReceived(Map<String, String> pushEvent) {

    }

    @Override
    public void onMemberReceived(Map<String, String> pushEvent) {

    }

    @Override
    public void onEventReceived(Map<String, String> pushEvent) {

    }

    @Override
    public void onMembersLoaded(String uuid, List<GroupChatUser2> contacts) {

    }

    @Override
    public void onPollReceived(Map<String, String> pollMap) {

    }

    @Override
    public void onSyncComplete() {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onGpsStateChanged(boolean active) {
        // GPS changes only cause the options menu to be rebuilt.
        invalidateOptionsMenu();
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onClear() {

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * Keeps the bottom navigation, analytics and currentTab in step with the pager, using the
     * positions fixed in onCreate.
     */
    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // 0 and null mark a position outside 0 to 3; then nothing is selected or logged.
            int menuItem = 0;
            EventName eventName = null;
            switch (position) {
                case 0:
                    menuItem = R.id.action_chats;
                    eventName = EventName.TAB_CHAT;
                    break;
                case 1:
                    menuItem = R.id.action_pings;
                    eventName = EventName.TAB_PING;
                    break;
                case 2:
                    menuItem = R.id.action_contacts;
                    eventName = EventName.TAB_CONTACTS;
                    break;
                case 3:
                    menuItem = R.id.action_profile;
                    eventName = EventName.TAB_SETTINGS;
                    break;
            }

            if (menuItem != 0) {
                bottomNavigationView.setSelectedItemId(menuItem);
            }

            if (eventName != null) {
                FirebaseAnalytics.getInstance(MainActivity.this).logEvent(eventName.getEventName(), null);
            }

            // The adapter returns the fragment added at this position, so currentTab follows the
            // visible page; back handling, onActivityResult and onSaveInstanceState use it.
            currentTab = (CachedViewFragment) pagerAdapter.getItem(position);
            // The tab shows what changed while it was out of sight; one not yet resumed does so in its own onResume.
            if (currentTab.isResumed()) {
                currentTab.onTabSelected();
                currentTab.onTabShown();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}

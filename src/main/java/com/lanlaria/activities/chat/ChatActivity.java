/*
 * Runs one conversation screen: a direct chat with a contact, an event group chat or a ping list,
 * chosen in onCreate from the intent or the saved state. Outgoing text flows from the composer
 * into draftMessage, then through saveMessageTo, which writes it into Realm in Wait status, and
 * pushMessage, which hands a detached copy to the XMPP client; media arrives through
 * onActivityResult and ChatMessageFactory. The inner handler classes are registered in onResume
 * and unregistered in onPause. They feed incoming messages, typing notices, group changes, polls,
 * connection state and transfer state back into the list, the toolbar and the event header.
 * chatList, event and messageAdapter are shared state that later callbacks may create, so most
 * paths check them for null.
 */
package com.lanlaria.activities.chat;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.lanlaria.R;
import com.lanlaria.activities.chat.popups.AttachPopup;
import com.lanlaria.activities.chat.popups.BackgroundPopup;
import com.lanlaria.activities.chat.popups.DatePopup;
import com.lanlaria.activities.chat.popups.GifActivity;
import com.lanlaria.activities.chat.popups.InvitedPopup;
import com.lanlaria.activities.chat.popups.LinkPopup;
import com.lanlaria.activities.chat.popups.LocationPopup;
import com.lanlaria.activities.chat.popups.PollsPopup;
import com.lanlaria.activities.contacts.ContactActivity;
import com.lanlaria.activities.events.EventDetailsActivity;
import com.lanlaria.activities.events.LiveActivity;
import com.lanlaria.activities.player.PlayerActivity;
import com.lanlaria.activities.polls.PollActivity;
import com.lanlaria.adapters.ChatMessageAdapter;
import com.lanlaria.audio.AudioPlayerCache;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.adapter.NoOpItemListener;
import com.lanlaria.base.adapter.holder.BaseViewHolder;
import com.lanlaria.base.common.Constants;
import com.lanlaria.base.common.EventName;
import com.lanlaria.base.common.EventParams;
import com.lanlaria.base.model.GroupChat;
import com.lanlaria.base.model.GroupChatUser2;
import com.lanlaria.base.model.Message2;
import com.lanlaria.base.model.Poll;
import com.lanlaria.base.model.UserInfo;
import com.lanlaria.base.dialogs.AppResources;
import com.lanlaria.base.util.FileStorage;
import com.lanlaria.base.util.ImageUtils;
import com.lanlaria.callback.ChatCallbacks;
import com.lanlaria.callback.ContactCallbacks;
import com.lanlaria.callback.SelectionListener;
import com.lanlaria.callback.StateListener;
import com.lanlaria.composer.ComposerView;
import com.lanlaria.composer.controllers.giphy.GiphyImageList;
import com.lanlaria.composer.listeners.NoOpComposerListener;
import com.lanlaria.database.RealmManager;
import com.lanlaria.delegates.BadgeCounter;
import com.lanlaria.event.EventController;
import com.lanlaria.gallery.AppHolder;
import com.lanlaria.gallery.PhotoGallery;
import com.lanlaria.gallery.model.GalleryModel.PreviewItem;
import com.lanlaria.gallery.image.GalleryImage;
import com.lanlaria.helper.AlertDialogHelper;
import com.lanlaria.helper.ChatHelper;
import com.lanlaria.helper.DateHelper;
import com.lanlaria.helper.JidHelper;
import com.lanlaria.helper.MapsHelper;
import com.lanlaria.helper.SoundPlayer;
import com.lanlaria.mediatransfer.MediaTransferHelper;
import com.lanlaria.mediatransfer.ProgressListener;
import com.lanlaria.mediatransfer.TransferManager;
import com.lanlaria.mediatransfer.TransferTracker;
import com.lanlaria.model.ChatLists;
import com.lanlaria.model.ChatMessages;
import com.lanlaria.model.ContactCard;
import com.lanlaria.model.Contacts;
import com.lanlaria.model.Event;
import com.lanlaria.model.GroupChatUser;
import com.lanlaria.model.LinkItem;
import com.lanlaria.model.MediaItems;
import com.lanlaria.model.MentionItem;
import com.lanlaria.model.PingLists;
import com.lanlaria.model.Polls;
import com.lanlaria.permission.PermissionHelper;
import com.lanlaria.service.AppServices;
import com.lanlaria.throwable.ServiceConnectionException;
import com.lanlaria.views.CircularButtonAwesome;
import com.lanlaria.views.CounterFab;
import com.lanlaria.voip.VoipManager;
import com.lanlaria.xmpp.XMPPServiceClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import com.jakewharton.rxbinding2.support.v7.widget.RecyclerViewScrollEvent;
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView;
import io.reactivex.disposables.Disposable;
import io.realm.RealmResults;
import io.realm.Sort;

import org.parceler.Parcels;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class ChatActivity extends AppCompatActivity {

  /**
   * Static bridge used by ComposerCallbacks for GIF and mention messages; it goes through the same
   * sendMessage path as a sent draft.
   */
  static void postMessage(ChatActivity activity, ChatMessages messages) {
    activity.sendMessage(messages);
  }

  @BindView(R.id.eventToolbarStub) ViewStub eventToolbarStub;
  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.toolbarLayout) AppBarLayout toolbarLayout;
  @BindView(R.id.composer) ComposerView composer;
  @BindView(R.id.scrollFab) CounterFab scrollFab;
  @BindView(R.id.bgImage) ImageView bgImage;
  @BindView(R.id.bgImageOver) ImageView bgImageOver;
  @BindView(R.id.rootView) View rootView;
  @BindView(R.id.chatMessagesList) RecyclerView chatMessagesList;
  /**
   * Holds the bindings for the event header inflated from eventToolbarStub. It stays null for
   * direct chats and ping lists, so the update methods that touch it run only when event is set.
   */
  EventToolbarView eventToolbarView = null;

  Button actionButton;

  private Event event = null;
  private Contacts contact = null;
  private ChatLists chatList;
  private ChatMessageAdapter messageAdapter;

  /**
   * A single callback instance, reused each time a long press starts contextual selection.
   */
  private final ActionMode.Callback2 actionModeCallback = new ActionModeCallback();
  private DatePopup datePopup = null;
  private PopupWindow attachPopup = null;
  private BackgroundPopup backgroundPopup = null;
  private Snackbar snackbar = null;
  /**
   * Filename of the wallpaper currently shown. onResume compares it with chatList's stored
   * wallpaper to decide whether to reload, so it must be updated whenever a wallpaper is applied
   * or cleared.
   */
  private String currentWallpaper = "";
  private LocationPopup locationPopup = null;
  private MediaRecorder recorder;
  /**
   * Path, relative to storage dir 1, of the recording in progress. It is set only after the
   * recorder starts and cleared when it stops.
   */
  private String recordingName = null;
  private ChatEventHandler chatEventHandler;
  private SelectionListener groupEventHandler;
  private InvitedPopup invitedPopup = null;
  private PollsPopup pollsPopup = null;
  private PollEventHandler pollEventHandler;
  /**
   * Filled from the display in onCreate and used as the target size when the wallpaper bitmap is
   * decoded.
   */
  private Point screenSize = new Point();
  /**
   * Gallery-ready photos keyed by message id, in insertion order. The position of a key in keySet
   * is the index the photo gallery opens at, so entries must stay in chronological order.
   */
  private Map<String, Object> downloadedMedia = new LinkedHashMap<>();
  private ProgressListener transferListener;
  private StateListener connectionHandler;
  /**
   * Created while the activity is constructed, so it posts to the thread that built the activity.
   * The long-press task and the delayed toolbar update use it to get back onto that thread.
   */
  private Handler handler = new Handler();
  private boolean isBusy = false;
  /**
   * True while a long press has hidden the message list to show the wallpaper; the next up or
   * cancel touch restores the list.
   */
  private boolean chatHidden = false;
  /**
   * One timer thread per activity, which fires long-press tasks 500 ms after a touch starts.
   */
  private Timer longPressTimer;
  private TimerTask longPressTask = null;
  private float touchStartY;
  private LinearLayoutManager layoutManager;
  private WallpaperTouchListener wallpaperTouchListener;
  private PingLists pingList = null;
  private String contactUuid = null;
  private int eventId;
  private String pingListUuid = null;
  private ComposerCallbacks composerCallbacks = new ComposerCallbacks();
  private Disposable scrollDisposable = null;
  private boolean fabAnimating = false;
  private ActionMode actionMode = null;
  private ClipboardManager clipboard = null;
  /**
   * Unmanaged message that collects text, mentions and links until it is sent. sendDraft always
   * replaces it with a fresh one, so the sent instance is never reused.
   */
  private ChatMessages draftMessage = null;

  /**
   * Returns the zero-based position of searchVal by walking the set in iteration order, which for
   * a LinkedHashMap key set is insertion order. For keys {m1, m2, m3} and "m2", the first pass
   * reads m1, found stays false and index becomes 0. The second pass reads m2, found becomes true,
   * index becomes 1 and the loop stops, returning 1. An empty set returns -1.
   */
  private static int indexOf(Set<String> set, String searchVal) {
    int index = -1;
    Iterator<String> it = set.iterator();
    boolean found = false;

    while (it.hasNext() && !found) {
      found = it.next().equals(searchVal);

      index++;
    }

    return index;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_chat);

    ButterKnife.bind(this);

    // A fresh launch reads the target from intent extras; a restore reads the same keys from the
    // bundle written by onSaveInstanceState.
    if (savedInstanceState == null) {
      contactUuid = this.getIntent().getStringExtra("CONTACT");
      eventId = getIntent().getIntExtra("EVENT_ID", 0);

      pingListUuid = getIntent().getStringExtra("PINGLISTUUID");
    } else {
      contactUuid = savedInstanceState.getString("CONTACT");
      eventId = savedInstanceState.getInt("EVENT_ID", 0);

      pingListUuid = savedInstanceState.getString("PINGLISTUUID");
    }

    // The target is chosen in priority order: contact uuid, then a positive event id, then ping
    // list uuid. With none of them the activity finishes.
    if (contactUuid != null && !contactUuid.isEmpty()) {
      // An existing chat list for the contact supplies both the conversation and its user. Without
      // one, only the contact is loaded and chatList stays null until createChatList or an
      // incoming message sets it.
      chatList = RealmManager.getDb()
          .where(ChatLists.class)
          .equalTo("id_user", contactUuid)
          .findFirst();

      if (chatList != null) {
        contact = chatList.getUser();
      } else {
        contact = Contacts.getByUuid(contactUuid, RealmManager.getDb());
      }
    } else if (eventId > 0) {
      // For an event, the conversation is the event's group chat. It stays null if the event is
      // not found in the local database.
      event = Event.getById(eventId, RealmManager.getDb());

      if (event != null) {
        chatList = event.getGroupChat_2();
      }
    } else if (pingListUuid != null && !pingListUuid.isEmpty()) {
      // The ping list is looked up by its uuid; chatList stays null in this case.
      pingList = PingLists.getById(pingListUuid);
    } else {
      finish();
    }

    this.setSupportActionBar(toolbar);

    // The recycler view is set up before any adapter exists, so the touch listener and the scroll
    // stream are in place for every mode.
    initRecyclerView();

    longPressTimer = new Timer();

    // The handlers are built once here but registered only while the activity is resumed.
    chatEventHandler = new ChatEventHandler();
    groupEventHandler = new GroupEventHandler();
    pollEventHandler = new PollEventHandler();
    transferListener = new TransferProgressHandler();
    connectionHandler = new ConnectionCallbacks();

    composer.setComposerListener(composerCallbacks);

    // A draft must exist before the composer can report mentions, links or text.
    createDraft();

    // The adapter and composer are wired only when a conversation already exists; otherwise
    // createChatList or onMessageAdded does it later.
    if (chatList != null) {
      messageAdapter = new ChatMessageAdapter(this, RealmManager.getDb(), chatList, new MessageItemHandler());

      chatMessagesList.setAdapter(messageAdapter);
      composer.setChatList(chatList);

      loadDownloadedMedia();

      // event is re-read from the chat list, so a chat opened by contact uuid also picks up an
      // attached event.
      event = chatList.getEvent();

      if (event != null) {
        // Invited users are sent to the event's details to answer the invitation. Everyone else
        // calls subscribeToEvent with the event id and the user's own jid.
        if (Constants.EventUserStatus.fromIndex(event.getStatus()) == Constants.EventUserStatus.Invited) {
          ChatActivity.this.startActivity(new Intent(this, EventDetailsActivity.class).putExtra("event_id", event.getId()));
        } else {
          XMPPServiceClient.getInstance(this).subscribeToEvent(String.valueOf(event.getId()), AppPreferences.getInstance().getXmppJid());
        }

        // Inflating the stub here is what makes eventToolbarView non-null, which refreshEventUi
        // and the event update methods depend on.
        eventToolbarView = new EventToolbarView(this.eventToolbarStub.inflate());
      }
    }

    AppHolder.init(this.getApplication());

    this.getWindowManager().getDefaultDisplay().getSize(this.screenSize);
  }

  /**
   * Sets up the list and a stream of scroll events that drives the scroll button and tells visible
   * rows they are on screen. Item animations are turned off. The same WallpaperTouchListener is
   * kept in a field so message rows can forward their touches to it.
   */
  private void initRecyclerView() {
    layoutManager = new LinearLayoutManager(this);

    chatMessagesList.setLayoutManager(layoutManager);

    chatMessagesList.setItemAnimator(null);
    chatMessagesList.setOnTouchListener(wallpaperTouchListener = new WallpaperTouchListener());

    Observable<RecyclerViewScrollEvent> eventStream = RxRecyclerView.scrollEvents(chatMessagesList);

    // Merging throttleFirst and debounce on the same stream passes the first event of every 200 ms
    // burst and the last one after 200 ms of quiet. The handler therefore reacts at the start of a
    // scroll and again once it settles; distinctUntilChanged drops identical consecutive events.
    scrollDisposable = Observable.merge(eventStream.throttleFirst(200L, TimeUnit.MILLISECONDS), eventStream.debounce(200L, TimeUnit.MILLISECONDS))
        .distinctUntilChanged()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(ev -> {
          int firstPos = layoutManager.findFirstVisibleItemPosition();
          int lastPos = layoutManager.findLastVisibleItemPosition();

          // Nothing runs unless firstPos is non-negative and lastPos is not before it.
          if (firstPos >= 0 && lastPos >= firstPos) {
            if (messageAdapter != null) {
              // This branch runs only for a negative ev.dy() while the button is not visible.
              // fabAnimating stays true until the visibility callback below clears it, so events
              // that arrive meanwhile cannot start the same change again.
              if (ev.dy() < 0 && !fabAnimating && scrollFab.getVisibility() != View.VISIBLE) {
                fabAnimating = true;

                scrollFab.show(new FloatingActionButton.OnVisibilityChangedListener() {
                  @Override public void onShown(FloatingActionButton fab) {
                    super.onShown(fab);

                    fabAnimating = false;
                  }
                });
              } else if (ev.dy() > 0 && isScrolledToBottom()) {
                // For a positive ev.dy() at the bottom of the list, the callback makes the button
                // invisible and resets its counter to 0, so later messages count from zero.
                scrollFab.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                  @Override public void onHidden(FloatingActionButton fab) {
                    super.onHidden(fab);

                    fab.setVisibility(View.INVISIBLE);
                    ChatActivity.this.scrollFab.setCount(0);
                  }
                });
              }
            }

            // Every row from firstPos to lastPos inclusive gets onVisible; for example, positions
            // 4..9 give six calls. Rows not backed by BaseViewHolder are skipped.
            for (int i = firstPos; i <= lastPos; i++) {
              RecyclerView.ViewHolder holder = chatMessagesList.findViewHolderForAdapterPosition(i);

              if (holder instanceof BaseViewHolder) {
                ((BaseViewHolder) holder).onVisible();
              }
            }
          }
        });
  }

  @OnClick void scrollFabClick() {
    scrollToBottom(true);
  }

  @Override protected void onDestroy() {
    super.onDestroy();

    // Disposing the scroll subscription stops events from reaching the views of a destroyed
    // activity.
    if (scrollDisposable != null) {
      scrollDisposable.dispose();
    }

    longPressTimer.cancel();
    AudioPlayerCache.clear();
  }

  private void setComposerVisible(boolean visible) {
    if (visible) {
      composer.setVisibility(View.VISIBLE);
    } else {
      composer.setVisibility(View.GONE);
    }
  }

  /**
   * Picks the toolbar title in priority order: contact name, event subject, chat list username,
   * chat list phone numbers, then the ping list name, or its phone numbers when that name is
   * empty, and finally a generic unknown label. While disconnected, the connecting label replaces
   * all of them.
   */
  private void updateTitle(boolean connected) {
    if (connected) {
      if (contact != null) {
        toolbar.setTitle(contact.getUsername());
      } else if (event != null) {
        toolbar.setTitle(event.getSubject());
      } else if (chatList != null && chatList.getUsername() != null) {
        toolbar.setTitle(chatList.getUsername());
      } else if (chatList != null && chatList.getPhoneNumbers() != null) {
        toolbar.setTitle(chatList.getPhoneNumbers());
      } else if (pingList != null) {
        toolbar.setTitle(!pingList.getUsername().isEmpty() ? pingList.getUsername() : pingList.getPhoneNumbers());
      } else {
        toolbar.setTitle(R.string.unknown);
      }
    } else {
      toolbar.setTitle(R.string.connecting);
    }
  }

  // collects the photos that can be shown in the gallery, keyed by message id
  @SuppressLint("CheckResult")
  private void loadDownloadedMedia() {
    // Selects photo messages whose media is uploaded or downloaded, oldest first. Media type and
    // state are stored as ordinal strings, so the comparisons use String.valueOf of the enum
    // ordinal.
    RealmResults<ChatMessages> results = chatList.getMessages().where()
        .isNotNull("media")
        .beginGroup()
        .equalTo("media.type", String.valueOf(Constants.MessageType.Photo.ordinal()))
        .endGroup()
        .beginGroup()
        .equalTo("media.state", String.valueOf(Constants.MediaStatus.Uploaded.ordinal()))
        .or()
        .equalTo("media.state", String.valueOf(Constants.MediaStatus.Downloaded.ordinal()))
        .endGroup()
        .findAll()
        .sort("time", Sort.ASCENDING);

    // copyFromRealm detaches the rows so the later schedulers in the chain can process them. The
    // single LinkedHashMap seed is filled in time order, skipping null or excluded preview items,
    // and the final callback assigns the finished map to downloadedMedia.
    Observable.fromIterable(RealmManager.getDb().copyFromRealm(results)).subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(Schedulers.computation())
        .reduce(new LinkedHashMap<String, Object>(), (map, message) -> {
          PreviewItem item = MediaTransferHelper.toPreviewItem(message.getMedia());

          if (item != null && !item.excluded) {
            map.put(message.getMessageID(), item);
          }

          return map;
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(media -> {
          this.downloadedMedia = media;
        });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getMenuInflater();

    // Clearing the menu before inflating keeps repeated invalidateOptionsMenu calls from stacking
    // duplicate items.
    menu.clear();
    menuInflater.inflate(R.menu.menu_chat, menu);

    if (chatList != null) {
      MenuItem silentDate = menu.findItem(R.id.action_toggleaudio);

      silentDate.setVisible(true);

      // A silent date in the future means the chat is muted, so the item offers to enable audio; a
      // null or past date offers to disable it.
      if (chatList.getSilentDate() != null && chatList.getSilentDate().after(new Date())) {
        silentDate.setTitle(R.string.enable_audio);
      } else {
        silentDate.setTitle(R.string.disable_audio);
      }
    }

    // Calling is offered only outside event chats.
    if (event == null) {
      menu.findItem(R.id.action_calluser).setVisible(true);
    }

    // Attachments are hidden in read-only public events where the user is not admin, the same rule
    // that hides the composer in onResume.
    if (event != null && event.isPublic() && !event.isAdminByMe() && !event.isAllcanwrite()) {
      menu.findItem(R.id.action_attach).setVisible(false);
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_attach:
        // The attach popup is built lazily and reused; each tap toggles it.
        if (attachPopup == null) {
          attachPopup = new AttachPopup(this);
        }

        if (attachPopup.isShowing()) {
          attachPopup.dismiss();
        } else {
          attachPopup.showAsDropDown(findViewById(R.id.action_attach));
        }
        return true;
      case R.id.action_calluser:
        VoipManager.INSTANCE.startCall(this, contact);
        break;
      case R.id.action_toggleaudio:
        // Unmuting clears the silent date directly. Muting asks for a duration in
        // SilentDateDialog, which refreshes the menu through invalidateOptionsMenu once a choice
        // is saved.
        if (chatList.getSilentDate() != null && chatList.getSilentDate().after(new Date())) {
          // Writes to a managed Realm object must happen inside a transaction.
          RealmManager.getDb().beginTransaction();
          chatList.setSilentDate(null);
          RealmManager.getDb().commitTransaction();

          invalidateOptionsMenu();
        } else {
          new SilentDateDialog(this::invalidateOptionsMenu).show();
        }

        break;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override protected void onResume() {
    super.onResume();

    // Everything here runs only for a logged-in user. Each registration is undone one-for-one in
    // onPause.
    if (AppPreferences.getInstance().init(this.getApplicationContext()).isLoggedIn()) {
      AppServices.getInstance().getNotifier().register(chatEventHandler);
      AppServices.getInstance().getSyncService().register(groupEventHandler);
      AppServices.getInstance().getRefreshService().register(pollEventHandler);
      AppServices.getInstance().getStateDelegate().register(connectionHandler);

      TransferTracker.getInstance().addListener(transferListener);

      // Whether the list is at the bottom is read before the text, visibility and wallpaper
      // changes below. Those changes can alter the layout, and this answer decides the final jump.
      boolean isScrolled = true;

      if (chatList != null) {
        isScrolled = isScrolledToBottom();
      }

      XMPPServiceClient.getInstance(this).runPendingTasks();
      // The connection result sets composer enablement, the title and the event header. When
      // connected in an event chat, the event's id, subject and description are also sent through
      // configureGroupChat.
      XMPPServiceClient.getInstance(this).checkConnected(res -> {
        setComposerEnabled(res);
        updateTitle(res);

        if (event != null && res) {
          sendEventUpdate(event);
        }

        refreshEventUi();
      });

      if (chatList != null) {
        // Restores unsent text that onPause stored under this chat list's id.
        String message = AppPreferences.getInstance().getExtra(chatList.getId());

        if (message != null && !message.isEmpty()) {
          composer.setText(message);
        }

        // Hides the composer for one fixed system chat and for event chats that are closed or
        // banned. It is also hidden in read-only public events where the user is not admin, and in
        // events the user did not create whose status is neither 1 nor 2.
        setComposerVisible(!chatList.getFullUserId().equals("app@node0.example") && !(event != null && (event.isClosed() ||
            (!event.isCreatedByMe() && event.getStatus() != Constants.EventUserStatus.Accepted.ordinal() && event.getStatus() != Constants.EventUserStatus.Maybe.ordinal()) || event.isBanned()
            || (event.isPublic() && !event.isAllcanwrite() && !event.isAdminByMe()))));

        // A differing stored filename triggers the cross-fade, which ends by loading the new
        // wallpaper.
        if (!currentWallpaper.equals(chatList.getWallpaper())) {
          animateWallpaperChange();
        }

        if (isScrolled) {
          jumpToBottom();
        }
      }
    }
  }

  private void setComposerEnabled(final Boolean enabled) {
    ChatActivity.this.composer.setEnabled(enabled);
  }

  @Override protected void onPause() {
    super.onPause();

    if (AppPreferences.getInstance().isLoggedIn()) {
      if (chatList != null) {
        // The trimmed composer text is kept as a per-chat draft; whitespace-only text removes any
        // stored draft instead.
        String message = composer.getText().toString().trim();

        if (!message.isEmpty()) {
          AppPreferences.getInstance().putExtra(chatList.getId(), message);
        } else {
          AppPreferences.getInstance().removeExtra(chatList.getId());
        }

        // For event chats, leaveGroupChat is sent with the event id, but only if the connection is up.
        if (event != null) {
          XMPPServiceClient.getInstance(this).checkConnected(res -> {
            if (res) {
              XMPPServiceClient.getInstance(this).leaveGroupChat(event.getId());
            }
          });
        }
      }

      AppServices.getInstance().getNotifier().unregister(chatEventHandler);
      AppServices.getInstance().getSyncService().unregister(groupEventHandler);
      AppServices.getInstance().getRefreshService().unregister(pollEventHandler);
      AppServices.getInstance().getStateDelegate().unregister(connectionHandler);

      TransferTracker.getInstance().removeListener(transferListener);
    }
  }

  public void refreshEventUi() {
    // Marks everything read, then for event chats redraws the date, location, participant and poll
    // controls. eventToolbarView must already exist, which onCreate guarantees when both chatList
    // and event were present.
    if (chatList != null) {
      markMessagesRead();

      if (event != null) {
        updateDateView();
        updateMapButton();
        updateParticipantCount();

        // Counts group users with Accepted status, the same number updateParticipantCount has just
        // written to the button.
        long participantCount = event.getGroupChat_2()
            .getUsers()
            .where()
            .equalTo("status", Constants.EventUserStatus.Accepted.ordinal())
            .count();

        eventToolbarView.partecipantsBtn.setText(String.valueOf(participantCount));

        updatePolls();
      }

      updateEventDelegate();
    }
  }

  private void updateEventDelegate() {
    // Asks the badge counter to recompute event badges for event chats, or unread chat counts
    // otherwise, so badges reflect the read changes.
    if (event != null) {
      BadgeCounter.getInstance().refreshEvents();
    } else {
      BadgeCounter.getInstance().getUnreadChats();
    }
  }

  private void markMessagesRead() {
    // Each unread message is flagged read locally in its own transaction. Read receipts go out
    // only for non-media messages; audio, video and photo receipts wait for a completed download,
    // which TransferProgressHandler handles.
    RealmResults<ChatMessages> messages = chatList.getMessages().where()
        .equalTo("readByMe", false)
        .findAll();

    for (ChatMessages message : messages) {
      RealmManager.getDb().executeTransaction(tRealm -> message.setIsReadByMe(true));

      // A null message type counts as non-media and gets a receipt.
      if (message.getMessageType() == null || (!message.getMessageType().equals(String.valueOf(Constants.MessageType.Audio.ordinal())) &&
          !message.getMessageType().equals(String.valueOf(Constants.MessageType.Video.ordinal())) &&
          !message.getMessageType().equals(String.valueOf(Constants.MessageType.Photo.ordinal())))) {
        ChatActivity.this.markMessageRead(message);
      }
    }

    // One adapter refresh after the loop redraws all the changed rows.
    messageAdapter.refresh();
  }

  private void createDraft() {
    // The draft is unmanaged and has no id yet; saveMessageTo assigns one when the draft is copied
    // into Realm.
    this.draftMessage = new ChatMessages();
    this.draftMessage.setSender(AppPreferences.getInstance().init(this).getXmppJid());
  }

  private void sendDraft() {
    if (this.draftMessage != null) {
      this.sendMessage(this.draftMessage);
    }

    this.createDraft();
  }

  private void sendMessage(ChatMessages message) {
    this.saveMessage(message, true);
  }

  /**
   * Direct chats address the contact and ping lists address the ping list. For event chats
   * userInfo stays null and chatList is the target.
   */
  private void saveMessage(ChatMessages message, boolean push) {
    UserInfo userInfo = null;

    if (contact != null) {
      userInfo = contact;
    } else if (pingList != null) {
      userInfo = pingList;
    }

    saveMessageTo(message, push, chatList, userInfo);

    // The new message is taken to be the last row, which holds because it was just appended to the
    // chat list's messages.
    if (messageAdapter != null) {
      messageAdapter.notifyItemInserted(messageAdapter.getItemCount() - 1);
    }

    this.jumpToBottom();
  }

  private void saveMessageTo(ChatMessages message, boolean push, ChatLists targetChat, UserInfo userInfo) {
    // Persists an outgoing message into targetChat, creating the chat list from userInfo when it
    // does not exist yet, then optionally pushes it.
    ChatLists targetList = targetChat;

    // createChatList opens and commits its own transaction, so it must run before the transaction
    // below begins, because Realm does not allow nested transactions. A forward to another contact
    // gets that contact's own new chat list, leaving this screen's list alone.
    if (targetChat == null && userInfo != null) {
      if (userInfo instanceof Contacts && (contact == null || !contact.getUuid().equals(userInfo.getUuid()))) {
        targetList = ChatHelper.createChatListForContact((Contacts) userInfo, RealmManager.getDb());
      } else {
        targetList = this.createChatList(userInfo.getUuid(), userInfo.getUsername(), userInfo.getImageUrl());
      }
    }

    RealmManager.getDb().beginTransaction();

    ChatMessages realMessage = message;

    // Unmanaged messages get a fresh UUID, which their media shares, and are then copied into
    // Realm. The chat list link is cleared before copying, and the message is attached to
    // targetList only once it is managed.
    if (!realMessage.isManaged()) {
      String newId = UUID.randomUUID().toString();

      realMessage.setMessageID(newId);

      MediaItems media = realMessage.getMedia();

      if (media != null) {
        media.setId(newId);
      }

      realMessage.setChatList(null);

      realMessage = RealmManager.getDb().copyToRealm(realMessage);
    }

    // Sender, receiver, time, Wait status and the read flag are set on every save. A forwarded
    // copy is therefore re-addressed from the current user to the new target.
    realMessage.setSender(AppPreferences.getInstance().getXmppJid());

    String fullId = "";

    // The receiver is the chat list's full user id, or a jid built from the user's uuid when no
    // list exists. With neither, the receiver stays empty.
    if (targetList != null) {
      fullId = targetList.getFullUserId();
    } else if (userInfo != null) {
      fullId = JidHelper.INSTANCE.buildJid(userInfo.getUuid(), true);
    }

    realMessage.setReceiver(fullId);

    Date time = new Date();

    realMessage.setTime(time);
    realMessage.setMessageStatus(String.valueOf(Constants.MessageStatus.Wait.ordinal()));
    realMessage.setIsReadByMe(true);

    MediaItems media = realMessage.getMedia();

    if (media != null) {
      media.setSender(AppPreferences.getInstance().getXmppJid());
      media.setReceiver(fullId);
      media.setCreatedAt(time);

      // Photo and video media call sendUploadingState before the commit.
      if (media.getType().equals(String.valueOf(Constants.MessageType.Photo.ordinal())) ||
          media.getType().equals(String.valueOf(Constants.MessageType.Video.ordinal()))) {
        this.sendUploadingState();
      }
    }

    // Appending to the list's messages is what makes the message appear in the adapter, as its
    // last row.
    targetList.getMessages().add(realMessage);

    realMessage.setChatLists(targetList);

    RealmManager.getDb().commitTransaction();

    if (push) {
      pushMessage(realMessage);
    }
  }

  /**
   * Sends the uploading state for the event's conference room, built from the event id, or for the direct
   * chat's full user id. If the service is disconnected, the exception is ignored and nothing is
   * sent.
   */
  private void sendUploadingState() {
    try {
      if (event != null) {
        XMPPServiceClient.getInstance(this).sendUploadingState(event.getId() + "@conference.node0.chat.example", true);
      } else if (chatList != null) {
        XMPPServiceClient.getInstance(this).sendUploadingState(chatList.getFullUserId(), false);
      }
    } catch (ServiceConnectionException se) {
      //
    }
  }

  /**
   * True when the scrolled offset plus the visible extent reaches the full content height. For
   * range 2000, offset 1400 and extent 600 the depth is 2000, so the list is at the bottom; with
   * offset 1300 the depth is 1900 and it is not.
   */
  private boolean isScrolledToBottom() {
    int amountOfScroll = chatMessagesList.computeVerticalScrollRange();
    int currentScrollDepth = chatMessagesList.computeVerticalScrollOffset() + chatMessagesList.computeVerticalScrollExtent();

    return currentScrollDepth >= amountOfScroll;
  }

  /**
   * The Wait status is written again so retried messages show as pending. The XMPP client and the
   * notifier then receive a detached copy rather than the live Realm object.
   */
  private void pushMessage(ChatMessages message) {
    RealmManager.getDb().executeTransaction(tRealm -> message.setMessageStatus(String.valueOf(Constants.MessageStatus.Wait.ordinal())));

    ChatMessages outMessage = RealmManager.getDb().copyFromRealm(message);

    XMPPServiceClient.getInstance(this).sendMessage(outMessage);
    SoundPlayer.getInstance(this).playSound(R.raw.sent);
    AppServices.getInstance().getNotifier().onMessageSent(outMessage);
  }

  /**
   * Creates and stores a chat list with a new UUID key for a direct contact, links it both ways
   * with contact, and installs a fresh adapter on it. The menu is rebuilt because the audio toggle
   * appears only when chatList exists. The contact link is made only when contact is set.
   */
  private ChatLists createChatList(String userId, String username, String imageUrl) {
    RealmManager.getDb().beginTransaction();

    chatList = RealmManager.getDb().createObject(ChatLists.class, UUID.randomUUID().toString());

    chatList.setId_user(userId);
    chatList.setUsername(username);
    chatList.setImageUrl(imageUrl);

    if (contact != null) {
      contact.setChatList(chatList);

      chatList.setUser(contact);
    }

    messageAdapter = new ChatMessageAdapter(this, RealmManager.getDb(), chatList, new MessageItemHandler());

    chatMessagesList.setAdapter(messageAdapter);

    RealmManager.getDb().commitTransaction();

    this.invalidateOptionsMenu();

    return chatList;
  }

  /**
   * Targets the last message index, so chatList must be set; the non-animated jump also hides the
   * scroll button at once. The app bar update runs 100 ms later through handler, after the list
   * has moved.
   */
  public void scrollToBottom(boolean animated) {
    if (animated) {
      chatMessagesList.smoothScrollToPosition(chatList.getMessages().size() - 1);
    } else {
      chatMessagesList.scrollToPosition(chatList.getMessages().size() - 1);

      this.scrollFab.setVisibility(View.INVISIBLE);
    }

    this.handler.postDelayed(() -> toolbarLayout.setExpanded(false, animated), 100L);
  }

  /**
   * Follows new content only when the reader is already at the bottom, leaving an older scroll
   * position alone.
   */
  public void scrollIfAtBottom() {
    // A chat with no messages yet has no list to scroll.
    if (chatList != null && isScrolledToBottom()) {
      this.scrollToBottom(false);
    }
  }

  public void jumpToBottom() {
    this.scrollToBottom(false);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results are ignored unless they are RESULT_OK, except request 2000, which hides actionButton
    // on any other result.
    if (resultCode == AppCompatActivity.RESULT_OK) {
      switch (requestCode) {
        case 104:
          // Picked photos and the picked video are saved without a push, while the file message
          // and the location message are pushed immediately.
          List<String> photos = (List<String>) data.getSerializableExtra("PHOTOS");

          for (String photo : photos) {
            this.saveMessage(ChatMessageFactory.createPhotoMessage(photo, RealmManager.getDb(), this), false);
          }

          break;
        case 105:
          this.sendMessage(ChatMessageFactory.createFileMessage(data.getData(), RealmManager.getDb(), this));
          break;
        case 106:
          this.saveMessage(ChatMessageFactory.createVideoMessage(data.getStringExtra("VIDEOS"), RealmManager.getDb(), this), false);
          break;
        case 113:
          // Contacts chosen in the forward picker receive the messages still selected in action
          // mode.
          List<Contacts> invited = Parcels.unwrap(data.getParcelableExtra("CONTACTS"));

          this.forwardMessages(messageAdapter.getSelectedItems(), invited);

          break;
        case 102:
          // When getPlace returns null, the place data is read from the intent through
          // PlacePicker's other accessor before the location message is built.
          Place place = PlacePicker.getPlace(this, data);

          ChatMessageFactory.createLocationMessage(place == null ? PlacePicker.getLatLngBounds(data).getCenter() : place.getLatLng(), RealmManager.getDb())
              .subscribe(res -> this.sendMessage(res));

          break;
        case 100:
          List<Contacts> selected = Parcels.unwrap(data.getParcelableExtra("CONTACTS"));

          this.inviteContacts(selected);
          break;
        default:
          break;
      }
    } else if (requestCode == 2000) {
      actionButton.setVisibility(View.GONE);
    }
  }

  /**
   * Sends a fresh copy of every selected message to each target's chat list. Targets from the
   * picker are unmanaged parcels, so each one is reloaded from Realm by id first. Finishing the
   * action mode afterwards clears the selection.
   */
  private void forwardMessages(List<ChatMessages> messages, List<Contacts> targets) {
    for (Contacts contacts : targets) {
      Contacts target = contacts;

      if (!target.isManaged()) {
        target = RealmManager.getDb().where(Contacts.class).equalTo("id", target.getId()).findFirst();
      }

      for (ChatMessages message : messages) {
        // copyFromRealm yields an unmanaged copy, so saveMessageTo assigns it a new id instead of
        // moving the original message.
        ChatMessages draftMessage = RealmManager.getDb().copyFromRealm(message);
        this.saveMessageTo(draftMessage, true, target.getChatList(), target);
      }
    }

    this.actionMode.finish();
  }

  /**
   * Maps the contacts to id strings, then queues one invite for all of them on the current event,
   * so event must be set. On success a local status message gives the single invitee's name or the
   * count; for example, three contacts produce the plural string with 3. On failure an alert is
   * shown.
   */
  @SuppressLint("CheckResult") private void inviteContacts(List<Contacts> contacts) {
    Observable.fromIterable(contacts).subscribeOn(Schedulers.computation()).map(Contacts::getIdString).toList()
        .observeOn(AndroidSchedulers.mainThread()).subscribe((ids) -> {
      EventController.getInstance(this).queueInviteUsers(ids, event.getId(), success -> {
        if (success) {
          if (contacts.size() > 1) {
            ChatHelper.createStatusMessage(AppPreferences.getInstance().getXmppJid(),
                getString(R.string.sonostatiinvitati, contacts.size()),
                event.getGroupChat_2(), RealmManager.getDb());
          } else {
            ChatHelper.createStatusMessage(AppPreferences.getInstance().getXmppJid(),
                getString(R.string.estatiinvitato, contacts.get(0).getUsername()),
                event.getGroupChat_2(), RealmManager.getDb());
          }

          FirebaseAnalytics.getInstance(this).logEvent(EventName.PING_INVITE_COMPLETE.getEventName(), null);
        } else {
          AlertDialogHelper.showMessage(R.string.impossibileinvitare, this);
        }
      });
    });
  }

  /**
   * Direct chats call sendWallpaper with the peer's user id, and event chats call sendWallpaperToEvent with
   * the event id. A disconnected service only prints the stack trace.
   */
  private void sendWallpaper(String mediaName) {
    try {
      if (event == null) {
        XMPPServiceClient.getInstance(this).sendWallpaper(mediaName, chatList.getId_user());
      } else {
        XMPPServiceClient.getInstance(this).sendWallpaperToEvent(mediaName, String.valueOf(event.getId()));
      }
    } catch (ServiceConnectionException se) {
      se.printStackTrace();
    }
  }

  /**
   * Shows a progress snackbar starting at 0 and makes sure a direct contact has a chat list. It
   * then passes the key to ChatHelper.downloadWallpaper, keeping the list at the bottom if it was
   * there.
   */
  private void downloadMedia(String tempImage) {
    snackbar = Snackbar.make(rootView, getString(R.string.download_progress, 0), Snackbar.LENGTH_LONG);
    snackbar.show();

    if (event == null && chatList == null && contact != null) {
      createChatList(contact.getUuid(), contact.getUsername(), contact.getImageUrl());
    }

    if (chatList != null) {
      boolean isScrolled = isScrolledToBottom();

      ChatHelper.downloadWallpaper(chatList, AppPreferences.getInstance().getXmppJid(), tempImage, this);

      if (isScrolled) {
        jumpToBottom();
      }
    }
  }

  /**
   * Maps a wallpaper filename to a file in the wallpapers folder under storage dir 0. A missing
   * file clears both wallpaper fields on chatList and resets currentWallpaper, so the next resume
   * finds no stored wallpaper to load. An existing file becomes currentWallpaper. Null or empty
   * names return null with no side effects.
   */
  private File resolveWallpaperFile(String fileName) {
    if (fileName != null && !fileName.isEmpty()) {
      File filePath = new File(FileStorage.getStorageDir(0), "wallpapers/" + fileName);

      if (!filePath.exists()) {
        this.currentWallpaper = "";

        RealmManager.getDb().beginTransaction();
        chatList.setWallpaper("");
        chatList.setWallpaper_url("");
        RealmManager.getDb().commitTransaction();

        return null;
      }

      this.currentWallpaper = fileName;

      return filePath;
    }

    return null;
  }

  //load selected bg
  public void loadWallpaper() {
    // The file is decoded at the screen size measured in onCreate. On success the new bitmap
    // replaces the background and the overlay fades out over 500 ms, finishing the cross-fade
    // begun in animateWallpaperChange. Errors are dropped, leaving the overlay showing the old
    // image.
    if (chatList != null && chatList.getWallpaper() != null && !chatList.getWallpaper().isEmpty()) {
      File filePath = this.resolveWallpaperFile(chatList.getWallpaper());

      if (filePath != null) {
        Single.fromCallable(() -> filePath).subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .map((Function<File, FileInputStream>) FileInputStream::new)
            .map((stream) -> ImageUtils.decodeScaled(stream, screenSize.x, screenSize.y))
            .subscribe((bitmap) -> {
              bgImage.setImageBitmap(bitmap);
              bgImageOver.animate().alpha(0F).setDuration(500L).setListener(null);
            }, (e) -> {
            });
      }
    }
  }

  private void copyMessagesAsText(List<ChatMessages> messages) {
    // Builds one clipboard text from several messages in chronological order, one line per message
    // in the form [date time] name: text. Long.signum turns the millisecond difference into -1, 0
    // or 1 without truncating it to an int; for example, times 5000 and 2000 compare as 1, so the
    // later message goes second.
    Observable.fromIterable(messages).toSortedList((e1, e2) -> Long.signum(e1.getTime().getTime() - e2.getTime().getTime()))
        .flattenAsObservable(l -> l)
        .reduce(new StringBuilder(), (output, message) -> {
          output.append("[");
          output.append(DateHelper.formatShortDateTime(message.getTime()));
          output.append("] ");

          // The name is the user's own when the sender matches their jid, otherwise the author's,
          // otherwise the chat list's username. With none of these, the line goes straight to the
          // colon.
          if (message.getSender().equalsIgnoreCase(AppPreferences.getInstance().getXmppJid())) {
            output.append(AppPreferences.getInstance().getUsername());
          } else if (message.getAuthor() != null) {
            output.append(message.getAuthor().getUsername());
          } else if (message.getChatList() != null) {
            output.append(message.getChatList().getUsername());
          }

          output.append(": ");
          output.append(message.getMessage());
          output.append("\n");

          return output;
        })
        .map(StringBuilder::toString)
        .subscribe(this::copyToClipboard);
  }

  private void copyToClipboard(String text) {
    // The clipboard service is fetched once and then cached.
    if (clipboard == null) {
      clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    }

    ClipData clip = ClipData.newPlainText("chat-text", text);

    clipboard.setPrimaryClip(clip);
    Toast.makeText(this, R.string.text_copied, Toast.LENGTH_LONG).show();
  }

  private void animateWallpaperChange() {
    // Cross-fade: the overlay takes the current background at alpha 0 and fades to fully opaque in
    // 100 ms, hiding the swap. When that ends, loadWallpaper replaces the background and fades the
    // overlay back out over 500 ms.
    bgImageOver.setAlpha(0F);
    bgImageOver.setImageDrawable(bgImage.getDrawable());
    bgImageOver.animate().alpha(1F).setDuration(100L).setListener(new Animator.AnimatorListener() {
      @Override public void onAnimationStart(Animator animator) {
      }

      @Override public void onAnimationEnd(Animator animator) {
        ChatActivity.this.loadWallpaper();
      }

      @Override public void onAnimationCancel(Animator animator) {
      }

      @Override public void onAnimationRepeat(Animator animator) {
      }
    });
  }

  @Override protected void onSaveInstanceState(Bundle savedInstanceState) {
    // The target is saved under the keys onCreate reads back, preferring the loaded contact's
    // uuid, then the stored contact uuid, then the event id, then the ping list uuid.
    if (contact != null) {
      savedInstanceState.putString("CONTACT", contact.getUuid());
    } else if (contactUuid != null) {
      savedInstanceState.putString("CONTACT", contactUuid);
    } else if (eventId > 0) {
      savedInstanceState.putInt("EVENT_ID", eventId);
    } else if (pingListUuid != null) {
      savedInstanceState.putString("PINGLISTUUID", pingListUuid);
    }

    super.onSaveInstanceState(savedInstanceState);
  }

  private void queueTransfer(ChatMessages message) {
    // Hands the message to the transfer manager's cancelTransfer, with the manager initialised
    // from the application context; callers pass a detached copy.
    TransferManager.getInstance().init(this.getApplicationContext()).cancelTransfer(message);
  }

  private void playVideo(ChatMessages message) {
    File videoFile;

    // Plays the sender's original file when its path is known (a received video's path is left
    // empty); otherwise it plays the downloaded file named after the media under storage dir 2.
    if (message.getMedia().getOriginalPath() != null && !message.getMedia().getOriginalPath().isEmpty()) {
      videoFile = new File(message.getMedia().getOriginalPath());
    } else {
      videoFile = new File(FileStorage.getStorageDir(2), message.getMedia().getName());
    }

    Intent videoIntent = new Intent(this, PlayerActivity.class);

    videoIntent.putExtra("VIDEO_LOCATION", videoFile.getAbsolutePath());
    this.startActivity(videoIntent);
  }

  private void sendEventUpdate(Event event) {
    // Sends the event's id, subject and description as the group chat's configuration; this runs whenever the
    // connection comes up in an event chat.
    XMPPServiceClient.getInstance(this).configureGroupChat(event.getId(), event.getSubject(), event.getDesc());
  }

  private void markMessageRead(ChatMessages message) {
    // Sends a read receipt only for messages that belong to this chat. An unmanaged message is
    // looked up by id in chatList's messages; a managed one must link to the same chat list id.
    // Messages from other chats are left untouched.
    ChatMessages targetMessage = message;
    boolean canUpdate = false;

    if (!message.isManaged() && chatList != null) {
      targetMessage = chatList.getMessages()
          .where()
          .equalTo("messageID", message.getMessageID())
          .findFirst();

      canUpdate = targetMessage != null;
    } else if (targetMessage.getChatLists() != null && chatList != null && chatList.getId() != null && chatList.getId()
        .equals(targetMessage.getChatLists()
            .getId())) {
      canUpdate = true;
    }

    if (canUpdate) {
      RealmManager.getDb().beginTransaction();
      targetMessage.setIsReadByMe(true);
      RealmManager.getDb().commitTransaction();

      XMPPServiceClient.getInstance(this).markRead(targetMessage.getSender(), targetMessage.getMessageID());
    }
  }

  private void addContact(ContactCard contactCard) {
    // Opens the system insert-or-edit screen for a contact, filled from the card's name and its
    // content value rows. finishActivityOnSaveCompleted returns the user to the chat after saving.
    if (contactCard != null) {
      Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");

      intent.setType("vnd.android.cursor.item/contact");
      intent.putExtra("name", contactCard.getFullName());

      if (contactCard.hasPostalAddresses()) {
        intent.putExtra("postal", contactCard.getFullName());
      }

      intent.putParcelableArrayListExtra("data", contactCard.toContentValues());

      intent.putExtra("finishActivityOnSaveCompleted", true);

      this.startActivity(intent);
    }
  }

  private void retryMessage(ChatMessages message) {
    // Resends a failed message, treating an unparseable type as Text. Non-media messages are
    // pushed again as they are, and media is handled by its stored state. A video is transcoded
    // and uploaded again from its original file, other media is re-uploaded from its original path
    // with a new name and URL, and media that was already uploaded is just pushed.
    Constants.MessageType messageType = Constants.MessageType.Text;

    try {
      messageType = Constants.MessageType.fromIndex(Integer.parseInt(message.getMessageType()));
    } catch (NumberFormatException nfe) {
      //
    }

    if (messageType != Constants.MessageType.Audio && messageType != Constants.MessageType.Video && messageType != Constants.MessageType.Photo) {
      this.pushMessage(message);
    } else {
      // Media state is stored as an ordinal string and parsed back into MediaStatus here.
      Constants.MediaStatus status = Constants.MediaStatus.fromIndex(Integer.parseInt(message.getMedia().getState()));

      switch (status) {
        case Transcoding:
        case Paused:
        case Cancelled:
        case Failed:
          if (messageType == Constants.MessageType.Video) {
            if (message.getMedia().getOriginalPath() != null && !message.getMedia().getOriginalPath().isEmpty()) {
              try {
                MediaTransferHelper.transcodeAndUpload(message, new File(message.getMedia().getOriginalPath()), this);
              } catch (IOException e) {
                e.printStackTrace();
              }
            }

            // The row is redrawn here and the method returns, so the shared redraw at the end does
            // not run a second time.
            this.messageAdapter.notifyItemChanged(this.messageAdapter.indexOfMessage(message));

            return;
          }
          // other media types retry the plain upload
        case Uploading:
          if (message.getMedia().getOriginalPath() != null && !message.getMedia().getOriginalPath().isEmpty()) {
            // A detached copy goes to the uploader, while the live message gets Wait status and
            // the returned media name and URL in one transaction.
            ChatMessages draftMessage = RealmManager.getDb().copyFromRealm(message);

            String mediaName = MediaTransferHelper.uploadFile(draftMessage, new File(message.getMedia().getOriginalPath()), this);

            RealmManager.getDb().executeTransaction(tRealm -> {
              message.setMessageStatus(String.valueOf(Constants.MessageStatus.Wait.ordinal()));
              message.getMedia().setName(mediaName);
              message.getMedia().setUrl("https://s3.amazonaws.com/example-userfiles-bucket/" + mediaName);
            });
          }

          break;
        // Uploaded media is pushed again without re-uploading, and execution then continues into
        // default, which redraws the row and returns.
        case Uploaded:
          this.pushMessage(message);
        default:
          this.messageAdapter.notifyItemChanged(this.messageAdapter.indexOfMessage(message));
          return;
      }
    }

    // Shared redraw for the non-media path and for the re-upload branch that breaks out of the
    // switch.
    this.messageAdapter.notifyItemChanged(this.messageAdapter.indexOfMessage(message));
  }

  public void openPoll(Polls poll) {
    // Answered polls that are not public open only for the event admin, and everyone else gets a
    // notice. Otherwise PollActivity opens with a slide-up animation.
    if (poll.isAnswer() && !poll.isPublic() && !event.isAdminByMe()) {
      AlertDialogHelper.showMessage(R.string.poll_not_public, this);
    } else {
      Intent i = new Intent(this, PollActivity.class);
      i.putExtra("POLL_ID", poll.getId());

      this.startActivity(i);
      this.overridePendingTransition(R.anim.slide_up, R.anim.stay_still);
    }
  }

  private void sendMediaFile(String key) {
    // Strips the thumbnail suffix to get the main file key, so abc_thumbnail.jpg becomes abc.jpg,
    // then runs downloadMedia and sendWallpaper with that key.
    key = key.replace("_thumbnail", "");

    this.downloadMedia(key);
    this.sendWallpaper(key);
  }

  private boolean startRecording() {
    // Records microphone audio to public/<user uuid>/record<millis>.m4a under storage dir 1, as
    // mono AAC in an MPEG-4 container at 16 kHz and 48 kbps. It needs the record permission and a
    // parent folder that exists or can be created. Any failure during setup releases the recorder
    // and returns false, leaving recordingName unset.
    String fileName = "public/" + AppPreferences.getInstance().getUserUuid() + "/record" + System.currentTimeMillis() + ".m4a";
    File recordingFile = new File(FileStorage.getStorageDir(1), fileName);

    if (PermissionHelper.hasRecordPermission(this) && (recordingFile.getParentFile().exists() || recordingFile.getParentFile().mkdirs())) {
      try {
        recorder = new MediaRecorder();

        recorder.reset();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioChannels(1);
        recorder.setAudioSamplingRate(16000);

        recorder.setAudioEncodingBitRate(48000);
        recorder.setOutputFile(recordingFile.getAbsolutePath());
        recorder.prepare();

        recorder.start();

        // Stored only after start succeeds, so stopRecording never sees the name of a recording
        // that did not begin.
        this.recordingName = fileName;

        return true;
      } catch (Exception e) {
        e.printStackTrace();

        if (recorder != null) {
          recorder.reset();
          recorder.release();
          recorder = null;
        }

        return false;
      }
    }

    return false;
  }

  private String stopRecording(boolean send) {
    // Stops the active recording and returns its relative name, or null when nothing was recording
    // or stop failed. When stop throws, which MediaRecorder does if too little was recorded, the
    // file is deleted and no message is created. The recorder is always released, and with send
    // false the file is deleted too. With no active recorder it does nothing, which is why the
    // disconnect handler can call it unconditionally.
    String recordingName = null;

    if (recorder != null) {
      try {
        recorder.stop();
        recordingName = this.recordingName;

        if (send) {
          // The audio message is saved without a push.
          this.saveMessage(ChatMessageFactory.createAudioMessage(this.recordingName, RealmManager.getDb(), this), false);
        }
      } catch (RuntimeException stopException) {
        stopException.printStackTrace();

        new File(FileStorage.getStorageDir(1), this.recordingName).delete();
      } finally {
        recorder.reset();
        recorder.release();

        recorder = null;

        if (!send) {
          File file = new File(FileStorage.getStorageDir(1), this.recordingName);
          file.delete();
        }

        this.recordingName = null;
      }
    }

    return recordingName;
  }

  private void updateDateView() {
    // Chooses between three header states. A public event whose start has passed shows the live
    // button. Any other dated event shows day and month, falling back to the no-date view if the
    // formatted text has fewer than two parts. An undated event shows the no-date view. An open
    // date popup is refreshed in the non-live cases.
    if (event.isHasDate()) {
      if (event.isPublic() && event.getStart_date().getTime() < System.currentTimeMillis()) {
        this.eventToolbarView.noDateView.setVisibility(View.GONE);
        this.eventToolbarView.dateView.setVisibility(View.GONE);

        this.eventToolbarView.btnLive.setVisibility(View.VISIBLE);
        this.eventToolbarView.dateLiveText.setText(R.string.live);
      } else {
        this.eventToolbarView.dateLiveText.setText(R.string.date);

        if (datePopup != null) {
          datePopup.refresh();
        }

        // The formatted text is split on spaces, and the first two parts go to dateDay and
        // dateMonth.
        String[] date = DateHelper.formatDayMonth(event.getStart_date()).split(" ");

        if (date.length >= 2) {
          this.eventToolbarView.dateMonth.setText(date[1]);
          this.eventToolbarView.dateDay.setText(date[0]);

          this.eventToolbarView.noDateView.setVisibility(View.GONE);

          this.eventToolbarView.btnLive.setVisibility(View.GONE);
          this.eventToolbarView.dateView.setVisibility(View.VISIBLE);
          this.eventToolbarView.dateView.invalidate();
        } else {
          this.eventToolbarView.dateView.setVisibility(View.GONE);
          this.eventToolbarView.btnLive.setVisibility(View.GONE);

          this.eventToolbarView.noDateView.setVisibility(View.VISIBLE);
        }
      }
    } else {
      if (datePopup != null) {
        datePopup.refresh();
      }

      this.eventToolbarView.dateLiveText.setText(R.string.date);

      this.eventToolbarView.dateView.setVisibility(View.GONE);
      this.eventToolbarView.btnLive.setVisibility(View.GONE);

      this.eventToolbarView.noDateView.setVisibility(View.VISIBLE);
    }
  }

  private void updateParticipantCount() {
    // Tallies group users by status: Accepted, Declined and Maybe are each counted, and everyone
    // else only adds to the total. The button shows the accepted count, and an open invited popup
    // gets all four numbers. For example, 10 users with 6 accepted, 1 declined and 2 maybe give
    // (6, 2, 1, 10) in accepted, maybe, refused, total order.
    int totalParticipants = event.getGroupChat_2().getUsers().size();
    int accepted = 0;
    int refused = 0;
    int maybe = 0;

    for (GroupChatUser r : event.getGroupChat_2().getUsers()) {
      Constants.EventUserStatus s = Constants.EventUserStatus.fromIndex(r.getStatus());

      switch (s) {
        case Accepted:
          accepted++;
          break;
        case Declined:
          refused++;
          break;
        case Maybe:
          maybe++;
          break;
        default:
          break;
      }
    }

    this.eventToolbarView.partecipantsBtn.setText(String.valueOf(accepted));

    if (invitedPopup != null) {
      invitedPopup.setCounts(accepted, maybe, refused, totalParticipants);
    }
  }

  private void updatePolls() {
    // Polls store the event id as a string, hence String.valueOf. The button shows every poll for
    // the event, and the badge counts those not yet answered and not closed. For example, 5 polls
    // of which 2 are open and unanswered show 5 with a badge of 2; the badge hides at zero.
    RealmResults<Polls> polls = RealmManager.getDb().where(Polls.class)
        .equalTo("eventId", String.valueOf(event.getId()))
        .findAll();
    int newCount = (int) polls.where().equalTo("answer", false).equalTo("closed", false).count();

    this.eventToolbarView.pollsBtn.setText(String.valueOf(polls.size()));

    if (newCount > 0) {
      this.eventToolbarView.newPollsBadge.setVisibility(View.VISIBLE);
      this.eventToolbarView.newPollsBadge.setText(String.valueOf(newCount));
    } else {
      this.eventToolbarView.newPollsBadge.setVisibility(View.GONE);
    }

    if (pollsPopup != null) {
      pollsPopup.loadPolls(event);
    }
  }

  private void updateMapButton() {
    // An open location popup is refreshed first. A set location or address then gives the map
    // button a solid orange border. Without either, the button is light gray with a dash pattern
    // of 5 dp on and 2 dp off.
    if (locationPopup != null) {
      locationPopup.refresh();
    }

    if ((event.getLocation() != null && !event.getLocation().isEmpty()) ||
        (event.getAddress() != null && !event.getAddress().isEmpty())) {
      int orange = ContextCompat.getColor(this, R.color.system_orange);

      this.eventToolbarView.btnMap.setBorderColor(orange);
      this.eventToolbarView.btnMap.setTextColor(orange);
      this.eventToolbarView.btnMap.setDashPattern(0F, 0F);
    } else {
      int lightGray = ContextCompat.getColor(this, R.color.light_gray);

      this.eventToolbarView.btnMap.setBorderColor(lightGray);
      this.eventToolbarView.btnMap.setTextColor(lightGray);

      this.eventToolbarView.btnMap.setDashPattern(AppResources.dpToPx(5, this), AppResources.dpToPx(2, this));
    }
  }

  private void removeStaleMentions() {
    // Drops mentions whose text no longer reads @username at their recorded place in the composer,
    // and deletes them from Realm too. The end is rangeStart plus rangeEnd, capped at the text
    // length: start 4, rangeEnd 5 and text length 7 give end 7, so substring(4, 7) is compared
    // with the @name. Iterator.remove lets the list shrink during the walk.
    Iterator<MentionItem> iterator = this.draftMessage.getMentions().iterator();

    while (iterator.hasNext()) {
      MentionItem mention = iterator.next();
      int end = mention.getRangeStart() + mention.getRangeEnd() > this.composer.getText().length() ?
          this.composer.getText().length() :
          mention.getRangeStart() + mention.getRangeEnd();

      String sequence = end < mention.getRangeStart() ? "" : this.composer.getText().toString().substring(mention.getRangeStart(), end);

      if (!sequence.equals("@" + mention.getUser().getUsername())) {
        iterator.remove();

        RealmManager.getDb().executeTransaction((tRealm) -> {
          mention.deleteFromRealm();
        });
      }
    }
  }

  private void refreshMessages() {
    // Refreshes the adapter and keeps the bottom pinned only if the reader was there before.
    boolean isScrolled = isScrolledToBottom();

    messageAdapter.refresh();

    if (isScrolled) {
      jumpToBottom();
    }
  }

  /**
   * Mute-duration picker for the current chat list; onDone runs after a duration has been stored.
   */
  private class SilentDateDialog {
    /**
     * Stays -1 until the user picks an option, which keeps OK from doing anything.
     */
    private int selectedOption = -1;
    private Runnable onDone;
    private AlertDialog dialog;

    SilentDateDialog(Runnable onDone) {
      this.onDone = onDone;

      AlertDialog.Builder alertDialog = new AlertDialog.Builder(ChatActivity.this)
          .setSingleChoiceItems(R.array.silent_dates, -1, (dialogInterface, index) -> {
            selectedOption = index;
          })
          .setPositiveButton(R.string.ok, null)
          .setNegativeButton(R.string.Cancel, null);

      dialog = alertDialog.create();

      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // The OK handler is attached once the dialog shows, so pressing OK without a choice does
      // nothing and the dialog stays open. Choice 0, 1 or 2 mutes the chat for one day, seven days
      // or one year from now, then the dialog dismisses.
      dialog.setOnShowListener(d -> ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
        if (selectedOption >= 0 && selectedOption <= 2) {
          Calendar date = Calendar.getInstance();

          switch (selectedOption) {
            case 0:
              date.add(Calendar.DATE, 1);
              break;
            case 1:
              date.add(Calendar.DATE, 7);
              break;
            case 2:
              date.add(Calendar.YEAR, 1);
              break;
          }

          RealmManager.getDb().executeTransaction((realm) -> {
            ChatActivity.this.chatList.setSilentDate(date.getTime());
          });

          if (onDone != null) {
            onDone.run();
          }

          d.dismiss();
        }
      }));
    }

    void show() {
      dialog.show();
    }
  }

  /**
   * View bindings and click handlers for the event header. All handlers read the outer event and
   * expect it to be set, which holds whenever the header exists.
   */
  class EventToolbarView {
    @BindView(R.id.partecipantsBtn) Button partecipantsBtn;
    @BindView(R.id.dateMonth) TextView dateMonth;
    @BindView(R.id.dateDay) TextView dateDay;
    @BindView(R.id.btnMap) CircularButtonAwesome btnMap;
    @BindView(R.id.btnLive) CircularButtonAwesome btnLive;
    @BindView(R.id.dateView) View dateView;
    @BindView(R.id.noDateView) View noDateView;
    @BindView(R.id.newPollsBadge) TextView newPollsBadge;
    @BindView(R.id.pollsBtn) Button pollsBtn;
    @BindView(R.id.dateLiveText) TextView dateLiveText;
    @BindView(R.id.btnDate) View btnDate;
    @BindView(R.id.eventToolbar) View eventToolbar;

    EventToolbarView(View inflatedRoot) {
      ButterKnife.bind(this, inflatedRoot);
    }

    @OnClick void showDatePopup() {
      // The date popup opens when the event has a date or the user is admin. The analytics
      // IS_ADMIN parameter is true when an admin opens an undated event, false when a non-admin
      // taps an undated one, and absent when a date exists.
      Bundle params = new Bundle();

      if (event.isHasDate() || event.isAdminByMe()) {
        if (datePopup == null) {
          datePopup = new DatePopup(ChatActivity.this, event);
        }

        if (datePopup.isShowing()) {
          datePopup.dismiss();
        } else {
          datePopup.showAsDropDown(btnDate, 0, 20);
        }

        if (!event.isHasDate()) {
          params.putString(EventParams.IS_ADMIN.getParam(), "true");
        }
      } else {
        params.putString(EventParams.IS_ADMIN.getParam(), "false");
      }

      FirebaseAnalytics.getInstance(ChatActivity.this).logEvent(EventName.EVT_DATE_VIEW.getEventName(), params);
    }

    @OnClick void showLive() {
      // The live screen opens only for a public event with a date that has already started,
      // matching when updateDateView shows the live button.
      if (event.isPublic() && event.isHasDate() && event.getStart_date().getTime() <= System.currentTimeMillis()) {
        Intent intent = new Intent(ChatActivity.this, LiveActivity.class);
        intent.putExtra("EVENT_ID", event.getId());

        ChatActivity.this.startActivity(intent);
      }
    }

    @OnClick void showLocPopup() {
      // Follows the same pattern as the date popup, using the location or address as the content
      // test.
      Bundle params = new Bundle();

      if ((event.getLocation() != null && !event.getLocation().isEmpty()) ||
          (event.getAddress() != null && !event.getAddress().isEmpty()) || event.isAdminByMe()) {
        if (locationPopup == null) {
          locationPopup = new LocationPopup(ChatActivity.this, event);
        }

        if (locationPopup.isShowing()) {
          locationPopup.dismiss();
        } else {
          locationPopup.showAsDropDown(btnMap, 0, 20);
        }

        if ((event.getLocation() == null || event.getLocation().isEmpty()) &&
            (event.getAddress() == null || event.getAddress().isEmpty())) {
          params.putString(EventParams.IS_ADMIN.getParam(), "true");
        }
      } else {
        params.putString(EventParams.IS_ADMIN.getParam(), "false");
      }

      FirebaseAnalytics.getInstance(ChatActivity.this).logEvent(EventName.EVT_LOC_VIEW.getEventName(), params);
    }

    @OnClick void showPartecipantsPopup() {
      // Counts are pushed right after creation, because updateParticipantCount only updates the
      // popup once it exists.
      if (invitedPopup == null) {
        invitedPopup = new InvitedPopup(ChatActivity.this, event);

        updateParticipantCount();
      }

      if (invitedPopup.isShowing()) {
        invitedPopup.dismiss();
      } else {
        invitedPopup.showAsDropDown(partecipantsBtn, 0, 20);
      }

      FirebaseAnalytics.getInstance(ChatActivity.this).logEvent(EventName.EVT_PEOPLE_VIEW.getEventName(), null);
    }

    @OnClick void showPollsPopup() {
      // A new polls popup is loaded through updatePolls. It opens only if it has items or the user
      // is admin, but the analytics event is logged either way.
      if (pollsPopup == null) {
        pollsPopup = new PollsPopup(ChatActivity.this, event);

        updatePolls();
      }

      if (pollsPopup.getItemCount() > 0 || event.isAdminByMe()) {
        if (pollsPopup.isShowing()) {
          pollsPopup.dismiss();
        } else {
          pollsPopup.showAsDropDown(pollsBtn, 0, 20);
        }
      }

      FirebaseAnalytics.getInstance(ChatActivity.this).logEvent(EventName.EVT_POLL_VIEW.getEventName(), null);
    }

    @OnClick void showEventInfoActivity() {
      Intent intent = new Intent(ChatActivity.this, EventDetailsActivity.class);
      intent.putExtra("event_id", ChatActivity.this.event.getId());

      ChatActivity.this.startActivity(intent);

      FirebaseAnalytics.getInstance(ChatActivity.this).logEvent(EventName.EVT_INFO_VIEW.getEventName(), null);
    }
  }

  /**
   * Contextual menu for selected messages; its state lives in messageAdapter's selection.
   */
  private class ActionModeCallback extends ActionMode.Callback2 {
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      MenuInflater inflater = mode.getMenuInflater();

      inflater.inflate(R.menu.msg_context_menu, menu);

      return true;
    }

    /**
     * Here you can perform updates to the CAB due to
     * an invalidate() request
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      // Reply is offered only for exactly one selected message, and info only when that message is
      // the user's own. The return value reports whether any item's visibility changed. Selecting
      // one own message while both items are hidden returns true, and selecting a second message
      // returns true again as both items hide.
      MenuItem infoItem = menu.findItem(R.id.btn_info);
      MenuItem replyItem = menu.findItem(R.id.btn_reply);
      boolean isVisible = false;

      if (messageAdapter.getSelectedItems().size() == 1) {
        isVisible = !replyItem.isVisible();

        replyItem.setVisible(true);

        if (messageAdapter.getSelectedItems().get(0).getSender().equalsIgnoreCase(AppPreferences.getInstance().getXmppJid())) {
          isVisible = isVisible || !infoItem.isVisible();

          infoItem.setVisible(true);
        } else {
          isVisible = isVisible || infoItem.isVisible();

          infoItem.setVisible(false);
        }
      } else {
        isVisible = infoItem.isVisible() || replyItem.isVisible();

        infoItem.setVisible(false);
        replyItem.setVisible(false);
      }

      return isVisible;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      switch (item.getItemId()) {
        case R.id.btn_info:
          if (messageAdapter.getSelectedItems().size() == 1) {
            Intent intentInfo = new Intent(ChatActivity.this, MsgInfoActivity.class);

            intentInfo.putExtra("MESSAGE_ID", messageAdapter.getSelectedItems().get(0).getMessageID());
            startActivity(intentInfo);
          }

          return true;
        case R.id.btn_reply:
          // Reply uses the only selected message, since the item is visible only for single
          // selections.
          composer.setReplyMessage(messageAdapter.getSelectedItems().get(0));

          actionMode.finish();

          return true;
        case R.id.btn_forward:
          // The contact picker result comes back as request 113, which forwards the current
          // selection.
          Intent intent = new Intent(ChatActivity.this, ContactActivity.class);

          intent.putExtra("REQUEST_CODE", 100);

          startActivityForResult(intent, 113);

          return true;
        case R.id.btn_copy:
          // A single message copies its raw text, while several are formatted with dates and
          // names.
          if (messageAdapter.getSelectedItems().size() == 1) {
            copyToClipboard(messageAdapter.getSelectedItems().get(0).getMessage());
          } else if (messageAdapter.getSelectedItems().size() > 1) {
            copyMessagesAsText(messageAdapter.getSelectedItems());
          }

          actionMode.finish();

          return true;
        case R.id.btn_delete:
          // Each selected message is deleted after its media (ChatHelper.deleteMessageMedia), inside
          // one transaction; errors are printed.
          RealmManager.getDb().executeTransaction(tRealm -> {
            Observable.fromIterable(messageAdapter.getSelectedItems()).subscribe(message -> {
              ChatHelper.deleteMessageMedia(message);
              message.deleteFromRealm();
            }, Throwable::printStackTrace);
          });

          actionMode.finish();

          return true;
        default:
          return false;
      }
    }

    /**
     * Clears the selected items when the action mode ends.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
      // The adapter is redrawn after clearSelection, and clearing actionMode lets the next long
      // press start a new selection.
      messageAdapter.clearSelection(false);
      messageAdapter.refresh();

      actionMode = null;
    }
  }

  /**
   * Receives chat traffic from the notifier while the activity is resumed. Messages for this chat
   * update the list and send receipts, messages for other chats only play a notification sound,
   * and presence-style events set the toolbar subtitle.
   */
  private class ChatEventHandler implements ChatCallbacks {
    @Override
    public void onMessageAdded(Message2 msg) {
      Message2 message = msg;

      // The first message from a contact that had no chat list supplies that list, and an adapter
      // is built on it, so this and later messages match the check below.
      if (chatList == null && contact != null && message.getSender().equals(contact.getFullUserId())) {
        chatList = (ChatLists) message.getChatList();
        messageAdapter = new ChatMessageAdapter(ChatActivity.this, RealmManager.getDb(), chatList, new MessageItemHandler());

        chatMessagesList.setAdapter(messageAdapter);
      }

      // Messages for another chat play the notification sound unless that chat is muted until a
      // future date or the message is a status message.
      if (chatList != null && message.getChatList() != null && message.getChatList().getId().equals(chatList.getId())) {
        handleIncomingMessage(message);
      } else if ((message.getChatList() == null || message.getChatList().getSilentDate() == null || !message.getChatList()
          .getSilentDate()
          .after(
              new Date()))
          && !message.getMessageType()
          .equals(String.valueOf(Constants.MessageType.Status.ordinal()))) {
        SoundPlayer.getInstance(ChatActivity.this).playNotification();
      }
    }

    @Override
    public void onMessageRemoved(Message2 message) {
      if (ChatActivity.this.messageAdapter != null) {
        ChatActivity.this.messageAdapter.notifyItemChanged(ChatActivity.this.messageAdapter.indexOfMessageID(message.getMessageID()));
      }
    }

    private void handleIncomingMessage(Message2 message) {
      if (ChatActivity.this.messageAdapter != null) {
        if (message.getMedia() != null) {
          Constants.MessageType mediaType = Constants.MessageType.fromIndex(Integer.valueOf(message.getMedia().getType()));

          // media messages are marked read once their download completes
          switch (mediaType) {
            case Audio:
            case Video:
            case Photo:
              break;
            default:
              ChatActivity.this.markMessageRead((ChatMessages) message);
              break;
          }
        } else {
          ChatActivity.this.markMessageRead((ChatMessages) message);
        }

        SoundPlayer.getInstance(ChatActivity.this).playSound(R.raw.receive);

        // The position is read before the refresh, because the new row changes the scroll range.
        // When the reader is away from the bottom, the scroll button's counter grows instead of
        // the list moving.
        boolean wasAtBottom = isScrolledToBottom();

        ChatActivity.this.messageAdapter.refresh();

        if (wasAtBottom) {
          ChatActivity.this.scrollIfAtBottom();
        } else {
          scrollFab.increment();

          if (scrollFab.getVisibility() != View.VISIBLE) {
            scrollFab.show();
          }
        }
      }
    }

    @Override
    public void onMessageRead(Message2 message) {
      if (ChatActivity.this.messageAdapter != null) {
        messageAdapter.notifyItemChanged(messageAdapter.indexOfMessageID(message.getMessageID()));
      }
    }

    @Override
    public void onSyncComplete() {
      if (ChatActivity.this.messageAdapter != null) {
        ChatActivity.this.messageAdapter.refresh();
      }
    }

    /**
     * Shows a typing subtitle for other users' events. In an event chat the event field must parse
     * to this event's id, and the name comes from the group user's contact, the group user, or the
     * event's own name field, in that order. In a direct chat the sender must be the contact or
     * the chat list's user. The user's own events and non-matching ones leave the subtitle
     * unchanged.
     */
    @Override
    public void onEventReceived(Map<String, String> event) {
      if (chatList != null) {
        String sender = JidHelper.INSTANCE.parseUsername(event.get("sender"), false);

        if (sender.equals(AppPreferences.getInstance().getUserUuid())) {
          return;
        }

        String writing = "";

        if (ChatActivity.this.event != null) {
          Integer eventId = null;

          try {
            // A missing or non-numeric event id is printed and treated as no match.
            eventId = Integer.parseInt(event.get("event"));
          } catch (NumberFormatException e) {
            e.printStackTrace();
          }

          if (eventId != null && ChatActivity.this.event.getId() == eventId) {
            GroupChatUser user = ChatActivity.this.event.getGroupChat_2().getUsers().where().equalTo("uuid", sender).findFirst();
            String username = null;

            if (user != null) {
              if (user.getContact() != null) {
                username = user.getContact().getUsername();
              } else {
                username = user.getUsername();
              }
            } else {
              username = event.get("name");
            }

            writing = ChatActivity.this.getString(R.string.name_is_writing, username);
          }
        } else if (ChatActivity.this.contact != null && ChatActivity.this.contact.getUuid().equals(sender)) {
          writing = ChatActivity.this.getString(R.string.is_writing);
        } else if (chatList.getId_user().equals(sender)) {
          writing = ChatActivity.this.getString(R.string.is_writing);
        }

        if (!writing.isEmpty()) {
          toolbar.setSubtitle(writing);
        }
      }
    }

    /**
     * Poll and member events clear the subtitle set by the typing, recording and uploading
     * handlers.
     */
    @Override
    public void onPollReceived(Map<String, String> event) {
      if (chatList != null) {
        ChatActivity.this.toolbar.setSubtitle("");
      }
    }

    @Override
    public void onMemberReceived(Map<String, String> event) {
      if (chatList != null) {
        ChatActivity.this.toolbar.setSubtitle("");
      }
    }

    /**
     * Uses the same matching as onEventReceived, with the recording subtitle.
     */
    @Override
    public void onTopicReceived(Map<String, String> event) {
      if (chatList != null) {
        String sender = JidHelper.INSTANCE.parseUsername(event.get("sender"), false);

        if (sender.equals(AppPreferences.getInstance().getUserUuid())) {
          return;
        }

        String recording = "";

        if (ChatActivity.this.event != null) {
          Integer eventId = null;

          try {
            eventId = Integer.parseInt(event.get("event"));
          } catch (NumberFormatException e) {
            e.printStackTrace();
          }

          if (eventId != null && ChatActivity.this.event.getId() == eventId) {
            GroupChatUser user = ChatActivity.this.event.getGroupChat_2().getUsers().where().equalTo("uuid", sender).findFirst();
            String username = null;

            if (user != null) {
              if (user.getContact() != null) {
                username = user.getContact().getUsername();
              } else {
                username = user.getUsername();
              }
            } else {
              username = event.get("name");
            }

            recording = ChatActivity.this.getString(R.string.name_is_recording, username);
          }
        } else if (ChatActivity.this.contact != null && ChatActivity.this.contact.getUuid().equals(sender)) {
          recording = ChatActivity.this.getString(R.string.is_recording);
        } else if (chatList.getId_user().equals(sender)) {
          recording = ChatActivity.this.getString(R.string.is_recording);
        }

        if (!recording.isEmpty()) {
          toolbar.setSubtitle(recording);
        }
      }
    }

    /**
     * Uses the same matching again, with the uploading subtitle.
     */
    @Override
    public void onUserReceived(Map<String, String> event) {
      if (chatList != null) {
        String sender = JidHelper.INSTANCE.parseUsername(event.get("sender"), false);

        if (sender.equals(AppPreferences.getInstance().getUserUuid())) {
          return;
        }

        String sending = "";

        if (ChatActivity.this.event != null) {
          Integer eventId = null;

          try {
            eventId = Integer.parseInt(event.get("event"));
          } catch (NumberFormatException e) {
            e.printStackTrace();
          }

          if (eventId != null && ChatActivity.this.event.getId() == eventId) {
            GroupChatUser user = ChatActivity.this.event.getGroupChat_2().getUsers().where().equalTo("uuid", sender).findFirst();
            String username = null;

            if (user != null) {
              if (user.getContact() != null) {
                username = user.getContact().getUsername();
              } else {
                username = user.getUsername();
              }
            } else {
              username = event.get("name");
            }

            sending = ChatActivity.this.getString(R.string.name_is_uploading, username);
          }
        } else if (ChatActivity.this.contact != null && ChatActivity.this.contact.getUuid().equals(sender)) {
          sending = ChatActivity.this.getString(R.string.is_uploading);
        } else if (chatList.getId_user().equals(sender)) {
          sending = ChatActivity.this.getString(R.string.is_uploading);
        }

        if (!sending.isEmpty()) {
          ChatActivity.this.toolbar.setSubtitle(sending);
        }
      }
    }

    @Override
    public void onMessageSent(Message2 message) {
      if (ChatActivity.this.messageAdapter != null) {
        ChatActivity.this.messageAdapter.notifyItemChanged(ChatActivity.this.messageAdapter.indexOfMessageID(message.getMessageID()));
      }
    }

    @Override
    public void onMessageDeleted(Message2 message) {
      if (ChatActivity.this.messageAdapter != null) {
        ChatActivity.this.messageAdapter.notifyItemChanged(ChatActivity.this.messageAdapter.indexOfMessageID(message.getMessageID()));
      }
    }

    /**
     * Updates for this event's room are handled like incoming messages. For other events the sound
     * plays only when the chat is not muted, the message is not a status message, and the local
     * event status is Accepted or Maybe. An unknown or non-numeric event id plays nothing.
     */
    @Override
    public void onMessageUpdated(Message2 message, String eventId) {
      if (ChatActivity.this.event != null && String.valueOf(ChatActivity.this.event.getId()).equals(eventId)) {
        handleIncomingMessage(message);
      } else if ((message.getChatList() == null || message.getChatList().getSilentDate() == null || !message.getChatList()
          .getSilentDate()
          .after(
              new Date()))
          && !message.getMessageType()
          .equals(String.valueOf(Constants.MessageType.Status.ordinal()))) {
        try {
          Event event = Event.getById(Integer.parseInt(eventId), RealmManager.getDb());

          if (event != null) {
            if (event.getStatus() == Constants.EventUserStatus.Accepted.ordinal() || event.getStatus() == Constants.EventUserStatus.Maybe.ordinal()) {
              SoundPlayer.getInstance(ChatActivity.this).playNotification();
            }
          }
        } catch (NumberFormatException ignored) {
        }
      }
    }

    /**
     * A wallpaper notice records the new filename before animating, so the next onResume sees no
     * difference and does not fade again. Any other subject refreshes the title, date and map from
     * event when it is set. In both cases the list is refreshed when an
     * adapter exists.
     */
    @Override
    public void onNotification(String eventId, String subject, Map<String, String> event) {
      if (subject.equals("wallpaper")) {
        String filename = event.get("filename");

        if (filename != null) {
          ChatActivity.this.currentWallpaper = filename;
          ChatActivity.this.animateWallpaperChange();
        }
      } else if (ChatActivity.this.event != null) {
        ChatActivity.this.toolbar.setTitle(ChatActivity.this.event.getSubject());

        ChatActivity.this.updateDateView();
        ChatActivity.this.updateMapButton();
      }

      if (ChatActivity.this.messageAdapter != null) {
        ChatActivity.this.refreshMessages();
      }
    }

    /**
     * The first count creates the snackbar, and later counts rewrite its text, so one snackbar
     * shows progress instead of several stacking up.
     */
    @Override
    public void onUnreadCount(int count) {
      if (ChatActivity.this.snackbar == null) {
        ChatActivity.this.snackbar = Snackbar.make(rootView, getString(R.string.download_progress, count), Snackbar.LENGTH_LONG);

        ChatActivity.this.snackbar.show();
      } else {
        ((TextView) ChatActivity.this.snackbar.getView().findViewById(R.id.snackbar_text)).setText(getString(R.string.download_progress, count));
      }
    }
  }

  /**
   * Group membership events from the sync service; only those matching the current event's id take
   * effect.
   */
  private class GroupEventHandler implements SelectionListener {
    @Override
    public void onContactAdded(GroupChat group) {
    }

    @Override
    public void onContactRemoved(GroupChatUser2 contact) {
      if (ChatActivity.this.event != null
          && contact.getGroupChat() != null
          && contact.getGroupChat().getEvent() != null
          && contact.getGroupChat().getEvent().getId() == ChatActivity.this.event.getId()) {
        ChatActivity.this.updateParticipantCount();
      }
    }

    @Override
    public void onContactBlocked(GroupChat group) {
      // A block for the current event hides the composer.
      if (ChatActivity.this.event != null && ChatActivity.this.event.getId() == group.getId()) {
        ChatActivity.this.setComposerVisible(false);
      }
    }

    @Override
    public void onMembersLoaded(String eventId, List<GroupChatUser2> members) {
      // The event is taken from the first member's group chat, so the members list must not be
      // empty here.
      if (ChatActivity.this.event != null
          && members.get(0).getGroupChat() != null
          && members.get(0).getGroupChat().getEvent() != null
          && members.get(0).getGroupChat().getEvent().getId() == ChatActivity.this.event.getId()) {
        ChatActivity.this.updateParticipantCount();
      }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onContactUpdated(GroupChat contact) {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onMessage(int id, String message) {
      // A message equal to the user's own uuid for this event means a ban, and the dialog's OK
      // closes the chat.
      if (ChatActivity.this.event != null && ChatActivity.this.event.getId() == id && message.equals(AppPreferences.getInstance().getUserUuid())) {
        new AlertDialog.Builder(ChatActivity.this).setMessage(R.string.sei_bannato)
            .setPositiveButton(R.string.ok, (dialogInterface, which) -> ChatActivity.this.finish()).show();
      }
    }

    @Override
    public void onError(int id, String jid) {
      // Matching errors for the current user show the composer again.
      if (ChatActivity.this.event != null && ChatActivity.this.event.getId() == id && jid.equals(AppPreferences.getInstance().getUserUuid())) {
        ChatActivity.this.setComposerVisible(true);
      }
    }

    @Override
    public void onWarning(int id, String jid) {
      // Refreshes the menu, enables poll creation in an open polls popup, and shows the composer
      // in read-only public events.
      if (ChatActivity.this.event != null && ChatActivity.this.event.getId() == id && jid.equals(AppPreferences.getInstance().getUserUuid())) {
        ChatActivity.this.invalidateOptionsMenu();

        if (ChatActivity.this.pollsPopup != null) {
          pollsPopup.setCreateVisible(true);
        }

        if (ChatActivity.this.event.isPublic() && !ChatActivity.this.event.isAllcanwrite()) {
          ChatActivity.this.setComposerVisible(true);
        }
      }
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onClear() {
    }
  }

  private class PollEventHandler implements ContactCallbacks {
    @Override
    public void onStatusChanged(String id, String status) {
    }

    @Override
    public void onContactGone(Poll boundObject) {
    }

    @Override public void onContactLoaded(Poll boundObject) {
      // Refreshes poll counts when a poll for the current event is loaded; the event id is
      // compared as a string.
      if (ChatActivity.this.event != null && String.valueOf(ChatActivity.this.event.getId()).equals(boundObject.getEventId())) {
        ChatActivity.this.updatePolls();
      }
    }
  }

  /**
   * Connection state from the state delegate. The event update is sent straight from the callback,
   * while UI changes go through runOnUiThread so they run on the UI thread whichever thread
   * delivers the callback. Losing the connection discards any recording in progress.
   */
  private class ConnectionCallbacks implements StateListener {
    @Override public void onStateChanged(boolean connected) {
      if (connected && ChatActivity.this.event != null) {
        ChatActivity.this.sendEventUpdate(ChatActivity.this.event);
      }

      runOnUiThread(() -> {
        setComposerEnabled(connected);
        updateTitle(connected);

        if (connected) {
          refreshEventUi();
        } else {
          ChatActivity.this.stopRecording(false);
        }
      });
    }

    @Override public void onDone() {
      // onDone runs the same path as a connected state change.
      runOnUiThread(() -> {
        if (event != null) {
          sendEventUpdate(event);
        }

        setComposerEnabled(true);
        updateTitle(true);

        refreshEventUi();
      });
    }
  }

  /**
   * Reacts to media transfer state for chat messages; transfer arguments of other types are
   * ignored.
   */
  private class TransferProgressHandler implements ProgressListener {
    @Override public void onProgress(Object arg, long complete, long total) {
    }

    @Override public void onStateChanged(Object arg, ProgressListener.TransferType type, TransferState state) {
      if (arg instanceof ChatMessages) {
        ChatMessages message = (ChatMessages) arg;

        if (type == ProgressListener.TransferType.Download) {
          // A completed download sends the delayed read receipt for audio, video and photo
          // messages and refreshes the badges.
          if (state == TransferState.COMPLETED) {
            switch (Constants.MessageType.fromIndex(Integer.parseInt(message.getMessageType()))) {
              case Audio:
              case Video:
              case Photo:
                markMessageRead(message);
                break;
              default:
                break;
            }

            ChatActivity.this.updateEventDelegate();
          }
        } else if (type == ProgressListener.TransferType.Upload) {
          // A cancelled or failed upload calls composerCallbacks.onTypingStopped, sending the same state
          // call that follows a cancelled recording.
          if (state == TransferState.CANCELED || state == TransferState.FAILED) {
            composerCallbacks.onTypingStopped();
          }
        }

        // Any completed transfer adds the media's preview item to downloadedMedia. A new key is
        // appended at the end, which keeps the gallery in chronological order for new messages.
        if (state == TransferState.COMPLETED) {
          PreviewItem item = MediaTransferHelper.toPreviewItem(message.getMedia());

          if (item != null && !item.excluded) {
            downloadedMedia.put(message.getMessageID(), item);
          }
        }
      }
    }

    @Override public void onError(Object arg, Exception e) {
    }
  }

  /**
   * Long-press gesture that temporarily hides the messages to reveal the wallpaper. Down schedules
   * LongPressTask 500 ms ahead when a wallpaper is set. Up or cancel shows the list again if it
   * was hidden, or else cancels the pending task. A vertical move of more than 100 px cancels the
   * task as a scroll.
   */
  private class WallpaperTouchListener implements View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility") @Override public boolean onTouch(View v, MotionEvent event) {
      switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
          if (chatList != null && chatList.getWallpaper() != null && !chatList.getWallpaper().isEmpty()) {
            longPressTask = new LongPressTask();

            longPressTimer.schedule(longPressTask, 500L);

            touchStartY = event.getY();
          }

          // Returning true on down keeps the later events of the gesture coming to this listener.
          return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          if (chatHidden) {
            chatMessagesList.setVisibility(View.VISIBLE);
            chatHidden = false;
          } else {
            if (longPressTask != null) {
              longPressTask.cancel();
              longPressTask = null;
              // purge drops cancelled tasks from the timer queue so they do not pile up.
              longPressTimer.purge();
            }
          }

          break;
        case MotionEvent.ACTION_MOVE:
          if (longPressTask != null) {
            float y = event.getY();

            if (Math.abs(touchStartY - y) > 100) {
              longPressTask.cancel();
              longPressTask = null;
              longPressTimer.purge();
            }
          }
          break;
      }

      // Other actions are not consumed, so the list can still scroll.
      return false;
    }
  }

  private class LongPressTask extends TimerTask {
    /**
     * Runs on the timer thread, so the view change is posted through handler.
     */
    @Override public void run() {
      handler.post(() -> {
        chatMessagesList.setVisibility(View.INVISIBLE);
        chatHidden = true;
      });
    }
  }

  /**
   * Gallery listener that supplies nothing except the item count from downloadedMedia; the gallery
   * receives the preview items directly when it is opened.
   */
  private class EmptyGalleryAdapter implements PhotoGallery.PhotoGalleryListener {
    @Override public boolean isDeletable() {
      return false;
    }

    @Override public boolean isSelectable() {
      return false;
    }

    @Override public boolean isSelected(int index) {
      return false;
    }

    @Override public PhotoGallery.ImageDetails getDetails(GalleryImage image, int index) {
      return null;
    }

    @Override public Bitmap loadBitmap(GalleryImage image, int index) {
      return null;
    }

    @Override public void onItemShown(int index) {
    }

    @Override public void onItemSelected(int index) {
    }

    @Override public int getPosition(int index) {
      return 0;
    }

    @Override public void onImageLoaded(GalleryImage image, int index) {
    }

    @Override public void onClose() {
    }

    @Override public int getCount() {
      return downloadedMedia.size();
    }

    @Override public void onItemHidden(int index) {
    }
  }

  /**
   * Bridges composer events to the draft, to recordings and to XMPP state calls. onTypingStarted,
   * onTypingStopped and startRecording each address the event's conference room when event is set, otherwise the
   * direct chat's full user id. All three ignore a disconnected service.
   */
  private class ComposerCallbacks extends NoOpComposerListener {
    @Override public void onTypingStarted() {
      try {
        if (event != null) {
          XMPPServiceClient.getInstance(ChatActivity.this).sendComposing(event.getId() + "@conference.node0.chat.example", true);
        } else if (chatList != null) {
          XMPPServiceClient.getInstance(ChatActivity.this).sendComposingToUser(chatList.getFullUserId());
        }
      } catch (ServiceConnectionException se) {
        //
      }
    }

    @Override public void onTypingStopped() {
      try {
        if (event != null) {
          XMPPServiceClient.getInstance(ChatActivity.this).sendPaused(event.getId() + "@conference.node0.chat.example", true);
        } else if (chatList != null) {
          XMPPServiceClient.getInstance(ChatActivity.this).sendPausedToUser(chatList.getFullUserId());
        }
      } catch (ServiceConnectionException e) {
        //
      }
    }

    @Override public void cancelRecording() {
      // Discards the file and then sends the typing-stopped state.
      stopRecording(false);
      onTypingStopped();
    }

    @Override public void sendRecording() {
      stopRecording(true);
    }

    @Override public boolean startRecording() {
      // The sendRecordingState call goes out only after the recorder has actually started.
      if (ChatActivity.this.startRecording()) {
        try {
          if (event != null) {
            XMPPServiceClient.getInstance(ChatActivity.this).sendRecordingState(event.getId() + "@conference.node0.chat.example", true);
          } else if (chatList != null) {
            XMPPServiceClient.getInstance(ChatActivity.this).sendRecordingState(chatList.getFullUserId(), false);
          }
        } catch (ServiceConnectionException e) {
          //
        }

        return true;
      }

      return false;
    }

    @Override public void onGifSelected(GiphyImageList selected) {
      // The GIF message is built by ChatMessageFactory and posted through the success handler;
      // errors are only printed.
      ChatMessageFactory.createGifMessage(selected, RealmManager.getDb(), ChatActivity.this).observeOn(AndroidSchedulers.mainThread())
          .subscribe(
              (ChatMessages msg) -> postMessage(ChatActivity.this, msg),
              (throwable) -> throwable.printStackTrace());
    }

    @Override public void onMentionSelected(String user) {
      // Sends a message built from the selected user string straight away, bypassing the draft.
      postMessage(ChatActivity.this, ChatMessageFactory.createMessage(user, RealmManager.getDb()));
    }

    @Override public void onWordPressLinkAdded(String url) {
      sendMediaFile(url);
    }

    @Override public void onSendMessage(CharSequence message, int style, String replyId) {
      // Sends text: the draft becomes a Text message with the composer's style and gets the
      // replied-to message, looked up by id, before it is sent. sendDraft then starts a new draft.
      // A reply id with no stored message leaves replyTo null.
      if (draftMessage != null) {
        draftMessage.setMessageType(String.valueOf(Constants.MessageType.Text.ordinal()));
        draftMessage.setMessage(message.toString());
        draftMessage.setStyle(style);

        if (replyId != null) {
          ChatMessages actualMessage = RealmManager.getDb().where(ChatMessages.class).equalTo("messageID", replyId).findFirst();

          draftMessage.setReplyTo(actualMessage);
        }

        sendDraft();
      }
    }

    @Override public void onMentionAdded(GroupChatUser2<?, ?> user, int rangeStart, int rangeEnd) {
      // Creates the mention in Realm in its own transaction and adds it to the unmanaged draft's
      // list. removeStaleMentions later checks its range against the composer text.
      if (draftMessage != null) {
        RealmManager.getDb().beginTransaction();

        MentionItem mention = RealmManager.getDb().createObject(MentionItem.class, UUID.randomUUID().toString());

        mention.setUser((GroupChatUser) user);
        mention.setRangeStart(rangeStart);
        mention.setRangeEnd(rangeEnd);

        RealmManager.getDb().commitTransaction();

        draftMessage.getMentions().add(mention);
      }
    }

    @Override
    public void onLinkFetched(String url, String title, String description) {
      // Attaches a link preview to the draft, using the same pattern as mentions.
      if (draftMessage != null) {
        RealmManager.getDb().beginTransaction();

        LinkItem link = RealmManager.getDb().createObject(LinkItem.class, UUID.randomUUID().toString());

        link.setUrl(url);
        link.setTitle(title);
        link.setDescription(description);

        RealmManager.getDb().commitTransaction();

        draftMessage.getLinks().add(link);
      }
    }

    @Override public void onTextChanged() {
      // Clearing the composer prunes mentions whose text is gone.
      removeStaleMentions();
    }

    @Override public void onPopupShown() {
      // When the composer closes, the list stays pinned to the bottom only if it was already
      // there.
      scrollIfAtBottom();
    }
  }

  /**
   * Row-level callbacks from the adapter: taps open or retry content, a long press starts
   * selection, and touches are shared with the wallpaper gesture.
   */
  private class MessageItemHandler extends NoOpItemListener<ChatMessages> {
    @Override public void onItemAction(ChatMessages item, Constants.ItemActions action, View viewSender) {
      switch (action) {
        case EventLink:
          LinkPopup linkPopup = new LinkPopup(ChatActivity.this, event);

          linkPopup.setAnimationStyle(R.style.popupAnimation);
          linkPopup.showAtLocation(ChatActivity.this.getCurrentFocus(), Gravity.CENTER, 0, 0);
          break;
        case ReplyClick:
          // Scrolls to the message this one replies to, found by id in the adapter.
          int messageIndex = messageAdapter.indexOfMessageID(item.getReplyTo().getMessageID());

          chatMessagesList.smoothScrollToPosition(messageIndex);

          break;
        default:
          break;
      }
    }

    @Override public boolean onItemLongClick(ChatMessages message, View v) {
      // A long press while a selection is active does nothing; taps extend the selection instead.
      if (actionMode != null) {
        return false;
      }

      messageAdapter.setSelected(message, true);
      messageAdapter.notifyItemChanged(messageAdapter.indexOfMessage(message));

      actionMode = startActionMode(actionModeCallback);

      return true;
    }

    @Override public boolean onItemTouch(ChatMessages item, MotionEvent event, View view) {
      // Touches on message rows go to the same long-press logic as the list background.
      return wallpaperTouchListener.onTouch(null, event);
    }

    @Override public void onItemClick(ChatMessages message, View v) {
      if (actionMode == null) {
        // Failed messages are retried on tap. Other taps act by message type, with unparseable
        // types treated as Text.
        if (message.getMessageStatus().equals(String.valueOf(Constants.MessageStatus.Fail.ordinal()))) {
          retryMessage(message);
        } else {
          Constants.MessageType messageType;

          try {
            messageType = Constants.MessageType.fromIndex(Integer.parseInt(message.getMessageType()));
          } catch (NumberFormatException nfe) {
            messageType = Constants.MessageType.Text;
          }

          switch (messageType) {
            case Audio:
              // Tapping an unread audio message marks it read through markMessageRead, and then
              // the badges refresh.
              if (!message.isReadByMe()) {
                markMessageRead(message);
              }

              ChatActivity.this.updateEventDelegate();

              break;
            case Video:
              Constants.MediaStatus videoStatus = Constants.MediaStatus.fromIndex(Integer.parseInt(message.getMedia().getState()));

              // Active transfers go to queueTransfer, stopped ones restart a download only for
              // incoming messages, and finished ones play.
              switch (videoStatus) {
                case Uploading:
                case Downloading:
                  queueTransfer(RealmManager.getDb().copyFromRealm(message));
                  break;
                case Failed:
                case Paused:
                case Cancelled:
                  if (!message.getSender().equals(AppPreferences.getInstance().getXmppJid())) {
                    MediaTransferHelper.enqueueDownload(RealmManager.getDb().copyFromRealm(message), RealmManager.getDb(), ChatActivity.this);
                  }

                  break;
                case Uploaded:
                case Downloaded:
                  playVideo(message);
                  break;
                default:
                  break;
              }

              break;
            case Photo:
              Constants.MediaStatus mediaStatus = Constants.MediaStatus.fromIndex(Integer.parseInt(message.getMedia().getState()));

              switch (mediaStatus) {
                case Uploading:
                case Downloading:
                  queueTransfer(RealmManager.getDb().copyFromRealm(message));
                  break;
                case Paused:
                case Cancelled:
                case Failed:
                  if (!message.getSender().equals(AppPreferences.getInstance().getXmppJid())) {
                    MediaTransferHelper.enqueueDownload(RealmManager.getDb().copyFromRealm(message), RealmManager.getDb(), ChatActivity.this);
                  }

                  break;
                case Uploaded:
                case Downloaded:
                  // The gallery opens on all downloaded photos at this message's position in
                  // downloadedMedia; for example, the third stored photo opens at index 2.
                  if (!downloadedMedia.isEmpty()) {
                    PhotoGallery gallery = PhotoGallery.getInstance();

                    gallery.start(ChatActivity.this);

                    gallery.open(downloadedMedia.values(), false, indexOf(downloadedMedia.keySet(), message.getMessageID()), PhotoGallery.MODE_VIEW,
                        new EmptyGalleryAdapter());
                  }
                  break;
                default:
                  break;
              }

              break;
            case Poll:
              openPoll(message.getPoll());

              break;
            case Gif:
              Intent intentGif = new Intent(ChatActivity.this, GifActivity.class);

              intentGif.putExtra("GIF_URL", message.getMedia().getUrl());
              startActivity(intentGif);

              break;
            case Contact:
              // Contact cards are stored as JSON bytes in the media's thumb field.
              String jsonCard = new String(message.getMedia().getThumb());

              ContactCard contactCard = ContactCard.fromJson(jsonCard);

              addContact(contactCard);
              break;
            case Location:
              MapsHelper.openMapsAt(message.getLatitude(), message.getLongitude(), ChatActivity.this);

              break;
            case Text:
            default:
              break;
          }
        }
      } else {
        // While selecting, taps go to messageAdapter.select. An emptied selection ends the action
        // mode; otherwise the menu is re-evaluated through invalidate.
        messageAdapter.select(message);

        messageAdapter.notifyItemChanged(messageAdapter.indexOfMessage(message));

        if (messageAdapter.getSelectedItems().size() > 0) {
          actionMode.invalidate();
        } else {
          actionMode.finish();
        }
      }
    }
  }
}

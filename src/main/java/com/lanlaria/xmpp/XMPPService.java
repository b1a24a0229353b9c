/*
 * Runs one XMPP client connection as an Android background Service and funnels almost all of its
 * work through a single HandlerThread, so the Realm instance and the connection are touched from
 * one thread. Public request methods and Smack callbacks (incoming stanzas, stream-management
 * acks, delivery receipts, connection events, transfer updates) post handler messages.
 * ServiceHandler then dispatches them to connect, parse-and-store, send or pubsub routines.
 * Incoming messages are decoded from their extensions into ChatMessages rows, and the notifier
 * receives detached copies. Outgoing messages are tracked until acked or receipted. A 30-second
 * standby timer stops the service when the app is backgrounded and no call is active. onCreate
 * queues the Realm-opening init message first, so it runs before any connect or stanza message.
 */
package com.lanlaria.xmpp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.util.Base64;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.lanlaria.AppInitializer;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.common.Constants;
import com.lanlaria.base.dialogs.AppResources;
import com.lanlaria.base.util.ThreadUtils;
import com.lanlaria.callback.Lifecycle;
import com.lanlaria.database.RealmManager;
import com.lanlaria.event.EventController;
import com.lanlaria.event.EventNotifier;
import com.lanlaria.event.PollImporter;
import com.lanlaria.helper.ChatHelper;
import com.lanlaria.helper.JidHelper;
import com.lanlaria.helper.MessageTimeoutManager;
import com.lanlaria.helper.NetworkHelper;
import com.lanlaria.helper.UserConfigHelper;
import com.lanlaria.network.ActivityTracker;
import com.lanlaria.ping.PingServiceController;
import com.lanlaria.mediatransfer.MediaTransferHelper;
import com.lanlaria.mediatransfer.ProgressListener;
import com.lanlaria.mediatransfer.TransferTracker;
import com.lanlaria.model.ChatLists;
import com.lanlaria.model.ChatMessages;
import com.lanlaria.model.ChatMessagesReadings;
import com.lanlaria.model.Contacts;
import com.lanlaria.model.Event;
import com.lanlaria.model.GroupChatUser;
import com.lanlaria.model.LinkItem;
import com.lanlaria.model.MediaItems;
import com.lanlaria.model.MentionItem;
import com.lanlaria.model.Polls;
import com.lanlaria.model.UserConfig;
import com.lanlaria.model.WallpaperUpdate;
import com.lanlaria.service.AppServices;
import com.lanlaria.service2.BaseServiceBinder;
import com.lanlaria.voip.CallActivity;
import com.lanlaria.xmpp.extensions.AdministratorUserActionExtension;
import com.lanlaria.xmpp.extensions.ContactExtension;
import com.lanlaria.xmpp.extensions.EventExtension;
import com.lanlaria.xmpp.extensions.GroupChatUserExtension;
import com.lanlaria.xmpp.extensions.LinkExtension;
import com.lanlaria.xmpp.extensions.LocationExtension;
import com.lanlaria.xmpp.extensions.MediaExtension;
import com.lanlaria.xmpp.extensions.MentionExtension;
import com.lanlaria.xmpp.extensions.NodeInvitedUserExtension;
import com.lanlaria.xmpp.extensions.NodePresenceExtension;
import com.lanlaria.xmpp.extensions.PayloadMessage;
import com.lanlaria.xmpp.extensions.PingExtension;
import com.lanlaria.xmpp.extensions.PingReplyExtension;
import com.lanlaria.xmpp.extensions.PollAnswersExtension;
import com.lanlaria.xmpp.extensions.PollExtension;
import com.lanlaria.xmpp.extensions.ReadExtension;
import com.lanlaria.xmpp.extensions.ReplyExtension;
import com.lanlaria.xmpp.extensions.SettingExtension;
import com.lanlaria.xmpp.extensions.StyleElement;
import com.lanlaria.xmpp.extensions.TimeExtension;
import com.galbevio.jinglecalls.JingleCalls;
import com.galbevio.jinglecalls.common.Interlocutor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.realm.Realm;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.sm.StreamManagementException;
import org.jivesoftware.smack.sm.predicates.AfterXStanzas;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.pubsub.Affiliation;
import org.jivesoftware.smackx.pubsub.EventElement;
import org.jivesoftware.smackx.pubsub.Item;
import org.jivesoftware.smackx.pubsub.ItemsExtension;
import org.jivesoftware.smackx.pubsub.LeafNode;
import org.jivesoftware.smackx.pubsub.NodeExtension;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.PubSubElementType;
import org.jivesoftware.smackx.pubsub.PubSubException;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.jivesoftware.smackx.xdata.Form;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

public class XMPPService extends Service implements Lifecycle {

    /**
     * Codes for ServiceHandler: each value selects one branch of handleMessage, and parameters
     * travel in arg1, obj or a Bundle, as set by the matching request method.
     */
    private static final int MESSAGE_INIT_SERVICE = 100;
    private static final int MESSAGE_CONNECT = 101;
    private static final int MESSAGE_PROCESS_STANZA = 102;
    private static final int MESSAGE_MARK_SENT = 103;
    private static final int MESSAGE_MARK_DELIVERED = 104;
    private static final int MESSAGE_EVENT_SYNC = 105;
    private static final int MESSAGE_UNSUBSCRIBE_NODE = 106;
    private static final int MESSAGE_SEND_STANZA = 107;
    private static final int MESSAGE_DELIVER_TO_NODE = 108;
    private static final int MESSAGE_CONFIG_GROUP_CHAT = 109;
    private static final int MESSAGE_LEAVE_GROUP_CHAT = 110;
    private static final int MESSAGE_SUBSCRIBE_NODE = 111;

    /**
     * One Timer thread runs StandbyTask; onDestroy cancels it, after which no standby can be
     * scheduled.
     */
    private final Timer timer = new Timer();
    /**
     * Local clients get this binder; both of its methods hand back the enclosing service object.
     */
    private BaseServiceBinder<XMPPService> binder = new LocalBinder();
    /**
     * Created in onCreate on the XMPPServiceThread looper; the Realm reads and writes below run in
     * its handleMessage branches or in handler.post blocks.
     */
    private ServiceHandler handler;
    /**
     * Opened in initialize on the handler thread. Realm instances are bound to the thread that
     * opened them, so code using this field has to run on that thread.
     */
    private Realm realm;

    /**
     * Built lazily by configureConnection and reused by later connects; it is never reset to null,
     * so configuration happens once per service instance.
     */
    private XMPPTCPConnection connection;
    /**
     * Set after the first successful login; until then the pubsub operations below return early or
     * throw NotConnectedException.
     */
    private PubSubManager pubSubManager;
    /**
     * Guards connect against re-entry. It is written both on the handler thread and from Smack's
     * ConnectionStateListener callbacks.
     */
    private Constants.ConnectionStatus connectionStatus = Constants.ConnectionStatus.Disconnected;

    /**
     * FIFO of messages published to pubsub nodes that still await a stream-management ack.
     * sendGroupMessage appends on the handler thread, and SentStanzaListener pops the oldest entry
     * from Smack's thread.
     */
    private List<Message> pendingMessages = Collections.synchronizedList(new ArrayList<>());

    /**
     * Non-null while a standby countdown is pending. handleMessage uses this to push the countdown
     * back whenever work arrives.
     */
    private TimerTask standbyTask = null;
    /**
     * Read once in initialize from the stored user config. It decides whether received photo and
     * video media are downloaded automatically.
     */
    private boolean saveMediaEnabled;
    private TransferProgressListener transferListener;
    /**
     * Captured when the debounced wallpaper Observable in configureConnection is subscribed. Both
     * handleExtensions and handleExtension push WallpaperUpdate values into it.
     */
    private ObservableEmitter<WallpaperUpdate> chatStateEmitter;
    /**
     * Registered in onCreate and unregistered in onDestroy; on a connectivity change with a usable
     * network it queues a connect.
     */
    private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();

    @Override
    public IBinder onBind(Intent intent) {
        // Hands local clients the LocalBinder, through which they call the public request methods
        // directly.
        return binder;
    }

    @Override
    public void onCreate() {
        // Runs before anything else in this service so app-wide singletons used below are ready.
        AppInitializer.init(getApplicationContext(), "XMPPService");
        // Registers this Lifecycle with ActivityTracker; removeItem in onDestroy undoes it, and
        // onStart/onStop below react to its callbacks.
        ActivityTracker.getInstance().addItem(this);
        // Background-priority thread that owns the Realm and connection work for the lifetime of
        // the service.
        HandlerThread thread = new HandlerThread("XMPPServiceThread", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        Looper looper = thread.getLooper();
        handler = new ServiceHandler(looper);

        // The init message is queued before any connect message from onStartCommand, and the
        // handler runs messages in order, so the Realm is open before connect or stanza handling
        // uses it.
        android.os.Message message = handler.obtainMessage(MESSAGE_INIT_SERVICE);
        handler.sendMessage(message);

        transferListener = new TransferProgressListener();

        // Network changes trigger reconnect attempts even when no component restarts the service.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start request queues a connect; connect itself ignores it while the status is
        // Connected or Connecting.
        scheduleConnect();

        // Asks the system to recreate the service after it is killed, which leads back here and to
        // another connect.
        return START_STICKY;
    }

    /**
     * Cancels a pending countdown; purge drops the cancelled task from the timer queue, and
     * clearing the field tells handleMessage there is no countdown to extend.
     */
    private void stopStandby() {
        if (standbyTask != null) {
            standbyTask.cancel();
            timer.purge();
            standbyTask = null;
        }
    }

    /**
     * Restarts the 30-second countdown. Example: called at t=0 and again at t=20 s, the service
     * stops at t=50 s rather than t=30 s, because the first task is cancelled.
     */
    private void scheduleStandby() {
        stopStandby();

        standbyTask = new StandbyTask();

        timer.schedule(standbyTask, 30000);

        Log.d("App XMPP", "Standby scheduled by " + Thread.currentThread().getName());
    }

    /**
     * First handler message. It opens the Realm, loads the save-media setting and registers for
     * transfer updates, all on the handler thread.
     */
    private void initialize() {
        realm = RealmManager.openRealmFile(getApplicationContext());

        UserConfig saveMedia = UserConfigHelper.findConfig(Constants.ConfigUserKey.Chat_Save_Media.toString(), realm);
        // Enabled only when the config row exists and its value equals the True constant's string;
        // a missing row means false.
        saveMediaEnabled = saveMedia != null && saveMedia.getValue().equals(Constants.ConfigUserBoolean.True.toString());

        TransferTracker.getInstance().addItem(transferListener);

        // If the app is already in the background when the service starts, the stop countdown
        // begins at once.
        if (ActivityTracker.getInstance().isInBackground()) {
            scheduleStandby();
        }
    }

    @Override
    public void onDestroy() {
        // Listeners are unregistered synchronously, while the connection and Realm teardown is
        // posted so it runs after messages already queued, on the thread that owns them.
        super.onDestroy();

        Log.d("App XMPP", "Service stopped");

        TransferTracker.getInstance().removeItem(transferListener);

        unregisterReceiver(connectivityReceiver);

        ActivityTracker.getInstance().removeItem(this);

        handler.post(() -> {
            if (connection != null) {
                try {
                    // An IllegalStateException from releasing JingleCalls is swallowed so the
                    // disconnect below still runs.
                    JingleCalls.release();
                } catch (IllegalStateException ise) {
                }

                try {
                    connection.disconnect();
                } catch (Exception e) {
                }

                stopStandby();
            }

            // Stops the timer thread; any StandbyTask still queued will not run.
            timer.cancel();
            if (realm != null)
                realm.close();
            // quitSafely lets messages already due finish and then ends the thread; anything
            // posted later is dropped.
            handler.getLooper().quitSafely();
        });
    }

    /**
     * Callable from any thread; the actual connect happens later on the handler thread.
     */
    public void scheduleConnect () {
        android.os.Message message = handler.obtainMessage(MESSAGE_CONNECT);

        handler.sendMessage(message);
    }

    /**
     * Runs on the handler thread and blocks it during network connect and login, so queued stanzas
     * wait until it returns. Any failure leaves the status Disconnected so the next
     * scheduleConnect can try again.
     */
    private void connect () {
        synchronized (this) {
            // Repeated triggers from onStartCommand, the connectivity receiver or reconnection
            // stop here while a connection is up or being set up.
            if (connectionStatus == Constants.ConnectionStatus.Connected || connectionStatus == Constants.ConnectionStatus.Connecting)
                return;

            if (configureConnection()) {
                try {
                    connectAndLogin();
                } catch (IOException | XMPPException | SmackException | InterruptedException e) {
                    connectionStatus = Constants.ConnectionStatus.Disconnected;
                    e.printStackTrace();
                }
            } else {
                connectionStatus = Constants.ConnectionStatus.Disconnected;
            }
        }
    }

    /**
     * Marks the status Connecting first, so overlapping connect calls are rejected. It returns
     * true at once when a connection already exists, so only the first call builds it. It returns
     * false when no user uuid or XMPP password is stored yet.
     */
    private boolean configureConnection() {
        connectionStatus = Constants.ConnectionStatus.Connecting;

        String userUuid = AppPreferences.getInstance().getUserUuid();
        String xmppPassword = AppPreferences.getInstance().getXmppPassword();

        if (connection != null)
            return true;

        if (userUuid == null || xmppPassword == null)
            return false;

        XMPPTCPConnectionConfiguration conf = null;
        try {
            // Requires TLS and uses a fixed host, XMPP domain and port 5222 with the resource
            // "Mobile"; the same domain and resource are used for the local JID below.
            conf = XMPPTCPConnectionConfiguration.builder()
                    .setUsernameAndPassword(userUuid, xmppPassword)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                    .setHost("node0.chat.example")
                    .setResource("Mobile")
                    .setPort(5222)
                    .setXmppDomain("node0.chat.example")
                    .setKeystoreType(null)
                    .build();
        } catch (XmppStringprepException e) {

        }

        // conf stays null only when the builder threw XmppStringprepException, for example on a
        // user uuid that is not a valid JID part.
        if (conf == null)
            return false;

        connection = new XMPPTCPConnection(conf);
        connection.addConnectionListener(new ConnectionStateListener());

        // Extension providers are registered before connecting so incoming elements parse into the
        // custom classes that handleExtensions matches by simple class name.
        MessageFactory.registerProviders();

        // Stream management with resumption (preferred resumption time 10 seconds) lets a dropped
        // stream resume. The AfterXStanzas(1) predicate requests an ack after every sent stanza,
        // so SentStanzaListener can mark each message as Sent individually.
        connection.setUseStreamManagement(true);
        connection.setUseStreamManagementResumption(true);
        connection.setPreferredResumptionTime(10);
        // UNCHANGED leaves each outgoing stanza's from attribute as it was set.
        connection.setFromMode(XMPPConnection.FromMode.UNCHANGED);
        connection.removeAllRequestAckPredicates();
        connection.addRequestAckPredicate(new AfterXStanzas(1));

        Roster roster = Roster.getInstanceFor(connection);
        // Incoming roster subscription requests are accepted automatically.
        roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);

        // Smack reconnects on its own after unexpected drops; ConnectionStateListener receives the
        // reconnection callbacks.
        ReconnectionManager.getInstanceFor(connection).enableAutomaticReconnection();

        // A server ping every 60 seconds keeps the link alive and detects dead connections.
        PingManager.getInstanceFor(connection).setPingInterval(60);

        // Observable.create stores its emitter in chatStateEmitter. The 200 ms debounce means a
        // burst of wallpaper updates downloads only the last one followed by 200 ms of quiet.
        // observeOn puts the download on the handler looper, and errors are only logged.
        Observable.<WallpaperUpdate>create(s -> chatStateEmitter = s)
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.from(handler.getLooper()))
                .subscribe(update -> ChatHelper.downloadWallpaper(update.getChatList(), update.getSender(), update.getUrl(), this), e -> {
            Log.e("App XMPP", "Impossibile cambiare bg");
            e.printStackTrace();
        });

        // A null filter passes every incoming stanza; the listener only re-posts it to the
        // handler, so parsing and Realm writes stay on the service thread.
        connection.addSyncStanzaListener(new IncomingStanzaListener(), null);
        // Interceptor for outgoing stanzas that registers per-stanza ack listeners before the
        // stanza is written.
        connection.addPacketInterceptor(new AckRequestListener(), null);

        DeliveryReceiptManager receiptManager = DeliveryReceiptManager.getInstanceFor(connection);
        // Adds a receipt request to outgoing messages; receipts coming back reach ReceiptListener
        // and become MESSAGE_MARK_DELIVERED.
        receiptManager.autoAddDeliveryReceiptRequests();
        receiptManager.addReceiptReceivedListener(new ReceiptListener());

        try {
            // Builds the full JID from the user uuid, the fixed domain and the "Mobile" resource,
            // matching the connection configuration above.
            Jid jid = JidCreate.from(userUuid, "node0.chat.example", "Mobile");

            Interlocutor me = new Interlocutor(jid);
            me.setDisplayName(AppPreferences.getInstance().getUsername());
            me.setPicUrl(AppPreferences.getInstance().getProfilePicture());

            // Sets up JingleCalls on this connection, with a STUN server that uses the stored JID
            // and XMPP password as credentials. A failure here is swallowed and configuration
            // still reports success.
            JingleCalls.builder(this)
                    .setConnection(connection)
                    .setStunServer("stun:stun.chat.example", AppPreferences.getInstance().getXmppJid(), AppPreferences.getInstance().getXmppPassword())
                    .setLocalUser(me)
                    .setCallActivity(CallActivity.class)
                    .build();
        } catch (IllegalStateException | XmppStringprepException exception) {
        }

        return true;
    }

    /**
     * Tolerates already-connected and already-logged-in states, so rerunning it on the reused
     * connection is harmless. Other exceptions propagate to connect, which sets the status to
     * Disconnected.
     */
    private void connectAndLogin() throws IOException, XMPPException, SmackException, InterruptedException {
        if (connection == null)
            return;

        connectionStatus = Constants.ConnectionStatus.Connecting;

        try {
            connection.connect();
        } catch (SmackException.AlreadyConnectedException e) {
        }

        try {
            connection.login();
        } catch (SmackException.AlreadyLoggedInException e) {
        }

        // The PubSubManager is created once per connection object, and pubsub affiliations are
        // turned into admin actions only on that first login.
        if (pubSubManager == null) {
            pubSubManager = PubSubManager.getInstance(connection);
            updateAdministrators();
        }

        // The final status follows the live connection state instead of assuming success after
        // login returned.
        if (connection != null && connection.isConnected()) {
            connectionStatus = Constants.ConnectionStatus.Connected;
        } else {
            connectionStatus = Constants.ConnectionStatus.Disconnected;
        }
    }

    /**
     * Runs on the handler thread via ConnectionStateListener.connected, so it calls sendStanza
     * directly instead of queueing.
     */
    private void sendInitialPresence() {
        Presence presence = new Presence(Presence.Type.available);
        sendStanza(presence, false);

        AppServices.getInstance().getStateDelegate().onConnected();
    }

    /**
     * Pipeline for each incoming stanza. Non-messages, error messages, blocked senders and pure
     * signalling messages stop early. The rest become a ChatMessages row that is filled from
     * extensions, stored with its chat list, receipted and announced.
     */
    private void handleStanza(Stanza stanza) {
        if (stanza instanceof Message == false)
            return;

        Message message = (Message)stanza;

        if (message.getType() == Message.Type.error)
            return;

        // senderInfo is a mutable map; the "sender", "phone", "name", "pic_url" and "event" keys
        // are read below, and handleExtensions may add "event".
        HashMap<String, String> senderInfo = MessageFactory.extractSenderInfo(message);

        if (ChatHelper.isBlocked(senderInfo.get("sender"), senderInfo.get("phone"), realm))
            return;

        // Read marks, chat states and group invitations are consumed there and never stored as
        // messages.
        if (handleChatStateExtensions(message.getExtensions(), senderInfo))
            return;

        // Messages coming from a domain whose name starts with "pubsub" are node (event)
        // notifications and are attached to the event's group chat rather than to a one-to-one
        // chat list.
        boolean isNode = message.getFrom().asDomainBareJid().toString().startsWith("pubsub");

        ChatMessages chatMessage = new ChatMessages();

        // Falls back to a random UUID when the stanza carries no id; a PayloadItem extension may
        // later replace it with the inner message's id.
        chatMessage.setMessageID(message.getStanzaId() != null ? message.getStanzaId() : UUID.randomUUID().toString());
        chatMessage.setSender(senderInfo.get("sender"));
        // Arrival time by default; a TimeExtension overrides it during handleExtensions.
        chatMessage.setTime(new Date());
        chatMessage.setMessage(message.getBody());
        chatMessage.setReceiver(AppPreferences.getInstance().getXmppJid());
        chatMessage.setMessageStatus(String.valueOf(Constants.MessageStatus.Received.ordinal()));
        chatMessage.setDeliver(true);

        // Kept only when some extension counted as content or the body is non-empty. Example: a
        // bare delivery receipt has no body, and its extension falls into the uncounted default
        // case, so it is dropped here.
        if (!handleExtensions(stanza.getExtensions(), chatMessage, senderInfo) &&
                (chatMessage.getMessage() == null || chatMessage.getMessage().isEmpty()))
            return;

        // Checked after extensions because a PayloadItem can replace the sender with the inner
        // message's author, which filters out this user's own posts echoed back by a node.
        if (chatMessage.getSender().equalsIgnoreCase(AppPreferences.getInstance().getXmppJid()))
            return;

        realm.beginTransaction();

        // copyToRealmOrUpdate overwrites a stored row with the same primary key instead of failing
        // on a repeated id.
        ChatMessages addedMessage = realm.copyToRealmOrUpdate(chatMessage);

        // One-to-one messages find or create their chat list from senderInfo and link both ways.
        // Node messages are appended only when PayloadItem handling found the event's group chat.
        if (!isNode) {
            ChatLists chatList = ChatHelper.createChatListFromMap(senderInfo, realm);
            addedMessage.setChatLists(chatList);
            chatList.getMessages().add(addedMessage);
        } else if (chatMessage.getChatList() != null) {
            chatMessage.getChatList().getMessages().add(addedMessage);
        }

        // A delivery receipt is queued back to the sender carrying the message id; the handler
        // sends it after this message finishes.
        try {
            Message receipt = new Message(JidCreate.from(chatMessage.getSender()), Message.Type.chat);
            receipt.addExtension(new DeliveryReceipt(chatMessage.getMessageID()));

            queueStanza(receipt, false);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }

        realm.commitTransaction();

        // The notifier gets detached copies, which stay usable after this thread's transaction and
        // on other threads.
        if (!isNode) {
            AppServices.getInstance().getNotifier().onMessageAdded(realm.copyFromRealm(addedMessage));
        } else if (chatMessage.getChatList() != null) {
            AppServices.getInstance().getNotifier().onMessageUpdated(realm.copyFromRealm(addedMessage), senderInfo.get("event"));
        }

        AppServices.getInstance().getNotifier().onPollReceived(senderInfo);
    }

    /**
     * Records one user's Received or Read state for a sent message. In event chats the message
     * itself is only marked once every other member has reached that state.
     */
    private void updateReadStatus(ChatMessages message, String senderJid, Constants.MessageStatus status) {
        // Reduces the sender JID to the bare user id, which is matched against
        // ChatMessagesReadings.id_user and Contacts.
        String idUser = JidHelper.INSTANCE.parseUsername(senderJid, false);

        // Read or receipt signals from this user's own other sessions are ignored.
        if (message == null || idUser.equalsIgnoreCase(AppPreferences.getInstance().getXmppJid()))
            return;

        boolean sendNotification = false;

        realm.beginTransaction();

        ChatMessagesReadings reading = realm.where(ChatMessagesReadings.class)
                .equalTo("id_user", idUser)
                .equalTo("message.messageID", message.getMessageID())
                .findFirst();

        // First signal from this user for this message: a reading row with a random key is created
        // and linked to the message and contact.
        if (reading == null) {
            reading = realm.createObject(ChatMessagesReadings.class, UUID.randomUUID().toString());
            reading.setId_user(idUser);
            reading.setMessage(message);
            reading.setUser(Contacts.getByUuid(idUser, realm));
        }

        // The status advances only from Wait or Received, so a reading already at Read is not
        // pushed back to Received by a late receipt; the timestamps below are still written.
        if (reading.getMessageStatus() == Constants.MessageStatus.Wait.ordinal() ||
                Constants.MessageStatus.fromIndex(reading.getMessageStatus()) == Constants.MessageStatus.Received)
            reading.setMessageStatus(status.ordinal());

        switch (status) {
            case Received:
                reading.setReceivedAt(new Date());
                break;

            case Read:
                reading.setReadAt(new Date());
                break;

            default:
                break;
        }

        // userCount excludes this user. Example: 4 members give 3. Received plus Read readings of
        // 2+1 make receivedCount 3, so a receipt marks the message Received; Read needs all 3
        // readings at Read. The counts run inside the open transaction and include the row just
        // written.
        if (message.getChatLists().getEvent() != null) {
            int userCount = message.getChatLists().getUsers().size() - 1;

            long receivedCount = realm.where(ChatMessagesReadings.class)
                    .equalTo("message.messageID", message.getMessageID())
                    .beginGroup()
                    .equalTo("messageStatus", Constants.MessageStatus.Received.ordinal())
                    .or()
                    .equalTo("messageStatus", Constants.MessageStatus.Read.ordinal())
                    .endGroup()
                    .count();

            long readCount = realm.where(ChatMessagesReadings.class)
                    .equalTo("message.messageID", message.getMessageID())
                    .equalTo("messageStatus", Constants.MessageStatus.Read.ordinal())
                    .count();

            switch (status) {
                case Read:
                    sendNotification = readCount == userCount;
                    break;

                case Received:
                    sendNotification = receivedCount == userCount || readCount == userCount;
                    break;

                default:
                    sendNotification = true;
                    break;
            }
        } else {
            // One-to-one chats have a single reader, so the first signal is enough.
            sendNotification = true;
        }

        if (sendNotification) {
            switch (status) {
                case Received:
                    // Marking delivery cancels the send timeout so the message is not later
                    // treated as failed.
                    message.setDeliver(true);
                    message.setMessageStatus(String.valueOf(Constants.MessageStatus.Received.ordinal()));
                    MessageTimeoutManager.getInstance().cancelTimeout(message);
                    AppServices.getInstance().getNotifier().onMessageDeleted(realm.copyFromRealm(message));
                    break;

                case Read:
                    message.setReadByDest(true);
                    message.setMessageStatus(String.valueOf(Constants.MessageStatus.Read.ordinal()));
                    AppServices.getInstance().getNotifier().onMessageRead(realm.copyFromRealm(message));
                    break;

                default:
                    break;
            }
        }

        realm.commitTransaction();
    }

    /**
     * Handles signalling extensions and returns true when the stanza should not go on to be
     * stored. DeliveryReceipt, Uploading and Recording leave the flag false, so those stanzas
     * continue into handleStanza and are dropped there for lacking content.
     */
    private boolean handleChatStateExtensions(List<ExtensionElement> elements, Map<String, String> senderInfo) {
        boolean hasExtension = false;
        for (ExtensionElement element: elements) {
            switch (element.getClass().getSimpleName()) {
                case "GroupChatInvitation":
                    hasExtension = true;
                    break;

                case "ReadExtension":
                    ReadExtension readExt = (ReadExtension) element;
                    // Read mark for a message this user sent; the notifier is called here whether
                    // or not updateReadStatus reached the group threshold.
                    ChatMessages read = realm.where(ChatMessages.class).equalTo("messageID", readExt.getMessageId()).findFirst();
                    if  (read != null) {
                        updateReadStatus(read, senderInfo.get("sender"), Constants.MessageStatus.Read);
                        AppServices.getInstance().getNotifier().onMessageRead(realm.copyFromRealm(read));
                    }
                    hasExtension = true;
                    break;

                case "ChatStateExtension":
                    ChatStateExtension chatState = (ChatStateExtension) element;
                    // active, paused and composing each trigger a different notifier call with
                    // senderInfo; other chat states only consume the stanza.
                    switch (chatState.getChatState()) {
                        case active:
                            AppServices.getInstance().getNotifier().onPollReceived(senderInfo);
                            break;

                        case paused:
                            AppServices.getInstance().getNotifier().onMemberReceived(senderInfo);
                            break;

                        case composing:
                            AppServices.getInstance().getNotifier().onEventReceived(senderInfo);
                            break;
                    }
                    hasExtension = true;
                    break;

                // Receipts embedded in a message update the per-user reading. The same receipt may
                // also reach ReceiptListener, which sets the Delivered status through
                // markDelivered.
                case "DeliveryReceipt":
                    DeliveryReceipt deliverReceipt = (DeliveryReceipt) element;

                    ChatMessages message = realm.where(ChatMessages.class).equalTo("messageID", deliverReceipt.getId()).findFirst();
                    if (message != null) {
                        updateReadStatus(message, senderInfo.get("sender"), Constants.MessageStatus.Received);
                        AppServices.getInstance().getNotifier().onMessageDeleted(realm.copyFromRealm(message));
                    }
                    break;

                case "UploadingExtension":
                    AppServices.getInstance().getNotifier().onUserReceived(senderInfo);
                    break;

                case "RecordingExtension":
                    AppServices.getInstance().getNotifier().onTopicReceived(senderInfo);
                    break;
            }
        }
        return hasExtension;
    }

    /**
     * Turns this user's pubsub affiliations into queued admin actions: owner becomes SetAdmin,
     * outcast Ban and publisher UnSetAdmin, while any other affiliation is skipped. The node id is
     * read as an event id, and non-numeric node ids are ignored.
     */
    private void updateAdministrators() throws SmackException.NotConnectedException, XMPPException.XMPPErrorException, SmackException.NoResponseException, InterruptedException {
        if (pubSubManager == null)
            return;

        final List<Affiliation> affiliations = pubSubManager.getAffiliations();
        for (Affiliation affiliation : affiliations) {
            Constants.AdministratorUserAction action = null;
            switch (affiliation.getType()) {
                case owner:
                    action = Constants.AdministratorUserAction.SetAdmin;
                    break;
                case outcast:
                    action = Constants.AdministratorUserAction.Ban;
                    break;
                case publisher:
                    action = Constants.AdministratorUserAction.UnSetAdmin;
                    break;
            }

            if (action != null) {
                try {
                    int eventId = Integer.parseInt(affiliation.getNodeId());

                    EventController.getInstance(this).queueAdminAction(eventId,
                                                                       AppPreferences.getInstance().getUserUuid(),
                                                                       action,
                                                                       AppPreferences.getInstance().getXmppJid());
                } catch (NumberFormatException ignored) {

                }
            }
        }
    }

    /**
     * Walks the extensions and fills the message; the return value says whether any content was
     * found. Cases ending in break reach the hasExtension = true line at the bottom, while cases
     * ending in continue are handled without counting as content. Container elements recurse and
     * OR their results. Several cases open their own Realm transactions, so this must run outside
     * a transaction, as handleStanza calls it.
     */
    private boolean handleExtensions(List<ExtensionElement> elements, ChatMessages messages, HashMap<String, String> senderInfo) {
        boolean hasExtension = false;
        for (ExtensionElement element: elements) {
            Log.d("App XMPP", "Ext: " + element.getClass().getSimpleName());

            switch (element.getClass().getSimpleName()) {
                // An event announcement for an unknown event queues its creation. On success the
                // callback queues a subscription to the node named by the event id and tells the
                // sync service; known events are left alone.
                case "EventExtension":
                    EventExtension eventExtension = (EventExtension) element;
                    HashMap<String, String> params = eventExtension.getData();

                    Event existing = realm.where(Event.class).equalTo("id", Integer.parseInt(params.get("id"))).findFirst();
                    if (existing == null) {
                        EventController.getInstance(this).queueCreateEvent(params, new EventController.EventResultCallback() {
                            @Override
                            public void onCompleteEvent(boolean success, Event event) {
                                if (success) {
                                    try {
                                        requestSubscribe(params.get("id"),
                                                         AppPreferences.getInstance().getXmppJid());
                                        AppServices.getInstance().getSyncService().onContactAdded(event);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onComplete(boolean b) {
                            }
                        }, senderInfo);
                    }
                    continue;

                case "SettingExtension":
                    SettingExtension setting = (SettingExtension) element;
                    HashMap<String,String> data = setting.getData();

                    // hasDate is "0" when either date key is missing or both are empty, else "1".
                    // Example: date_start non-empty and date_end "" gives "1".
                    if (data.get("date_start") == null || data.get("date_end") == null)
                        data.put("hasDate", "0");
                    else if (data.get("date_start").isEmpty() && data.get("date_end").isEmpty())
                        data.put("hasDate", "0");
                    else
                        data.put("hasDate", "1");

                    // Setting types not listed here are ignored.
                    switch (setting.getType()) {
                        case "PollUpdate":
                            EventNotifier.updatePoll(messages.getSender(), senderInfo.get("name"), data, realm, this);
                            break;
                        case "EventLinkUpdate":
                            EventNotifier.updateEventLink(messages.getSender(), senderInfo.get("name"), data, realm, this);
                            break;
                        case "EventUpdate":
                            EventController.getInstance(this).queuePingNotification(messages.getSender(), senderInfo.get("name"), data);
                            break;
                        case "wallpaper":
                            // Wallpaper changes from others create the chat list in a short
                            // transaction (it is a write). A detached copy goes through the
                            // debounced emitter, which downloads on the handler thread.
                            if (!messages.getSender().equals(AppPreferences.getInstance().getXmppJid())) {
                                String wallpaperSender = senderInfo.get("sender");
                                String wallpaperUrl = data.get("url");

                                realm.beginTransaction();
                                ChatLists chatList = ChatHelper.createChatListFromMap(senderInfo, realm);
                                realm.commitTransaction();

                                chatStateEmitter.onNext(new WallpaperUpdate(realm.copyFromRealm(chatList), wallpaperSender, wallpaperUrl));
                            }
                            break;
                    }
                    continue;

                case "StyleElement":
                    StyleElement styleElement = (StyleElement) element;
                    messages.setStyle(styleElement.getId());
                    continue;

                case "TimeExtension":
                    TimeExtension timeExtension = (TimeExtension) element;
                    messages.setTime(timeExtension.getTime());
                    continue;

                // The node name is stored as the event id before recursing, so PayloadItem,
                // mentions and onMessageUpdated in handleStanza can find the event; this mutates
                // the caller's map.
                case "ItemsExtension":
                    ItemsExtension itemsExtension = (ItemsExtension) element;
                    senderInfo.put("event", itemsExtension.getNode());
                    hasExtension |= handleExtensions(itemsExtension.getExtensions(), messages, senderInfo);
                    continue;

                case "EventElement":
                    EventElement eventElement = (EventElement) element;
                    hasExtension |= handleExtensions(eventElement.getExtensions(), messages, senderInfo);
                    continue;

                // A published node item: its payload XML is parsed back into a Message. The inner
                // stanza id, sender and body replace the outer ones only when no message with that
                // id is stored and the event is known locally. Otherwise the existing comment
                // below applies.
                case "PayloadItem":
                    PayloadItem item = (PayloadItem) element;
                    try {
                        Message chatMessage = (Message)PacketParserUtils.parseMessage(PacketParserUtils.getParserFor(item.getPayload().toXML().toString()));

                        String senderJid = chatMessage.getFrom().asBareJid().toString();
                        String senderId = JidHelper.INSTANCE.parseUsername(senderJid, false);

                        if (senderJid.equals(AppPreferences.getInstance().getXmppJid()))
                            continue;

                        if (chatMessage.getStanzaId() != null && !chatMessage.getStanzaId().isEmpty())
                            messages.setMessageID(chatMessage.getStanzaId());

                        if (realm.where(ChatMessages.class).equalTo("messageID", messages.getMessageID()).findFirst() == null) {
                            messages.setMessage(chatMessage.getBody());
                            messages.setSender(senderJid);

                            String eventId = senderInfo.get("event");
                            Event event = null;
                            if (eventId != null)
                                event = realm.where(Event.class).equalTo("id", Integer.parseInt(eventId)).findFirst();

                            if (event != null) {
                                // The author is looked up among the event group chat's users by
                                // uuid and may be null when the sender is not a known member.
                                messages.setAuthor(event.getGroupChat_2().getUsers().where().equalTo("uuid", senderId).findFirst());
                                messages.setChatLists(event.getGroupChat_2());

                                hasExtension |= handleExtensions(chatMessage.getExtensions(), messages, senderInfo);
                                continue;
                            }
                        }

                        // Message already stored or without a known event: the result collected so far is dropped
                        hasExtension = false;
                    } catch (Exception e) {
                        // Parse failures or a non-numeric event id skip this item; hasExtension
                        // keeps its earlier value.
                        e.printStackTrace();
                    }
                    continue;

                case "ReplyExtension":
                    ReplyExtension replyExtension = (ReplyExtension) element;
                    applyReply(replyExtension, messages, realm);
                    break;

                // Media metadata becomes a new MediaItems row in its own transaction. The type
                // index picks the initial state, and the message keeps a detached copy.
                case "MediaExtension":
                    MediaExtension mediaExtension = (MediaExtension) element;
                    Map<String, String> mediaData = mediaExtension.getData();
                    int typeIndex = Integer.parseInt(mediaData.get("type"));
                    Constants.MessageType type = Constants.MessageType.fromIndex(typeIndex);

                    realm.beginTransaction();

                    MediaItems media = realm.createObject(MediaItems.class, UUID.randomUUID().toString());
                    media.setCreatedAt(new Date());
                    media.setSender(messages.getSender());
                    media.setReceiver(messages.getReceiver());

                    String name = mediaData.get("name");

                    switch (type) {
                        case Photo:
                        case Video:
                        case Audio:
                            // Photo, video and audio start Paused, waiting for a download. The
                            // name keeps the part from the last "/" inclusive, e.g. "a/b/c.jpg"
                            // becomes "/c.jpg".
                            media.setState(String.valueOf(Constants.MediaStatus.Paused.ordinal()));
                            media.setUrl(mediaData.get("url"));
                            name = name.substring(name.lastIndexOf("/"));
                            break;

                        case Sticker:
                            media.setState(String.valueOf(Constants.MediaStatus.Downloaded.ordinal()));
                            // Stickers are local assets: marked Downloaded, with no url and the
                            // "_key@" marker removed from the name.
                            name = name.replace("_key@", "");
                            break;

                        default:
                            media.setState(String.valueOf(Constants.MediaStatus.Downloaded.ordinal()));
                            media.setUrl(mediaData.get("url"));
                            break;
                    }

                    media.setName(name);
                    media.setType(mediaData.get("type"));
                    media.setThumb(Base64.decode(mediaData.get("thumb"), Base64.DEFAULT));

                    realm.commitTransaction();

                    messages.setMessageType(mediaData.get("type"));
                    messages.setMedia(realm.copyFromRealm(media));

                    // Audio is always fetched; other media only when the save-media setting was on
                    // at initialize.
                    if (saveMediaEnabled || type == Constants.MessageType.Audio)
                        MediaTransferHelper.enqueueDownload(messages, realm, this);

                    break;

                case "ContactExtension":
                    ContactExtension contactExtension = (ContactExtension) element;
                    String fName = contactExtension.getFirstName();
                    String sName = contactExtension.getLastName();
                    String thumb = contactExtension.getThumb();

                    realm.beginTransaction();

                    // Contact cards are stored as a MediaItems row with a name of "first last";
                    // the thumb is decoded with Smack's Base64 here rather than Android's, and the
                    // managed row is attached directly.
                    MediaItems contact = realm.createObject(MediaItems.class, UUID.randomUUID().toString());
                    contact.setCreatedAt(new Date());
                    contact.setThumb(org.jivesoftware.smack.util.stringencoder.Base64.decode(thumb));
                    contact.setName(fName + " " + sName);
                    contact.setState(String.valueOf(Constants.MediaStatus.Downloaded.ordinal()));
                    contact.setType(String.valueOf(Constants.MessageType.Contact.ordinal()));

                    messages.setMessageType(String.valueOf(Constants.MessageType.Contact.ordinal()));
                    messages.setMedia(contact);

                    realm.commitTransaction();
                    break;

                case "MentionExtension":
                    MentionExtension mention = (MentionExtension) element;
                    applyMention(mention, messages, senderInfo, realm);
                    break;

                case "LinkExtension":
                    LinkExtension link = (LinkExtension) element;
                    applyLink(link, messages, realm);
                    break;

                case "PollExtension":
                    PollExtension poll = (PollExtension) element;
                    // Requires the message's chat list to belong to an event, which the
                    // PayloadItem branch sets; the event id is passed as a string to the poll
                    // importer.
                    messages.setPoll(PollImporter.createPollFromMap(poll.getData(), poll.getOptions(), String.valueOf(messages.getChatList().getEvent().getId()), realm, this));
                    messages.setMessageType(String.valueOf(Constants.MessageType.Poll.ordinal()));
                    break;

                case "PollAnswersExtension":
                    PollAnswersExtension answers = (PollAnswersExtension) element;

                    // Answers are applied only to polls already stored; they never count as
                    // message content.
                    String pollId = (String) answers.getData().get("idpoll");
                    String userId = (String) answers.getData().get("iduser");
                    Polls answerPoll = Polls.getById(pollId, realm);
                    if (answerPoll != null)
                        PollImporter.applyPollAnswerUpdates(answerPoll, answers.getAnswers(), userId, realm, this);
                    continue;

                case "NodePresenceExtension":
                    NodePresenceExtension nodePresence = (NodePresenceExtension) element;

                    HashMap<String, String> map = nodePresence.getData();

                    String _id = map.get("id");
                    String uuid = map.get("uuid");

                    // Member presence on a node: an unknown member id becomes a new Invited
                    // GroupChatUser built from senderInfo with a random colour and queued for
                    // addition. Detail updates are queued for every member except this user.
                    GroupChatUser user = messages.getChatLists().getUsers().where().equalTo("idString", _id).findFirst();
                    if (user == null) {
                        user = new GroupChatUser();

                        user.setId(UUID.randomUUID().toString());
                        user.setIdString(_id);
                        user.setUuid(uuid);
                        user.setStatus(Constants.EventUserStatus.Invited.ordinal());
                        user.setUsername(senderInfo.get("name"));
                        user.setPhoneNumbers(senderInfo.get("phone"));
                        user.setImageUrl(senderInfo.get("pic_url"));
                        user.setColor(AppResources.getRandomColor(this));

                        EventController.getInstance(this).queueAddUser(user, messages.getChatList().getEvent().getId());
                    }

                    if (!AppPreferences.getInstance().getUserId().equalsIgnoreCase(user.getIdString()))
                        EventController.getInstance(this).queueUserDetailsUpdate(messages.getChatLists().getEvent().getId(), uuid, map);
                    continue;

                case "NodeInvitedUserExtension":
                    NodeInvitedUserExtension nodeInvitedUser = (NodeInvitedUserExtension) element;

                    // Invited users are queued with the event id parsed from the extension and the
                    // sender as the inviter.
                    EventController.getInstance(this).queueAddExtensionUsers(Integer.parseInt(nodeInvitedUser.getEventId()), nodeInvitedUser.getUsers(), senderInfo.get("sender"));
                    continue;

                case "LocationExtension":
                    LocationExtension locationExtension = (LocationExtension)element;

                    // A location message stores its coordinates on the message plus a MediaItems
                    // row with an empty thumb, created in its own transaction.
                    messages.setLatitude(locationExtension.getLatitude());
                    messages.setLongitude(locationExtension.getLongitude());
                    messages.setMessageType(String.valueOf(Constants.MessageType.Location.ordinal()));

                    realm.beginTransaction();

                    MediaItems mediaLoc = realm.createObject(MediaItems.class, UUID.randomUUID().toString());
                    mediaLoc.setCreatedAt(new Date());
                    mediaLoc.setSender(messages.getSender());
                    mediaLoc.setReceiver(messages.getReceiver());
                    mediaLoc.setType(String.valueOf(Constants.MessageType.Location.ordinal()));
                    mediaLoc.setThumb(new byte[0]);

                    messages.setMedia(mediaLoc);

                    realm.commitTransaction();
                    break;

                case "AdministratorUserActionExtension":
                    AdministratorUserActionExtension adminExt = (AdministratorUserActionExtension)element;

                    // Unknown or non-numeric event ids skip the whole action list.
                    Event adminEvent = null;
                    try {
                        adminEvent = Event.getById(Integer.parseInt(adminExt.getEventId()), realm);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    if (adminEvent != null) {
                        Constants.AdministratorUserAction adminAction = Constants.AdministratorUserAction.fromValue(adminExt.getAction());
                        List<GroupChatUserExtension> userExtensions = adminExt.getUsers();
                        for (GroupChatUserExtension userExt: userExtensions) {
                            Map<String, String> userParams = userExt.getData();

                            String userUuid = userParams.get("uuid");
                            // An UnBan aimed at this user only restores the local event status,
                            // kept at its current value; every other entry is queued as an admin
                            // action with the stanza sender as actor.
                            if (userUuid.equals(AppPreferences.getInstance().getUserUuid())){
                                if (adminAction == Constants.AdministratorUserAction.UnBan) {
                                    EventController.getInstance(this).queueLocalStatusUpdate(adminEvent.getId(),
                                                                                             Constants.EventUserStatus.fromIndex(adminEvent.getStatus()),
                                                                                             false,
                                                                                             null);
                                    continue;
                                }
                            }

                            EventController.getInstance(this).queueAdminAction(adminEvent.getId(), userUuid, adminAction, senderInfo.get("sender"));
                        }

                    }
                    continue;

                case "PingExtension":
                    // Ping and ping-reply payloads are handed to PingServiceController with the
                    // Realm; they never make the stanza count as content.
                    PingServiceController.getInstance(this).onPingReceived((PingExtension) element, senderInfo, realm);
                    continue;

                case "PingReplyExtension":
                    PingServiceController.getInstance(this).onPingReplyReceived((PingReplyExtension) element, senderInfo, realm);
                    continue;

                default:
                    // Unrecognised extensions are only logged and do not count as content.
                    Log.d("App XMPP",
                            "Extension: " + element.getClass().getSimpleName() +
                            ", Element: " + element.getElementName() +
                            ", NS: " + element.getNamespace());
                    continue;
            }

            // Reached only by the cases that end in break, i.e. those that put content on the
            // message.
            hasExtension = true;
        }
        return hasExtension;
    }

    /**
     * Builds a message from one stored node item during fetchEventItems. It runs inside that
     * method's open transaction, which is why handleExtension creates objects without opening its
     * own. senderInfo is a placeholder map holding only the event id and a default name. Synced
     * messages are marked delivered and read on both sides.
     */
    private void handleEventExtension (ExtensionElement element, Event event) {
        Map<String, String> map = new HashMap<>();

        map.put("sender", "");
        map.put("event", String.valueOf(event.getId()));
        map.put("phone", "");
        map.put("name", "Sconosciuto");
        map.put("pic_url", "");

        ChatMessages message = new ChatMessages();
        message.setDeliver(true);
        message.setReadByDest(true);
        message.setReadByMe(true);

        // Items without counted content and without a body are skipped, as in handleStanza.
        if (!handleExtension(element, message, map) && (message.getMessage() == null || message.getMessage().isEmpty()))
            return;

        message.setChatList(event.getGroupChat_2());

        // The sender was set from the item's inner message; its user id selects the author among
        // the group chat's members.
        String senderId = JidHelper.INSTANCE.parseUsername(message.getSender(), false);
        message.setAuthor(event.getGroupChat_2().getUsers().where().equalTo("uuid", senderId).findFirst());

        ChatMessages addedMessage = realm.copyToRealmOrUpdate(message);
        event.getGroupChat_2().getMessages().add(addedMessage);
    }

    /**
     * Uses non-short-circuit | so every element is handled even after one has already returned
     * true.
     */
    boolean handleExtensionList (List<ExtensionElement> elements, ChatMessages message, Map<String, String> values) {
        boolean hasExtension = false;
        for (ExtensionElement element: elements) {
            hasExtension = hasExtension | handleExtension(element, message, values);
        }
        return hasExtension;
    }

    /**
     * Transaction-free counterpart of handleExtensions used for node sync. It returns true only
     * for the content cases; TimeExtension, SettingExtension and unknown elements return false.
     */
    boolean handleExtension (ExtensionElement element, ChatMessages message, Map<String, String> values) {
        switch (element.getClass().getSimpleName()) {
            // Parses the published payload back into a Message. Its id, sender and a non-empty
            // body are adopted, and its extensions decide the result; a parse failure returns
            // false.
            case "PayloadItem":
                PayloadItem item = (PayloadItem) element;
                try {
                    Message chatMessage = (Message) PacketParserUtils.parseMessage(PacketParserUtils.getParserFor(item.getPayload().toXML().toString()));
                    if (chatMessage.getStanzaId() != null && !chatMessage.getStanzaId().isEmpty())
                            message.setMessageID(chatMessage.getStanzaId());

                    message.setSender(chatMessage.getFrom().asBareJid().toString());
                    message.setMessageStatus(String.valueOf(Constants.MessageStatus.Received.ordinal()));
                    if (chatMessage.getBody() != null && !chatMessage.getBody().isEmpty())
                        message.setMessage(chatMessage.getBody());

                    return handleExtensionList(chatMessage.getExtensions(), message, values);

                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

            // Variant of the media handling for synced items. The name starts as the url, and the
            // url is rebuilt from the fixed storage prefix plus the "name" field.
            case "MediaExtension":
                MediaExtension mediaExtension = (MediaExtension) element;
                Map<String, String> mediaData = mediaExtension.getData();
                int typeIndex = Integer.parseInt(mediaData.get("type"));
                Constants.MessageType type = Constants.MessageType.fromIndex(typeIndex);

                MediaItems media = realm.createObject(MediaItems.class, UUID.randomUUID().toString());
                media.setCreatedAt(new Date());
                media.setSender(message.getSender());
                media.setReceiver(message.getReceiver());

                String name = mediaData.get("url");
                switch (type) {
                    case Photo:
                    case Video:
                    case Audio:
                        // Media this user sent and later synced back from the node is already
                        // uploaded; others' media waits paused for download.
                        if (message.getSender().equals(AppPreferences.getInstance().getXmppJid()))
                            media.setState(String.valueOf(Constants.MediaStatus.Uploaded.ordinal()));
                        else
                            media.setState(String.valueOf(Constants.MediaStatus.Paused.ordinal()));

                        // Stripping the fixed storage prefix from the url leaves the path part as
                        // the display name, e.g. a url ending in "/x/y.jpg" gives "/x/y.jpg".
                        name = name.replace("https://s3.amazonaws.com/app-userfiles-example", "");
                        media.setUrl("https://s3.amazonaws.com/app-userfiles-example/" + mediaData.get("name"));
                        break;

                    case Sticker:
                        media.setState(String.valueOf(Constants.MediaStatus.Downloaded.ordinal()));
                        name = mediaData.get("name").replace("_key@", "");
                        break;

                    // Other media types keep the url as name and get no state or url of their own.
                    default:
                        break;
                }

                media.setName(name);
                media.setType(mediaData.get("type"));
                media.setThumb(Base64.decode(mediaData.get("thumb"), Base64.DEFAULT));

                message.setMessageType(mediaData.get("type"));
                message.setMedia(media);
                return true;

            case "ContactExtension":
                ContactExtension contactExtension = (ContactExtension) element;
                String fName = contactExtension.getFirstName();
                String sName = contactExtension.getLastName();
                String thumb = contactExtension.getThumb();

                MediaItems contact = realm.createObject(MediaItems.class, UUID.randomUUID().toString());
                contact.setCreatedAt(new Date());
                contact.setThumb(org.jivesoftware.smack.util.stringencoder.Base64.decode(thumb));
                contact.setName(fName + " " + sName);
                contact.setState(String.valueOf(Constants.MediaStatus.Downloaded.ordinal()));
                contact.setType(String.valueOf(Constants.MessageType.Contact.ordinal()));

                message.setMessageType(String.valueOf(Constants.MessageType.Contact.ordinal()));
                message.setMedia(contact);
                return true;

            case "TimeExtension":
                TimeExtension timeExtension = (TimeExtension) element;
                message.setTime(timeExtension.getTime());
                break;

            case "SettingExtension":
                SettingExtension settingExtension = (SettingExtension) element;
                Map<String, String> settingData = settingExtension.getData();

                switch (settingExtension.getType()) {
                    // During sync a wallpaper item is emitted regardless of who set it; the
                    // debounce keeps only the last one of a burst.
                    case "wallpaper":
                        String senderUuid = message.getSender();
                        String url = settingData.get("url");

                        ChatLists chat = ChatHelper.createChatListFromMap(values, realm);

                        chatStateEmitter.onNext(new WallpaperUpdate(realm.copyFromRealm(chat), senderUuid, url));
                        break;
                }
                break;

            case "PollExtension":
                PollExtension pollExtension = (PollExtension) element;
                // An already stored poll is reused, so resyncing a node does not create duplicate
                // polls.
                Polls poll = Polls.getById((String) pollExtension.getData().get("id"), realm);
                if (poll != null)
                    message.setPoll(poll);
                else
                    message.setPoll(PollImporter.createPollFromMap(pollExtension.getData(), pollExtension.getOptions(), values.get("event"), realm, this));
                message.setMessageType(String.valueOf(Constants.MessageType.Poll.ordinal()));
                return true;

            case "LocationExtension":
                LocationExtension locationExtension = (LocationExtension) element;
                message.setLatitude(locationExtension.getLatitude());
                message.setLongitude(locationExtension.getLongitude());
                message.setMessageType(String.valueOf(Constants.MessageType.Location.ordinal()));

                MediaItems loc = realm.createObject(MediaItems.class, UUID.randomUUID().toString());
                loc.setCreatedAt(new Date());
                loc.setSender(message.getSender());
                loc.setReceiver(message.getReceiver());
                loc.setType(String.valueOf(Constants.MessageType.Location.ordinal()));
                loc.setThumb(new byte[0]);

                message.setMedia(loc);
                return true;

            case "MentionExtension":
                MentionExtension mention = (MentionExtension) element;
                applyMention(mention, message, values, realm);
                return true;

            case "ReplyExtension":
                ReplyExtension replyExtension = (ReplyExtension) element;
                applyReply(replyExtension, message, realm);
                return true;

            case "LinkExtension":
                LinkExtension linkExtension = (LinkExtension) element;
                applyLink(linkExtension, message, realm);
                return true;

            default:
                Log.d("App XMPP",
                        "Recreate Event Extension: " + element.getClass().getSimpleName() +
                                ", Element: " + element.getElementName() +
                                ", NS: " + element.getNamespace());
                break;
        }

        return false;
    }

    /**
     * Opens a transaction only when none is open, so it works both from handleExtensions (no
     * transaction) and from handleExtension (inside the sync transaction). The reply target is
     * null when the quoted message is not stored locally.
     */
    private static void applyReply(ReplyExtension replyExtension, ChatMessages message, Realm realm) {
        boolean hasTransaction = realm.isInTransaction();
        if (!hasTransaction)
            realm.beginTransaction();

        ChatMessages reply = realm.where(ChatMessages.class).equalTo("messageID", replyExtension.getId()).findFirst();
        message.setReplyTo(reply);

        if (!hasTransaction)
            realm.commitTransaction();
    }

    /**
     * Each LinkExtension adds one LinkItem with a random key, so a message with several links
     * keeps all of them.
     */
    private static void applyLink(LinkExtension linkExtension, ChatMessages message, Realm realm) {
        boolean hasTransaction = realm.isInTransaction();
        if (!hasTransaction)
            realm.beginTransaction();

        LinkItem link = realm.createObject(LinkItem.class, UUID.randomUUID().toString());
        link.setUrl(linkExtension.getUrl());
        link.setTitle(linkExtension.getTitle());
        link.setDescription(linkExtension.getDescription());

        message.getLinks().add(link);

        if (!hasTransaction)
            realm.commitTransaction();
    }

    /**
     * Mentions only apply inside an event chat, and only to a member of that event's group chat
     * with the mentioned uuid. Either missing returns before any transaction is opened.
     */
    private static void applyMention(MentionExtension mention, ChatMessages message, Map<String, String> values, Realm realm) {
        if (values.get("event") == null)
            return;

        int eventId = Integer.parseInt(values.get("event"));
        String uuid = mention.getUuid();

        GroupChatUser groupChatUser = realm.where(GroupChatUser.class)
                .equalTo("groupChat.event.id", eventId)
                .equalTo("uuid", uuid)
                .findFirst();

        if (groupChatUser == null)
            return;

        boolean hasTransaction = realm.isInTransaction();
        if (!hasTransaction)
            realm.beginTransaction();

        MentionItem mentionItem = realm.createObject(MentionItem.class, UUID.randomUUID().toString());
        mentionItem.setUser(groupChatUser);
        mentionItem.setRangeStart(mention.getRangeStart());
        mentionItem.setRangeEnd(mention.getRangeEnd());

        message.getMentions().add(mentionItem);

        if (!hasTransaction)
            realm.commitTransaction();
    }

    private MultiUserChat joinGroupChat (int eventId) throws XMPPException.XMPPErrorException, SmackException, XmppStringprepException, InterruptedException {
        MultiUserChat chat = getGroupChat(eventId);
        if (!chat.isJoined())
            chat.createOrJoin(Resourcepart.from(AppPreferences.getInstance().getXmppJid()));

        return chat;
    }

    private MultiUserChat getGroupChat(int eventId) throws XmppStringprepException {
        return MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(JidCreate.entityBareFrom(eventId + "@conference.node0.chat.example"));
    }

    /**
     * Callable from any thread; the event id travels in arg1.
     */
    public void requestLeaveGroup (int eventId) {
        android.os.Message message = handler.obtainMessage(MESSAGE_LEAVE_GROUP_CHAT);
        message.arg1 = eventId;
        handler.sendMessage(message);
    }

    /**
     * Leaving a room that was never joined does nothing.
     */
    private void leaveGroupChat (int eventId) {
        try {
            MultiUserChat chat = getGroupChat(eventId);
            if (chat.isJoined())
                chat.leave();
        } catch (SmackException.NotConnectedException | XmppStringprepException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The name and description travel in the Bundle under SUBJECT and DESC; the handler passes
     * them to configureRoom.
     */
    public void requestRoomConfig (int eventId, String eventName, String eventDesc) {
        android.os.Message message = handler.obtainMessage(MESSAGE_CONFIG_GROUP_CHAT);
        message.arg1 = eventId;

        Bundle data = new Bundle();
        data.putString("SUBJECT", eventName);
        data.putString("DESC", eventDesc);
        message.setData(data);

        handler.sendMessage(message);
    }

    /**
     * Joins the room if needed, then submits its configuration: name and description set, not
     * persistent, invites allowed, not public. Errors are only printed.
     */
    void configureRoom (int eventId, String eventName, String eventDesc) {
        try {
            MultiUserChat chat = joinGroupChat(eventId);

            Form form = chat.getConfigurationForm().createAnswerForm();
            form.setAnswer("muc#roomconfig_roomdesc", eventDesc);
            form.setAnswer("muc#roomconfig_roomname", eventName);

            form.setAnswer("muc#roomconfig_persistentroom", false);
            form.setAnswer("muc#roomconfig_allowinvites", true);
            form.setAnswer("muc#roomconfig_publicroom", false);
            chat.sendConfigurationForm(form);

        } catch (XMPPException.XMPPErrorException | SmackException | InterruptedException | XmppStringprepException e) {
            e.printStackTrace();
        }
    }

    /**
     * getSubscriptions is a blocking request that runs when this method is called, not when the
     * Single is subscribed. The Single emits true if any subscribed node name equals nodeName, and
     * false for an empty list.
     */
    private Single<Boolean> hasSubscription(String nodeName) throws SmackException.NotConnectedException, XMPPException.XMPPErrorException, SmackException.NoResponseException, InterruptedException {
        if (pubSubManager == null)
             throw new SmackException.NotConnectedException();

        return Observable.fromIterable(pubSubManager.getSubscriptions())
                .map(NodeExtension::getNode)
                .any(nodeName::equals);
    }

    /**
     * No scheduler is involved, so the Single completes synchronously on the handler thread and
     * the subscribe request is made there. It is sent only when no subscription to that node
     * exists yet.
     */
    private void subscribeNode(String nodeId, String userId) {
        try {
            hasSubscription(nodeId).subscribe(exists -> {
                if (!exists) {
                    // The node is cast to LeafNode; a node of another kind would throw
                    // ClassCastException, which these catches do not cover.
                    try {
                        ((LeafNode)pubSubManager.getNode(nodeId)).subscribe(userId);
                    } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException |
                            SmackException.NotConnectedException | PubSubException.NotAPubSubNodeException |
                            InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (SmackException.NotConnectedException | XMPPException.XMPPErrorException | SmackException.NoResponseException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Node and user travel in the Bundle under NAME and USER, the same keys requestUnsubscribe
     * uses.
     */
    public void requestSubscribe (String nodeId, String userId) {
        android.os.Message message = handler.obtainMessage(MESSAGE_SUBSCRIBE_NODE);

        Bundle data = new Bundle();
        data.putString("NAME", nodeId);
        data.putString("USER", userId);
        message.setData(data);

        handler.sendMessage(message);
    }

    public void requestUnsubscribe (String nodeId, String userId) {
        android.os.Message message = handler.obtainMessage(MESSAGE_UNSUBSCRIBE_NODE);

        Bundle data = new Bundle();
        data.putString("NAME", nodeId);
        data.putString("USER", userId);
        message.setData(data);

        handler.sendMessage(message);
    }

    /**
     * Does nothing until the first login has created the PubSubManager.
     */
    private void unsubscribeNode(String nodeId, String userId) {
        if (pubSubManager != null) {
            try {
                ((LeafNode)pubSubManager.getNode(nodeId)).unsubscribe(userId);
            } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException |
                    SmackException.NotConnectedException | PubSubException.NotAPubSubNodeException |
                    InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chat-state helpers; the broadcast flag is passed through to MessageFactory unchanged.
     */
    public void sendComposing(String id, boolean isBroadcast) {
        sendChatState(ChatState.composing, id, isBroadcast);
    }

    public void sendActiveState(String id) {
        sendActive(id, false);
    }

    public void sendActive(String id, boolean isBroadcast) {
        sendChatState(ChatState.active, id, isBroadcast);
    }

    public void sendPaused(String id, boolean isBroadcast) {
        sendChatState(ChatState.paused, id, isBroadcast);
    }

    /**
     * States are dropped while disconnected rather than queued, since a stale typing indicator is
     * of no use later.
     */
    private void sendChatState(ChatState state, String id, boolean isBroadcast) {
        if (isConnected()) {
            Message message = MessageFactory.createChatStateMessage(state, id, isBroadcast);
            queueStanza(message, false);
        }
    }

    public void sendUploadingState(String id, boolean isBroadcast) {
        if (isConnected()) {
            Message message = MessageFactory.createUploadingMessage(id, isBroadcast);
            queueStanza(message, false);
        }
    }

    public void sendRecordingState(String id, boolean isBroadcast) {
        if (isConnected()) {
            Message message = MessageFactory.createRecordingMessage(id, isBroadcast);
            queueStanza(message, false);
        }
    }

    /**
     * Event chats publish to the pubsub node named by the event id without a connection check.
     * Direct chats need a live connection, start the send timeout and queue the stanza; otherwise
     * they throw an undefined-condition XMPPErrorException.
     */
    public void sendMessage(ChatMessages message) throws SmackException.NotConnectedException, XMPPException.XMPPErrorException, SmackException.NoResponseException {
        if (message.getChatList().getEvent() != null) {
            sendChatToNode(message, String.valueOf(message.getChatList().getEvent().getId()));
        } else {
            if (connection != null && connection.isConnected()) {
                Message xmppMessage = MessageFactory.fromChatMessages(message);
                MessageTimeoutManager.getInstance().scheduleTimeout(message);
                queueStanza(xmppMessage, false);
            } else {
                throw new XMPPException.XMPPErrorException(XMPPError.getBuilder(XMPPError.Condition.undefined_condition));
            }
        }
    }

    private void sendChatToNode (ChatMessages message, String nodeId) throws SmackException.NotConnectedException, XMPPException.XMPPErrorException, SmackException.NoResponseException {
        Message xmppMessage = MessageFactory.fromChatMessages(message);
        sendMessageToNode(xmppMessage, nodeId);
    }

    /**
     * The Message rides in obj and the node id in the Bundle, so the blocking publish runs on the
     * handler thread.
     */
    private void sendMessageToNode (Message message, String nodeId) {
        android.os.Message msg = handler.obtainMessage(MESSAGE_DELIVER_TO_NODE, message);

        Bundle data = new Bundle();
        data.putString("NODE_ID", nodeId);
        msg.setData(data);

        handler.sendMessage(msg);
    }

    /**
     * Publishes the message as a PayloadItem on the node; the send blocks until the server
     * answers.
     */
    private void sendGroupMessage(Message xmppMessage, String nodeName) {
        ThreadUtils.warnIfMainThread("XMPPService.sendGroupMessage()");

        // "null" is rejected too, which is what String.valueOf gives for a null reference.
        if (nodeName == null || nodeName.isEmpty() || nodeName.equals("null"))
            return;

        if (pubSubManager == null)
            return;

        try {
            LeafNode node = (LeafNode) pubSubManager.getNode(nodeName);

            PayloadMessage payloadMessage = new PayloadMessage(xmppMessage);
            PayloadItem payloadItem = new PayloadItem<>(payloadMessage);

            // Added before sending so the publish ack, which SentStanzaListener cannot tie to a
            // message, finds this message at the head of the queue.
            pendingMessages.add(xmppMessage);
            node.send(payloadItem);

        } catch (SmackException.NotConnectedException e) {
            // Not written, so no ack will come for it.
            pendingMessages.remove(xmppMessage);
            e.printStackTrace();
        } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | PubSubException.NotAPubSubNodeException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * active=true makes sendStanza follow the wallpaper message with an active chat state to the
     * same user.
     */
    public void sendWallpaper(String url, String userId) {
        Message message = MessageFactory.createWallpaperMessage(url, userId, false);
        sendAcknowledgedMessage(message);
    }

    public void sendWallpaperToEvent(String url, String eventId) throws SmackException.NotConnectedException, XMPPException.XMPPErrorException, SmackException.NoResponseException {
        Message message = MessageFactory.createWallpaperMessage(url, eventId, true);
        sendMessageToNode(message, eventId);
    }

    private void sendAcknowledgedMessage (Message message) {
        queueStanza(message, true);
    }

    /**
     * Queues the stanza for the handler thread; arg1 carries the active flag as 1 or 0.
     */
    private void queueStanza (Stanza stanza, boolean active) {
        android.os.Message message = handler.obtainMessage(MESSAGE_SEND_STANZA, stanza);
        message.arg1 = active ? 1 : 0;

        handler.sendMessage(message);
    }

    /**
     * Runs on the handler thread. A send failure is only printed, and the active state is still
     * queued afterwards when requested; it goes to the recipient's bare JID, so the stanza needs a
     * to address.
     */
    private void sendStanza(Stanza stanza, boolean active) {
        ThreadUtils.warnIfMainThread("XMPPService.sendStanza()");

        if (connection != null) {
            try {
                connection.sendStanza(stanza);
            } catch (SmackException.NotConnectedException | InterruptedException e) {
                e.printStackTrace();
            }

            if (active) {
                String jid = stanza.getTo().asBareJid().toString();
                sendActiveState(jid);
            }
        }
    }

    /**
     * Read marks without a message id are dropped, since the peer could not match them.
     */
    public void sendReadMark(String to, String messageId) {
        if (messageId != null && !messageId.isEmpty()) {
            Message message = MessageFactory.createReadMessage(to, messageId);
            queueStanza(message, false);
        }
    }

    public boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    /**
     * Callable from any thread; the event id travels in arg1 and fetchEventItems does the work.
     */
    public void syncEventItems(int eventId) {
        android.os.Message message = handler.obtainMessage(MESSAGE_EVENT_SYNC);
        message.arg1 = eventId;
        handler.sendMessage(message);
    }

    /**
     * Pulls every item of the event's node and rebuilds messages from them in one transaction,
     * then marks the event Updated and asks the sync service to refresh. It stops early when
     * pubsub is not ready, the event is unknown or the fetch fails.
     */
    private void fetchEventItems(int eventId) {
        if (pubSubManager == null)
            return;

        Event event = realm.where(Event.class).equalTo("id", eventId).findFirst();
        if (event == null)
            return;

        List<Item> allItems = null;
        try {
            LeafNode node = (LeafNode) pubSubManager.getNode(String.valueOf(eventId));
            allItems = node.getItems();
        } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException | PubSubException.NotAPubSubNodeException | InterruptedException e) {
            e.printStackTrace();
        }

        if (allItems == null)
            return;

        int itemCount = allItems.size();

        realm.beginTransaction();

        // Items are processed from the last one back to the first
        for (int i = 1; i <= itemCount; i++) {
            // i runs from 1 to itemCount, so the index is itemCount - i; with 3 items that is 2,
            // 1, 0.
            Item item = allItems.get(itemCount - i);

            try {
                handleEventExtension(item, event);
            } catch (RealmPrimaryKeyConstraintException pke) {
                pke.printStackTrace();
            }
        }

        event.setUpdatedAt(new Date());
        event.setUpdated(Constants.EventUpdateStatus.Updated.ordinal());

        realm.commitTransaction();

        AppServices.getInstance().getSyncService().onRefresh();
    }

    /**
     * Runs after each (re)connection. Waiting messages without photo, video or audio, or whose
     * media is already uploaded, are sent again. Waiting media messages not yet uploaded are
     * marked Fail, and media left in Downloading is marked Failed, since those transfers did not
     * survive.
     */
    private void resendPendingMessages() {
        Observable.fromIterable(realm.where(ChatMessages.class)
                .equalTo("messageStatus", String.valueOf(Constants.MessageStatus.Wait.ordinal()))
                .beginGroup()
                    .beginGroup()
                        .notEqualTo("messageType", String.valueOf(Constants.MessageType.Audio.ordinal()))
                        .notEqualTo("messageType", String.valueOf(Constants.MessageType.Video.ordinal()))
                        .notEqualTo("messageType", String.valueOf(Constants.MessageType.Photo.ordinal()))
                    .endGroup()
                    .or()
                    .equalTo("media.state", String.valueOf(Constants.MediaStatus.Uploaded.ordinal()))
                .endGroup()
                .findAll())
                .forEach(msg -> {
            try {
                // sendMessage gets a detached copy; exceptions per message are printed so one
                // failure does not stop the rest.
                sendMessage(realm.copyFromRealm(msg));
            } catch (SmackException.NotConnectedException | SmackException.NoResponseException | XMPPException.XMPPErrorException e) {
                e.printStackTrace();
            }
        });

        realm.beginTransaction();
        Observable.fromIterable(realm.where(ChatMessages.class)
                .equalTo("messageStatus", String.valueOf(Constants.MessageStatus.Wait.ordinal()))
                .beginGroup()
                    .equalTo("messageType", String.valueOf(Constants.MessageType.Audio.ordinal()))
                    .or()
                    .equalTo("messageType", String.valueOf(Constants.MessageType.Video.ordinal()))
                    .or()
                    .equalTo("messageType", String.valueOf(Constants.MessageType.Photo.ordinal()))
                .endGroup()
                .notEqualTo("media.state", String.valueOf(Constants.MediaStatus.Uploaded.ordinal()))
                .findAll())
                .forEach(msg -> msg.setMessageStatus(String.valueOf(Constants.MessageStatus.Fail.ordinal())));

        realm.commitTransaction();

        realm.beginTransaction();

        Observable.fromIterable(realm.where(MediaItems.class)
                .equalTo("state", String.valueOf(Constants.MediaStatus.Downloading.ordinal()))
                .findAll())
                .forEach(media -> media.setState(String.valueOf(Constants.MediaStatus.Failed.ordinal())));

        realm.commitTransaction();
    }

    /**
     * Called when the stream-management ack for a stanza arrives. Ids that match no stored
     * message, such as receipts, are ignored.
     */
    private void markSent(String stanzaId) {
        ChatMessages sentMessage = realm.where(ChatMessages.class).equalTo("messageID", stanzaId).findFirst();
        if (sentMessage == null)
            return;

        // An acked message is no longer at risk of timing out.
        MessageTimeoutManager.getInstance().cancelTimeout(sentMessage);

        realm.executeTransaction( r -> {
            sentMessage.setMessageStatus(String.valueOf(Constants.MessageStatus.Sent.ordinal()));
        });

        AppServices.getInstance().getNotifier().onMessageSent(realm.copyFromRealm(sentMessage));
    }

    /**
     * Called for delivery receipts; it sets the Delivered status and the deliver flag and calls
     * onMessageDeleted with a detached copy.
     */
    private void markDelivered(String stanzaId) {
        ChatMessages sentMessage = realm.where(ChatMessages.class).equalTo("messageID", stanzaId).findFirst();
        if (sentMessage == null)
            return;

        realm.executeTransaction( r -> {
            sentMessage.setMessageStatus(String.valueOf(Constants.MessageStatus.Delivered.ordinal()));
            sentMessage.setDeliver(true);
        });

        AppServices.getInstance().getNotifier().onMessageDeleted(realm.copyFromRealm(sentMessage));
    }

    /**
     * Cancels a pending standby.
     */
    @Override
    public void onStart() {
        stopStandby();
    }

    /**
     * Starts the 30-second standby countdown.
     */
    @Override
    public void onStop() {
        scheduleStandby();
    }

    public class LocalBinder extends BaseServiceBinder<XMPPService> {
        @Override
        public XMPPService getService() {
            return getServiceInstance();
        }

        public XMPPService getServiceInstance() {
            return XMPPService.this;
        }
    }

    private final class ServiceHandler extends Handler {

        ServiceHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on XMPPServiceThread. Every message first pushes back a pending standby by a full
         * 30 seconds, so ongoing traffic keeps the service alive; when no countdown is pending
         * nothing is scheduled here.
         */
        @Override
        public void handleMessage(android.os.Message msg) {
            if (standbyTask != null)
                scheduleStandby();

            switch (msg.what) {
                case MESSAGE_INIT_SERVICE:
                    initialize();
                    break;

                case MESSAGE_CONNECT:
                    connect();
                    break;

                case MESSAGE_PROCESS_STANZA:
                    Stanza request = (Stanza)msg.obj;
                    handleStanza(request);
                    break;

                case MESSAGE_MARK_SENT:
                    markSent((String)msg.obj);
                    break;

                case MESSAGE_MARK_DELIVERED:
                    markDelivered((String)msg.obj);
                    break;

                case MESSAGE_EVENT_SYNC:
                    fetchEventItems(msg.arg1);
                    break;

                case MESSAGE_UNSUBSCRIBE_NODE:
                    Bundle unsubData = msg.getData();
                    String unsubNodeId = unsubData.getString("NAME");
                    String unsubUserId = unsubData.getString("USER");
                    unsubscribeNode(unsubNodeId, unsubUserId);
                    break;

                case MESSAGE_SEND_STANZA:
                    // arg1 == 1 is the active flag set by queueStanza.
                    sendStanza((Stanza)msg.obj, msg.arg1 == 1);
                    break;

                case MESSAGE_DELIVER_TO_NODE:
                    Bundle data = msg.getData();
                    String id = data.getString("NODE_ID");
                    sendGroupMessage((Message)msg.obj, id);
                    break;

                case MESSAGE_CONFIG_GROUP_CHAT:
                    Bundle chatData = msg.getData();
                    String name = chatData.getString("SUBJECT");
                    String desc = chatData.getString("DESC");
                    configureRoom(msg.arg1, name, desc);
                    break;

                case MESSAGE_LEAVE_GROUP_CHAT:
                    leaveGroupChat(msg.arg1);
                    break;

                case MESSAGE_SUBSCRIBE_NODE:
                    Bundle bundle = msg.getData();
                    subscribeNode(bundle.getString("NAME"), bundle.getString("USER"));
            }
        }
    }

    /**
     * Called on Smack's reader side; the stanza is handed over unchanged so handling happens on
     * the handler thread in arrival order.
     */
    private class IncomingStanzaListener implements StanzaListener {

        @Override
        public void processStanza(Stanza packet) throws SmackException.NotConnectedException, InterruptedException {
            android.os.Message msg = handler.obtainMessage(MESSAGE_PROCESS_STANZA, packet);
            handler.sendMessage(msg);
        }
    }

    /**
     * Sees outgoing stanzas before they are written. Chat messages and stanzas carrying a pubsub
     * publish element get a one-shot ack listener keyed by stanza id. Without stream management
     * the exception is printed and such stanzas are never marked Sent.
     */
    private class AckRequestListener implements StanzaListener {

        @Override
        public void processStanza(Stanza packet) throws SmackException.NotConnectedException, InterruptedException {

            // Operator precedence groups this as (chat-type Message) || (has publish element), so
            // a non-Message publish IQ also qualifies.
            if (packet instanceof Message && ((Message) packet).getType() == Message.Type.chat ||
                (packet.hasExtension(
                        PubSubElementType.PUBLISH.getElementName(),
                        PubSubElementType.PUBLISH.getNamespace().getXmlns()))) {

                try {
                    connection.addStanzaIdAcknowledgedListener(packet.getStanzaId(), new SentStanzaListener());
                } catch (StreamManagementException.StreamManagementNotEnabledException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Turns a stream-management ack into a MARK_SENT request. A chat Message acks itself; a
     * publish IQ is paired with the oldest pendingMessages entry, assuming publish acks return in
     * send order. Example: A then B published, so the first IQ ack marks A.
     */
    private class SentStanzaListener implements StanzaListener {

        @Override
        public void processStanza(Stanza packet) throws SmackException.NotConnectedException, InterruptedException {
            String stanzaId = null;

            Message sentMessage = null;
            if (packet instanceof Message) {
                sentMessage = (Message)packet;
            } else {
                // Locks the list itself, which is the mutex Collections.synchronizedList uses, so
                // the get and remove pair cannot interleave with an add from sendGroupMessage.
                synchronized (pendingMessages) {
                    if (pendingMessages.size() > 0) {
                        sentMessage = pendingMessages.get(0);
                        pendingMessages.remove(0);
                    }
                }
            }

            if (sentMessage == null)
                return;

            if (sentMessage.hasExtension("http://jabber.org/protocol/chatstates"))
                return;    // Exclude state messages

            stanzaId = sentMessage.getStanzaId();

            android.os.Message notifyMsg = handler.obtainMessage(MESSAGE_MARK_SENT, stanzaId);
            handler.sendMessage(notifyMsg);
        }
    }

    /**
     * receiptId is the id of the original outgoing message; the lookup and update run on the
     * handler thread.
     */
    private class ReceiptListener implements ReceiptReceivedListener {

        @Override
        public void onReceiptReceived(Jid fromJid, Jid toJid, String receiptId, Stanza receipt) {
            android.os.Message notifyMsg = handler.obtainMessage(MESSAGE_MARK_DELIVERED, receiptId);
            handler.sendMessage(notifyMsg);
        }
    }

    /**
     * Smack calls these on its own threads; they only update the status field and the state
     * delegate, and post Realm work to the handler.
     */
    private class ConnectionStateListener implements ConnectionListener {

        @Override
        public void connected(XMPPConnection connection) {
            if (XMPPService.this.connection == null)
                return;

            connectionStatus = Constants.ConnectionStatus.Connected;

            // Posted because presence and resend touch the connection and Realm. They run after
            // the current handler message, including a connect still in progress, and again on
            // each reconnection.
            handler.post(() -> {
                sendInitialPresence();
                resendPendingMessages();
            });
        }

        @Override
        public void authenticated(XMPPConnection connection, boolean b) {
        }

        @Override
        public void connectionClosed() {
            // Disconnected lets the next scheduleConnect through the guard in connect.
            connectionStatus = Constants.ConnectionStatus.Disconnected;
            AppServices.getInstance().getStateDelegate().setConnected(false);
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            connectionStatus = Constants.ConnectionStatus.Disconnected;
            AppServices.getInstance().getStateDelegate().setConnected(false);
        }

        @Override
        public void reconnectionSuccessful() {
            AppServices.getInstance().getStateDelegate().setConnected(XMPPService.this.isConnected());
        }

        @Override
        public void reconnectingIn(int i) {
            // i is the seconds until Smack's next attempt. Under 5 s the status becomes
            // Connecting, so connect triggers in that window are ignored; e.g. i = 10 leaves the
            // status unchanged.
            if (i < 5)
                connectionStatus = Constants.ConnectionStatus.Connecting;

            Log.d("App XMPP", "Reconnecting");
        }

        @Override
        public void reconnectionFailed(Exception e) {
            connectionStatus = Constants.ConnectionStatus.Disconnected;

            Log.d("App XMPP", "Reconnect failed!");
        }
    }

    /**
     * Runs on the Timer thread 30 s after the last scheduling. With no active call it unbinds the
     * client and stops the service; during a call it re-arms through the handler and checks again
     * later.
     */
    private class StandbyTask extends TimerTask {

        @Override
        public void run() {
            if (JingleCalls.getCurrentCall() == null) {
                XMPPServiceClient.getInstance(getApplicationContext()).unbind();
                stopSelf();
            } else {
                handler.post(() -> scheduleStandby());
            }
        }
    }

    /**
     * Keeps message and media states in step with media transfers. Progress ticks are ignored;
     * state changes and errors are posted to the handler thread, where the stored message is
     * looked up by messageID.
     */
    private class TransferProgressListener implements ProgressListener {

        @Override
        public void onProgress(Object sender, long progress, long max) {

        }

        @Override
        public void onStateChanged(Object sender, TransferType type, TransferState state) {

            handler.post(() -> {
                if (sender instanceof ChatMessages == false)
                    return;

                ChatMessages tmp = (ChatMessages)sender;
                ChatMessages message = realm.where(ChatMessages.class).equalTo("messageID", tmp.getMessageID()).findFirst();

                switch (state) {
                    case COMPLETED:
                        // A finished upload marks the media Uploaded and then sends the message,
                        // which is what carries the media reference to the peer.
                        if (type == TransferType.Upload) {
                            realm.executeTransaction(r -> message.getMedia().setState(String.valueOf(Constants.MediaStatus.Uploaded.ordinal())));
                            try {
                                sendMessage(realm.copyFromRealm(message));
                            } catch (SmackException.NotConnectedException | XMPPException.XMPPErrorException | SmackException.NoResponseException e) {
                                e.printStackTrace();
                            }
                        } else
                            realm.executeTransaction(r -> message.getMedia().setState(String.valueOf(Constants.MediaStatus.Downloaded.ordinal())));

                        break;

                    case CANCELED:
                        // Cancelled or failed transfers also fail the message, so the UI shows it
                        // as not sent.
                        realm.executeTransaction(r -> {
                            message.getMedia().setState(String.valueOf(Constants.MediaStatus.Cancelled.ordinal()));
                            message.setMessageStatus(String.valueOf(Constants.MessageStatus.Fail.ordinal()));
                        });
                        break;

                    case FAILED:
                        realm.executeTransaction(r -> {
                            message.getMedia().setState(String.valueOf(Constants.MediaStatus.Failed.ordinal()));
                            message.setMessageStatus(String.valueOf(Constants.MessageStatus.Fail.ordinal()));
                        });
                        break;

                    case IN_PROGRESS:
                        realm.executeTransaction(r -> {
                            // In-progress states distinguish direction so media lists can show
                            // Uploading or Downloading.
                            if (type == TransferType.Upload)
                                message.getMedia().setState(String.valueOf(Constants.MediaStatus.Uploading.ordinal()));
                            else
                                message.getMedia().setState(String.valueOf(Constants.MediaStatus.Downloading.ordinal()));
                        });
                        break;
                }
            });
        }

        @Override
        public void onError(Object sender, Exception e) {
            handler.post(() -> {
                if (sender instanceof ChatMessages == false)
                    return;

                ChatMessages tmp = (ChatMessages)sender;
                ChatMessages message = realm.where(ChatMessages.class).equalTo("messageID", tmp.getMessageID()).findFirst();

                // Errors only mark the media Failed; the message status is left as it was.
                realm.executeTransaction(r -> message.getMedia().setState(String.valueOf(Constants.MediaStatus.Failed.ordinal())));
            });
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only available networks queue a connect; the guard in connect drops it when already
            // connected or connecting.
            if (NetworkHelper.isNetworkAvailable(context)) {
                scheduleConnect();
            }
        }
    }
}

/*
 * Coordinates location fixes and ping answers for the whole app through a single instance.
 * requestLocation and setPingState post their work to a main-looper Handler, and the single-fix
 * listener is also called on the main looper, so the queue of unsent answers and the requesting
 * flag are only touched on the main thread. An answer is written to Realm at once and queued in
 * pendingStates. sendPendingReplies sends it with the next fix, which onLocation also saves and
 * broadcasts. onPingReceived and onPingReplyReceived handle incoming XMPP packets in the caller's
 * Realm and thread, and they do not touch the queue.
 */
package com.lanlaria.ping;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.common.Constants;
import com.lanlaria.callback.RestErrorListener;
import com.lanlaria.database.RealmManager;
import com.lanlaria.helper.JidHelper;
import com.lanlaria.model.Ping;
import com.lanlaria.model.PingedUsers;
import com.lanlaria.service.AppServices;
import com.lanlaria.xmpp.extensions.PingExtension;
import com.lanlaria.xmpp.extensions.PingReplyExtension;

import org.json.JSONObject;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Gets the device's location for pings and events: each fix is kept in AppPreferences and
 * broadcast through PingClient. Answers to pings (accept, decline) wait for a location, then are
 * stored on the ping and sent with it.
 */
public class PingServiceController {

    /**
     * Created lazily by the synchronized getInstance; the first caller's context is kept, and
     * nothing here resets the instance.
     */
    private static PingServiceController instance;

    /**
     * Stored as the application context, so the long-lived instance keeps no reference to the
     * activity or service that first asked for it.
     */
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Answers waiting for a location, keyed by ping id. A second answer for the same ping replaces
     * the first but keeps its place, because LinkedHashMap keeps the original insertion order when
     * a key is put again; replies go out in that order.
     */
    private final Map<String, Constants.PingState> pendingStates = new LinkedHashMap<>();
    /**
     * True while a SingleFixListener is registered. Only that listener clears it, when it gets a
     * fix, and while it is set requestLocation registers no new listener.
     */
    private boolean requesting = false;

    private PingServiceController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PingServiceController getInstance(Context context) {
        if (instance == null) {
            instance = new PingServiceController(context);
        }
        return instance;
    }

    /**
     * Asks for a fresh location; the answers waiting for one are sent when it comes.
     */
    public void runPendingTasks() {
        requestLocation();
    }

    /**
     * Asks the GPS and network providers for one fix. The last known fix is broadcast at once, so
     * listeners need not wait when the device already has one.
     */
    @SuppressLint("MissingPermission")
    public void requestLocation() {
        handler.post(() -> {
            // With no permission or no enabled provider, listeners are told the GPS is off and
            // queued answers stay in pendingStates for a later call.
            if (!LocationHelper.isLocationAvailable(context)) {
                AppServices.getInstance().getPingClient().onGpsStateChanged(false);
                return;
            }

            // Not null here, because isLocationAvailable returns false for a null manager.
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            Location lastKnown = null;
            // Picks the newest last-known fix across the enabled providers by fix time. Example: a
            // GPS fix at time 1000 and a network fix at 1500 give the network fix; a provider with
            // no cached fix is skipped.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!manager.isProviderEnabled(provider))
                    continue;

                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime()))
                    lastKnown = location;
            }

            // The cached fix is delivered first, so waiting listeners and queued answers are
            // served at once, possibly with an old position, before a fresh fix arrives.
            if (lastKnown != null)
                onLocation(lastKnown);

            // At most one listener is registered at a time; a repeated call while one is pending
            // only rebroadcasts the cached fix.
            if (requesting)
                return;

            requesting = true;
            SingleFixListener listener = new SingleFixListener(manager);
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // A minimum time and distance of zero ask for updates as soon as possible. The
                // same listener is registered with both providers, and its callbacks run on the
                // main looper.
                if (manager.isProviderEnabled(provider))
                    manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
            }
        });
    }

    /**
     * Stores the answer on the ping at once; the reply goes to the server with the next location.
     */
    public void setPingState(String pingId, Constants.PingState state) {
        handler.post(() -> {
            // The state and the displayed flags on the ping and on each of its pinged users are
            // written in one transaction, so the local change stands even before any reply is
            // sent. An unknown id changes nothing.
            RealmManager.getDb().executeTransaction(realm -> {
                Ping ping = realm.where(Ping.class).equalTo("id", pingId).findFirst();
                if (ping != null) {
                    ping.setState(state.getValue());
                    ping.setDisplayed(true);
                    for (PingedUsers user : ping.getPingedUsers()) {
                        user.setDisplayed(true);
                    }
                }
            });

            // Read after the commit and handed on as an unmanaged copy from copyFromRealm, so the
            // ping service holds plain objects rather than live Realm rows.
            Ping updated = RealmManager.getDb().where(Ping.class).equalTo("id", pingId).findFirst();
            if (updated != null)
                AppServices.getInstance().getPingService().onPingUpdated(RealmManager.getDb().copyFromRealm(updated));

            // Queued even when no ping row was found.
            pendingStates.put(pingId, state);

            // A stored fix, however old, sends the answer at once; only when there is no stored
            // fix does the answer wait for requestLocation.
            Location location = AppPreferences.getInstance().getLocation();
            if (location != null)
                sendPendingReplies(location);
            else
                requestLocation();
        });
    }

    /**
     * Stores a ping that arrived over XMPP in its sender's list, with our distance from the pinger
     * when our location is known. A ping answered by autopong is stored as such. Runs on the
     * caller's thread with the caller's Realm, outside a transaction.
     */
    public void onPingReceived(PingExtension extension, Map<String, String> sender, Realm realm) {
        // An id that is already stored means a repeated delivery, which is ignored.
        if (realm.where(Ping.class).equalTo("id", extension.getId()).findFirst() != null)
            return;

        Ping ping = new Ping();
        ping.setId(extension.getId());
        ping.setDate(new Date());
        ping.setType(Constants.PingType.In.getValue());
        ping.setId_user(JidHelper.INSTANCE.parseUsername(sender.get("sender"), false));
        ping.setUsername(sender.get("name"));
        ping.setPhoneNumbers(sender.get("phone"));
        ping.setPicUrl(sender.get("pic_url"));
        ping.setMessage(extension.getMessage());
        ping.setLatitude(extension.getLatitude());
        ping.setLongitude(extension.getLongitude());
        ping.setState(extension.isAutopong() ? Constants.PingState.Autopong.getValue() : Constants.PingState.Wait.getValue());
        // The range arrives as decimal text and is truncated, so "150.7" becomes 150. Text that is
        // not a number throws NumberFormatException before anything is stored.
        if (extension.getRange() != null)
            ping.setRange((int) Double.parseDouble(extension.getRange()));

        // The distance check runs only when the pinger sent both coordinates.
        if (ping.getLatitude() != null && ping.getLongitude() != null)
            PingHelper.checkPingRange(ping, AppPreferences.getInstance().getLocation());

        // storeIncomingPing runs between begin and commit, so other readers see the new ping only
        // once it is fully stored.
        realm.beginTransaction();
        PingHelper.storeIncomingPing(ping, realm);
        realm.commitTransaction();
    }

    /**
     * Records a contact's answer to one of our pings, with the position the contact sent.
     */
    public void onPingReplyReceived(PingReplyExtension reply, Map<String, String> sender, Realm realm) {
        // The answering contact is matched by the user part of the sender's JID.
        String uuid = JidHelper.INSTANCE.parseUsername(sender.get("sender"), false);

        realm.beginTransaction();
        // Finds the pinged user through its link to the ping, matching both the ping id and the
        // contact. An answer from someone who was not pinged finds nothing, and the transaction
        // commits with no change.
        PingedUsers user = realm.where(PingedUsers.class)
                .equalTo("ping.id", reply.getId())
                .equalTo("id_user", uuid)
                .findFirst();
        if (user != null) {
            // A missing state keeps the previous one, while position and message are overwritten
            // even with null.
            if (reply.getState() != null)
                user.setState(Integer.parseInt(reply.getState()));
            user.setLatitude(reply.getLatitude());
            user.setLongitude(reply.getLongitude());
            user.setMessage(reply.getMessage());
            // Marks the answer as not yet seen by the user.
            user.setDisplayed(false);
        }
        realm.commitTransaction();

        // Read after the commit, so the published copy includes the new answer.
        Ping ping = realm.where(Ping.class).equalTo("id", reply.getId()).findFirst();
        if (ping != null)
            AppServices.getInstance().getPingService().onPingUpdated(realm.copyFromRealm(ping));
    }

    private void onLocation(Location location) {
        AppPreferences.getInstance().setLocation(location);
        AppServices.getInstance().getPingClient().onLocationChanged(location);
        sendPendingReplies(location);
    }

    private void sendPendingReplies(Location location) {
        // The queue is copied and cleared before sending, so each queued answer is sent once;
        // answers queued later wait for the next location.
        List<Map.Entry<String, Constants.PingState>> replies = new ArrayList<>(pendingStates.entrySet());
        pendingStates.clear();

        for (Map.Entry<String, Constants.PingState> reply : replies) {
            // Every reply in this batch carries the same location and its own callback naming its
            // ping.
            PingHelper.sendPingReply(reply.getKey(), reply.getValue().getValue(), location, new ReplyCallback(reply.getKey()));
        }
    }

    private class ReplyCallback extends RestErrorListener<JSONObject> {

        private final String pingId;

        ReplyCallback(String pingId) {
            this.pingId = pingId;
        }

        @Override
        public void onResponse(JSONObject response) {
            // Only success is handled here, with a debug log.
            Log.d("App Ping", "Reply sent for ping " + pingId);
        }
    }

    /**
     * Takes the first fix from any provider, then stops listening.
     */
    private class SingleFixListener implements LocationListener {

        private final LocationManager manager;

        SingleFixListener(LocationManager manager) {
            this.manager = manager;
        }

        @Override
        public void onLocationChanged(Location location) {
            // removeUpdates(this) drops the registration with both providers, so the first fix
            // from either ends the request. requesting is cleared before onLocation so that a
            // later call can start a new request.
            manager.removeUpdates(this);
            requesting = false;
            onLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Called for either registered provider, network as well as GPS, and only while this
            // listener is registered.
            AppServices.getInstance().getPingClient().onGpsStateChanged(true);
        }

        @Override
        public void onProviderDisabled(String provider) {
            AppServices.getInstance().getPingClient().onGpsStateChanged(false);
        }
    }
}

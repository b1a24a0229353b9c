/*
 * Static helpers for the ping feature: they format a distance for display, write outgoing and
 * incoming pings into a Realm database, check whether the device is inside a ping's range, and
 * send ping replies and ping locations through NetworkManager. The Realm methods build a graph of
 * Ping, PingedUsers and PingLists objects. Each PingLists is keyed by a user's uuid and collects
 * that user's pings, so every stored ping is appended to the list of its peer. Methods that write
 * to Realm need the caller to have opened a write transaction, as Realm requires for copyToRealm,
 * createObject and deletes.
 */
package com.lanlaria.ping;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.lanlaria.R;
import com.lanlaria.base.common.Constants;
import com.lanlaria.callback.RestErrorListener;
import com.lanlaria.service.AppServices;
import com.lanlaria.model.Contacts;
import com.lanlaria.model.Ping;
import com.lanlaria.model.PingLists;
import com.lanlaria.model.PingedUsers;
import com.lanlaria.network.NetworkManager;

import io.reactivex.Observable;
import io.realm.Realm;

import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class PingHelper {

    /**
     * Picks metric or imperial units from the country of a locale; the two constants carry no data
     * and are compared by identity.
     */
    private static class DistanceUnit {
        static DistanceUnit METRIC = new DistanceUnit();
        static DistanceUnit IMPERIAL = new DistanceUnit();

        public static DistanceUnit current() {
            return DistanceUnit.forLocale(Locale.getDefault());
        }

        /**
         * Only the country codes US, LR and MM map to IMPERIAL; any other code, and a locale with
         * no country, gives METRIC.
         */
        static DistanceUnit forLocale(Locale l) {
            String code = l.getCountry();
            if ("US".equals(code)) {
                return IMPERIAL;
            } else if ("LR".equals(code)) {
                return IMPERIAL;
            } else if ("MM".equals(code)) {
                return IMPERIAL;
            }
            return METRIC;
        }
    }

    /**
     * Returns a whole-number distance followed by a unit suffix from string resources. Metric uses
     * metres below 1000 and kilometres otherwise; imperial uses feet below the feet limit and
     * miles otherwise. Example: 2400 m in a metric locale gives 2400 / 1000 = 2.4, formatted as
     * "2" plus the km string.
     */
    public static String formatDistance(float distanceMeters, Context context) {
        // The formatter follows the default locale for grouping and decimal symbols, and with zero
        // fraction digits every value is rounded to a whole number.
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMinimumFractionDigits(0);
        formatter.setMaximumFractionDigits(0);

        Double feetRatio = 3.2808399;
        Double kmRatio = 1000.0;
        // below this many feet the distance is shown in feet, above it in miles
        Double feetLimit = 3281.0;
        Double mileRatio = 5280.0;

        // The unit comes from the default locale on each call, not from the passed context.
        if (DistanceUnit.current() == DistanceUnit.METRIC) {
            if (distanceMeters < kmRatio) {
                return formatter.format(distanceMeters) + context.getString(R.string.metri);
            } else {
                return formatter.format(distanceMeters / 1000.0F) + context.getString(R.string.km);
            }
        } else {
            // Example: 500 m × 3.2808399 ≈ 1640.4 ft, which is under the limit, so feet are shown;
            // 2000 m ≈ 6561.7 ft, which is over it, so 6561.7 / 5280 ≈ 1.24 is shown as "1" mile.
            Double distanceFeet = distanceMeters * feetRatio;
            if (distanceFeet < feetLimit) {
                return formatter.format(distanceFeet) + context.getString(R.string.feet);
            } else {
                return formatter.format(distanceFeet / mileRatio) + context.getString(R.string.miles);
            }
        }
    }

    /**
     * Stores an outgoing ping in Realm and attaches one PingedUsers record per known recipient,
     * returning the managed copy, or null for an empty contact list. Contacts not found by id are
     * skipped, so the returned ping can have fewer recipients than the list, even none.
     */
    static Ping createPingForContacts(Ping ping, List<Contacts> contacts, Realm realm) {
        if (contacts.size() > 0) {
            // copyToRealm returns the managed object, and every link below uses ping2, so the
            // stored ping, not the caller's unmanaged one, gets the recipients.
            Ping ping2 = realm.copyToRealm(ping);

            for (Contacts c : contacts) {
                Contacts author = Contacts.getById(c.getIdString(), realm);
                if (author != null) {
                    // Each recipient record gets a random UUID as its primary key, starts in the
                    // Wait state and is not yet displayed.
                    PingedUsers pingU = realm.createObject(PingedUsers.class, UUID.randomUUID().toString());
                    pingU.setId_user(author.getUuid());
                    pingU.setUser(author);
                    pingU.setCreatedAt(new Date());
                    pingU.setPhoneNumbers(author.getPhoneNumbers());
                    pingU.setUsername(author.getUsername());
                    pingU.setState(Constants.PingState.Wait.getValue());
                    pingU.setPing(ping2);
                    pingU.setDisplayed(false);
                    ping2.getPingedUsers().add(pingU);

                    // gestione pinglist
                    PingLists l = realm.where(PingLists.class).equalTo("id_user", author.getUuid()).findFirst();

                    // The list is keyed by the recipient's uuid and is created once per user; its
                    // type comes from the ping that creates it and is not changed later.
                    if (l == null) {    // prima volta
                        l = realm.createObject(PingLists.class, author.getUuid());
                        l.setCreatedAt(new Date());
                        l.setUsername(author.getUsername());
                        l.setPhoneNumbers(author.getPhoneNumbers());
                        l.setPicUrl(author.getImageUrl());
                        l.setUser(author);
                        l.setType(ping.getType());
                    }

                    l.setUpdatedAt(new Date());
                    // Before the new ping is added, every earlier ping in the list that is still
                    // waiting and of type In is marked Expired, and all their recipient records
                    // are marked displayed, so only the new ping stays open.
                    for (Ping p : l.getPings()) {
                        if (p.getState() == Constants.PingState.Wait.getValue() && p.getType() == Constants.PingType.In.getValue()) {
                            p.setState(Constants.PingState.Expired.getValue());
                        }

                        // fromIterable with no scheduler runs synchronously on the calling thread,
                        // so these updates happen inside the caller's transaction.
                        Observable.fromIterable(p.getPingedUsers())
                                .filter(e -> !e.getDisplayed())
                                .forEach(e -> e.setDisplayed(true));
                    }

                    l.getPings().add(ping2);
                }
            }
            return ping2;
        }
        return null;
    }

    /**
     * Sends the user's answer to a ping as string form parameters: the ping id, the chosen value
     * and the current coordinates. The location must not be null, and the callback receives the
     * JSON response.
     */
    static void sendPingReply(String strPingId, int choiche, Location location, RestErrorListener<JSONObject> callback) {
        // Richiesta Rest per l'invio della posizione
        Map<String, String> params = new HashMap<>();
        params.put("ping_id", strPingId);
        params.put("choice", String.valueOf(choiche));
        params.put("latitude", String.valueOf(location.getLatitude()));
        params.put("longitude", String.valueOf(location.getLongitude()));

        NetworkManager.getInstance().request(
                "https://api.service.example/public/api/pingreply",
                1,
                params,
                true,
                callback);
    }

    /**
     * Removes every stored recipient record, ping and ping list, and needs an open write
     * transaction.
     */
    public static void deleteAllPings(Realm realm) {
        realm.where(PingedUsers.class).findAll().deleteAllFromRealm();
        realm.where(Ping.class).findAll().deleteAllFromRealm();
        realm.where(PingLists.class).findAll().deleteAllFromRealm();
    }

    /**
     * Stores the device's coordinates and the distance on the ping, then returns whether the
     * device lies within the ping's range in metres. A null location returns false and leaves the
     * ping unchanged.
     */
    static boolean checkPingRange(Ping ping, Location location) {
        if (location == null) return false;

        ping.setMyLatitude(String.valueOf(location.getLatitude()));
        ping.setMyLongitude(String.valueOf(location.getLongitude()));

        // The ping's coordinates are stored as strings, and Double.valueOf throws
        // NumberFormatException if they are not numeric.
        Location locationPing = new Location("");
        locationPing.setLatitude(Double.valueOf(ping.getLatitude()));
        locationPing.setLongitude(Double.valueOf(ping.getLongitude()));

        // in metri
        Float distance = location.distanceTo(locationPing);

        ping.setDistanza(String.valueOf(distance));
        // The comparison is inclusive: with a range of 500, a distance of 500.0 gives true and
        // 500.4 gives false.
        return distance <= ping.getRange();
    }

    /**
     * Saves a ping received from another user. It finds or creates that sender's PingLists by id,
     * marks all earlier pings in it and their recipients displayed, appends a managed copy of the
     * new ping, and then tells the ping service. The sender's Contacts record is looked up by uuid
     * and is null when the sender is not a contact; it is still set on the list and on the ping.
     */
    static void storeIncomingPing(Ping ping, Realm realm) {
        PingLists l = realm.where(PingLists.class).equalTo("id_user", ping.getId_user()).findFirst();

        Contacts user = realm.where(Contacts.class).equalTo("uuid",ping.getId_user()).findFirst();

        // An existing list takes the sender details from the new ping, so the name, phone numbers
        // and picture follow the latest ping.
        if (l != null) {
            l.setUser(user);
            l.setUsername(ping.getUsername());
            l.setPhoneNumbers(ping.getPhoneNumbers());
            l.setPicUrl(ping.getPicUrl());
            l.setUpdatedAt(new Date());

        } else {
            l = realm.createObject(PingLists.class, ping.getId_user());
            l.setUser(user);
            l.setUsername(ping.getUsername());
            l.setPhoneNumbers(ping.getPhoneNumbers());
            l.setPicUrl(ping.getPicUrl());
            Date now = new Date();
            l.setCreatedAt(now);
            l.setUpdatedAt(now);
            l.setType(Constants.PingType.In.ordinal());
        }

        // This runs before the new ping is appended, so only older pings and their recipients are
        // marked displayed.
        for (Ping px : l.getPings()) {

            if (!px.getDisplayed()) {
                px.setDisplayed(true);
            }

            for (PingedUsers pxx : px.getPingedUsers()) {
                if (!pxx.getDisplayed()) {
                    pxx.setDisplayed(true);
                }
            }
        }

        // copyToRealm returns a managed copy, and the links below are made on that copy in both
        // directions: from the list to the ping and back.
        Ping pingCopy = realm.copyToRealm(ping);

        pingCopy.setUser(user);
        l.getPings().add(pingCopy);
        pingCopy.setPingList(l);
        // copyFromRealm gives the service a detached copy, which stays readable after the
        // transaction ends or the Realm is closed.
        AppServices.getInstance().getPingService().onPingReceived(realm.copyFromRealm(pingCopy));
    }

    /**
     * Sends a new outgoing ping's range, duration, recipients and current coordinates. The
     * recipients go as one comma-joined string of ids, so ids 7 and 9 become "7,9".
     */
    static void sendPingLocation(Ping ping, List<Contacts> contacts, Location location, RestErrorListener<JSONObject> callback) {
        // Richiesta Rest per l'invio della posizione
        Map<String, String> params = new HashMap<>();
        params.put("range", String.valueOf(ping.getRange()));
        params.put("duration", String.valueOf(ping.getDuration()));
        // toList and subscribe run synchronously here, so "contacts" is in params before the
        // request is made; an empty contact list still adds the key, with no ids.
        Observable.fromIterable(contacts)
                .map(Contacts::getIdString).toList()
                .map(e -> TextUtils.join(",", e))
                .subscribe(e -> params.put("contacts", e));
        params.put("latitude", String.valueOf(location.getLatitude()));
        params.put("longitude", String.valueOf(location.getLongitude()));

        NetworkManager.getInstance().request(
                "https://api.service.example/public/api/ping/location",
                1,
                params,
                true,
                callback);
    }

}

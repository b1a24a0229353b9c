/*
 * Stores user settings as key/value UserConfig rows in Realm and can sync a change with the server
 * first. getConfigs writes the built-in defaults when the table is empty, then returns the
 * requested keys. saveConfig writes locally; setConfig with remote save POSTs the pair and stores
 * it only after the server reports success. setAutopong and unsetAutopong send requests whose
 * replies go through AutopongCallback, which hides the network progress indicator and reports a
 * boolean.
 */
package com.lanlaria.helper;

import android.content.Context;
import android.location.Location;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.common.Constants.ConfigUserBoolean;
import com.lanlaria.base.common.Constants.ConfigUserFilter;
import com.lanlaria.base.common.Constants.ConfigUserKey;
import com.lanlaria.base.common.Constants.ConfigUserPingLocalizationType;
import com.lanlaria.callback.RestErrorListener;
import com.lanlaria.model.UserConfig;
import com.lanlaria.network.NetworkManager;
import com.lanlaria.ping.LocationHelper;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserConfigHelper {

    /**
     * Seed values written by populateDefaults. Keys not listed here, such as the calendar
     * settings, have no value until something saves them.
     */
    private static Map<ConfigUserKey, String> defaultConfig = new HashMap<>();

    /**
     * Receives true only when the server answered with success set to true. False covers both a
     * failed request and an unreadable reply.
     */
    public interface ResultCallback2 {
        void onResult(Boolean succeeded);
    }

    static {
        defaultConfig.put(ConfigUserKey.Chat_Save_Media, ConfigUserBoolean.False.toString());
        defaultConfig.put(ConfigUserKey.Notification_Ping, ConfigUserBoolean.True.toString());
        defaultConfig.put(ConfigUserKey.Notification_Event, ConfigUserBoolean.True.toString());
        defaultConfig.put(ConfigUserKey.Notification_Message, ConfigUserBoolean.True.toString());
        defaultConfig.put(ConfigUserKey.Ping_Range, "5000");
        defaultConfig.put(ConfigUserKey.Ping_Duration, "5");
        defaultConfig.put(ConfigUserKey.Ping_Localization_type, ConfigUserPingLocalizationType.always.toString());
        defaultConfig.put(ConfigUserKey.Ping_Autopong, ConfigUserBoolean.False.toString());
        defaultConfig.put(ConfigUserKey.Ping_Autopong_Users, "");
        defaultConfig.put(ConfigUserKey.Ping_Time, "5");
        defaultConfig.put(ConfigUserKey.Event_Allowed_From, ConfigUserFilter.All.toString());
        defaultConfig.put(ConfigUserKey.Contacts_From_Fb, ConfigUserBoolean.False.toString());
        defaultConfig.put(ConfigUserKey.Event_Allowed_Lists, "");
    }

    /**
     * Upserts by primary key: an existing row is updated, otherwise a new one is created with this
     * key. If the caller already holds a transaction, the write joins it and the caller commits.
     * Otherwise this method opens and commits its own transaction.
     */
    private static void storeConfig(String key, String value, Realm realm) {
        final UserConfig userConfig = realm.where(UserConfig.class)
                .equalTo("key", key)
                .findFirst();

        boolean mustCommitTransaction = !realm.isInTransaction();
        if (mustCommitTransaction)
            realm.beginTransaction();

        UserConfig config = userConfig;
        if (config == null) {
            config = realm.createObject(UserConfig.class, key);
        }

        config.setValue(value);
        if (mustCommitTransaction)
            realm.commitTransaction();

    }

    public static UserConfig findConfig(String key, Realm realm) {
        return realm.where(UserConfig.class)
                .equalTo("key", key)
                .findFirst();
    }

    /**
     * Keys are matched with chained ORs; for three keys the query is key == k0 OR key == k1 OR key
     * == k2. A null list returns every stored setting. Keys with no row are absent from the map,
     * so callers must handle null lookups.
     */
    public static Map<String, String> getConfigs(List<ConfigUserKey> configUserKeys, Realm realm) {
        Map<String, String> configs = new HashMap<>();
        RealmQuery<UserConfig> query = realm.where(UserConfig.class);
        final RealmResults<UserConfig> allConfig = query.findAll();
        // Seeding happens only when no row exists at all. A table that already holds some settings
        // is not topped up with the missing defaults.
        if (allConfig.size() <= 0) {
            // no configuration stored yet: fill in the defaults
            populateDefaults(realm);

        }
        if (configUserKeys != null) {
            if (configUserKeys.size() > 1) {
                query = query.equalTo("key", configUserKeys.get(0).toString());
                for (ConfigUserKey configUserKey : configUserKeys.subList(1, configUserKeys.size())) {
                    query = query.or().equalTo("key", configUserKey.toString());
                }
            } else {
                query = query.equalTo("key", configUserKeys.get(0).toString());
            }
        }
        final RealmResults<UserConfig> realmResults = query.findAll();
        if (realmResults.size() > 0) {
            for (UserConfig config : realmResults) {
                configs.put(config.getKey(), config.getValue());
            }
        }
        return configs;
    }

    /**
     * Each default goes through saveConfig, so each one is written in its own transaction unless
     * the caller already has one open.
     */
    public static void populateDefaults(Realm realm) {
        for (Map.Entry<ConfigUserKey, String> entry : defaultConfig.entrySet()) {
            saveConfig(entry.getKey(), entry.getValue(), realm);
        }
    }

    public static void saveConfig(ConfigUserKey key, String value, Realm realm) {
        setConfig(key, value, false, null, realm);
    }

    /**
     * Without remote save, the value is written at once and the callback is not called. With
     * remote save, the local write happens in the response handler and only when success is true.
     * A failed or unreadable reply leaves the stored value unchanged and reports false.
     */
    public static void setConfig(final ConfigUserKey key, final String value, Boolean shouldSaveRemote, final ResultCallback2 callback, final Realm realm) {
        if (!shouldSaveRemote) {
            storeConfig(key.toString(), value, realm);
        } else {

            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("key", key.toString());
            parameters.put("value", value);
            NetworkManager.getInstance().request("https://api.social.example/public/api/user/config", Request.Method.POST, parameters, true, new RestErrorListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        boolean isSuccessfull = response.getBoolean("success");
                        if (isSuccessfull) {
                            storeConfig(key.toString(), value, realm);
                        }
                        if (callback!=null) {
                            callback.onResult(isSuccessfull);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback!=null) {
                            callback.onResult(false);
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    if (callback!=null) {
                        callback.onResult(false);
                    }
                }
            });


        }
    }

    /**
     * Shared by set and unset autopong, so both hide the progress indicator on every outcome
     * before reporting the result.
     */
    private static class AutopongCallback extends RestErrorListener<JSONObject> {

        private ResultCallback2 callback;

        AutopongCallback(ResultCallback2 callback) {
            this.callback = callback;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            NetworkManager.getInstance().hideProgress();
            if (callback!=null) {
                callback.onResult(false);
            }
        }

        @Override
        public void onResponse(JSONObject response) {
            NetworkManager.getInstance().hideProgress();
            try {
                boolean isSuccessfull = response.getBoolean("success");
                if (callback != null) {
                    callback.onResult(isSuccessfull);
                }
            } catch (JSONException e) {
                if (callback!=null) {
                    callback.onResult(false);
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * The start date is sent as UTC yyyy-MM-dd HH:mm:ss, or as an empty string when null. The
     * given location fills latitude and longitude. Parameters built from the stored preference
     * location are merged last, so any key they share with earlier entries takes the stored value.
     */
    public static void setAutopong(String message, String destinationType, Date fromDate, String users, Location location, final ResultCallback2 callback, Context context) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("message", message);
        parameters.put("destination_type", destinationType);
        String strDate = DateHelper.formatUtcDateTime(fromDate);
        parameters.put("date", strDate);
        parameters.put("users", users);

        parameters.put("latitude", String.valueOf(location.getLatitude()));
        parameters.put("longitude", String.valueOf(location.getLongitude()));

        Location location1 = AppPreferences.getInstance().getLocation();
        Map<String, String> locationParams = LocationHelper.buildLocationParams(location1);
        parameters.putAll(locationParams);

        NetworkManager.getInstance().request("https://api.social.example/public/api/user/setautopong", Request.Method.POST, parameters, true, new AutopongCallback(callback), context);
    }

    /**
     * Sends no parameters; the only result is the outcome passed to the callback.
     */
    public static void unsetAutopong(final ResultCallback2 callback, Context context) {
        HashMap<String, String> parameters = new HashMap<>();
        NetworkManager.getInstance().request("https://api.social.example/public/api/user/unsetautopong", Request.Method.POST, parameters, true, new AutopongCallback(callback), context);
    }
}

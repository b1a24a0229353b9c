/*
 * Process-wide settings store. getInstance returns a single lazily created object, and init must
 * be called first because every getter and setter uses the SharedPreferences it loads. Each getter
 * reads its key once into a field, where null means not yet loaded, and later calls return that
 * field. Setters update the field and write through one shared editor. Tokens and the XMPP
 * password go through a separate secure store, and failures there are logged to Crashlytics rather
 * than thrown. Location, public events and extras live only in memory.
 */
package com.lanlaria.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.lanlaria.base.model.GroupChat;
import com.secureandroid.CryptoIOHelper;
import com.secureandroid.d;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppPreferences {
    /**
     * The same list is returned on every call, so changes made by any caller are seen by all.
     */
    private final List<GroupChat> publicEvents = new ArrayList<>();
    private SharedPreferences prefs;
    private Context context;
    /**
     * Stays null when its construction throws in init. The secure getters and setters then catch
     * the resulting exception, log it and carry on.
     */
    private d secureStore;
    /**
     * For boxed caches, null means not loaded, so a value is read from prefs at most once unless
     * the read itself yields null.
     */
    private Boolean loggedIn = null;
    private Integer compRegStep = null;
    private String userId = null;
    private String userUuid = null;
    private String xmppJid = null;
    private String username = null;
    private String countryCode = null;
    private String fullPhoneNumber = null;
    private String profilePicture = null;
    private String apiToken = null;
    private String apiRefreshToken = null;
    private String xmppPassword = null;
    private String arnEndpoint = null;
    private String pushToken = null;
    private String userStatus = null;
    private Location lastLocation = null;
    /**
     * Created on the first write and reused for every later change.
     */
    private SharedPreferences.Editor editor = null;
    private boolean initialized = false;
    private boolean pendingCommit = false;
    private Boolean tourPing = null;
    private Boolean tourEvent = null;
    private Boolean firstPing = null;
    private Integer backupFrequency = null;
    private Boolean backupWifi = null;
    private Boolean firstCodeRequest = null;
    private Integer appVersion = null;

    /**
     * Free-form values kept only in memory; nothing here is saved to prefs.
     */
    private Map<String, String> extras = new HashMap<>();

    private AppPreferences() {
    }

    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    /**
     * Only the first call does anything, and later calls, even with another context, return this
     * unchanged. The lock keeps two threads from both running the setup.
     */
    public AppPreferences init(Context ctx) {
        synchronized (this) {
            if (!initialized) {
                context = ctx.getApplicationContext();
                prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                try {
                    secureStore = new d(ctx);
                } catch (CryptoIOHelper.NoAlgorithmAvailableException | InvalidKeySpecException | NoSuchAlgorithmException e) {
                    // init still completes, so the object works with secureStore left null.
                    Crashlytics.log("Cannot load SecureSharedPreferences");
                    Crashlytics.logException(e);
                }
                initialized = true;
            }
            return this;
        }
    }

    /**
     * The application context handed to init; null before it.
     */
    public Context getContext() {
        return context;
    }

    public List<GroupChat> getPublicEvents() {
        return publicEvents;
    }

    public boolean isLoggedIn() {
        if (loggedIn == null) {
            loggedIn = prefs.getBoolean("logged_in", false);
        }
        // All three must hold: the stored flag, a uuid and a password. If the secure store failed
        // to load, the password is null and this returns false.
        return loggedIn && getUserUuid() != null && getXmppPassword() != null;
    }

    public AppPreferences setLoggedIn(boolean value) {
        loggedIn = value;
        // Every setter passes true, so pendingCommit is set and the check below always applies the
        // change at once, even after startEdit.
        beginEdit(true);
        editor.putBoolean("logged_in", value);
        if (pendingCommit) {
            commit();
        }
        return this;
    }

    public String getPushToken() {
        if (pushToken == null) {
            pushToken = prefs.getString("pushtoken", "");
        }
        return pushToken;
    }

    public AppPreferences setPushToken(String v) {
        pushToken = v;
        beginEdit(true);
        editor.putString("pushtoken", v);
        if (pendingCommit) {
            commit();
        }
        return this;
    }

    public int getCompRegStep() {
        if (compRegStep == null) {
            compRegStep = prefs.getInt("comp_reg_step", 0);
        }
        return compRegStep;
    }

    public AppPreferences setCompRegStep(int value) {
        compRegStep = value;
        beginEdit(true);
        editor.putInt("comp_reg_step", compRegStep);
        if (pendingCommit) {
            commit();
        }
        return this;
    }

    public String getUserId() {
        if (userId == null) {
            // Defaults to null, unlike the string getters that default to empty, so prefs are
            // re-read on each call until a value is stored.
            userId = prefs.getString("user_id", null);
        }
        return userId;
    }

    public AppPreferences setUserId(String value) {
        userId = value;
        beginEdit(true);
        editor.putString("user_id", value);
        if (pendingCommit) {
            commit();
        }
        return this;
    }

    public Boolean getFirstCodeRequest() {
        if (firstCodeRequest == null) {
            // Defaults to true when the key has never been written.
            firstCodeRequest = prefs.getBoolean("first_code_req", true);
        }
        return firstCodeRequest;
    }

    public AppPreferences setFirstCodeRequest(Boolean value) {
        firstCodeRequest = value;
        beginEdit(true);
        editor.putBoolean("first_code_req", firstCodeRequest);
        if (pendingCommit) {
            commit();
        }
        return this;
    }

    public Integer getBackupFrequency() {
        if (backupFrequency == null) {
            backupFrequency = prefs.getInt("backup_freq", 0);
        }
        return backupFrequency;
    }

    public AppPreferences setBackupFrequency(Integer value) {
        backupFrequency = value;
        beginEdit(true);
        // value must not be null. putInt takes an int, so unboxing null throws
        // NullPointerException after the cache field has already been set.
        editor.putInt("backup_freq", value);
        if (pendingCommit) {
            commit();
        }
        return this;
    }

    public Boolean getBackupWifi() {
        if (backupWifi == null) {
            // Defaults to true when the key has never been written.
            backupWifi = prefs.getBoolean("backup_wifi", true);
        }
        return backupWifi;
    }

    public AppPreferences setBackupWifi(Boolean value) {
        backupWifi = value;
        beginEdit(true);
        editor.putBoolean("backup_wifi", value);
        if (pendingCommit) {
            commit();
        }
        return this;
    }

    public boolean isFirstPing() {
        if (firstPing == null) {
            // The key is spelled firs_ping in both the getter and the setter, so changing one
            // without the other loses the stored value.
            firstPing = prefs.getBoolean("firs_ping", false);
        }
        return firstPing;
    }

    public AppPreferences setFirstPing(boolean value) {
        firstPing = value;
        beginEdit(true);
        editor.putBoolean("firs_ping", value);
        if (pendingCommit) {
            commit();
        }
        return this;
    }

    public AppPreferences setTourPing(boolean value) {
        tourPing = value;
        beginEdit(true);
        editor.putBoolean("tour_ping", value);
        if (pendingCommit) {
            commit();
        }
        return this;
    }

    public boolean isTourEvent() {
        if (tourEvent == null) {
            tourEvent = prefs.getBoolean("tour_event", false);
        }
        return tourEvent;
    }

    public AppPreferences setTourEvent(boolean value) {
        tourEvent = value;
        beginEdit(true);
        editor.putBoolean("tour_event", value);
        if (pendingCommit) {
            commit();
        }
        return this;
    }

    public String getUserStatus() {
        if (userStatus == null) {
            userStatus = prefs.getString("user_status", "");
        }
        return userStatus;
    }

    public AppPreferences setUserStatus(String value) {
        userStatus = value;
        beginEdit(true);
        editor.putString("user_status", value);
        if (pendingCommit) {
            commit();
        }
        return this;
    }

    public String getXmppJid() {
        if (xmppJid == null) {
            // Built from the uuid and cached until setUserUuid changes it.
            xmppJid = String.format("%s@%s", getUserUuid(), "node0.chat.example");
        }
        return xmppJid;
    }

    public String getUsername() {
        if (username == null) {
            username = prefs.getString("username", "Chatter User");
        }
        return username;
    }

    public AppPreferences setUsername(String value) {
        username = value;
        beginEdit(true);
        editor.putString("username", value);
        if (pendingCommit) {
            commit();
        }
        return this;
    }

    public String getProfilePicture() {
        if (profilePicture == null) {
            profilePicture = prefs.getString("profile_picture", "");
        }
        return profilePicture;
    }

    public AppPreferences setProfilePicture(String value) {
        profilePicture = value;
        beginEdit(true);
        editor.putString("profile_picture", value);
        // Applies on every call without checking pendingCommit, which gives the same result as the
        // other setters.
        commit();
        return this;
    }

    public String getApiToken() {
        if (apiToken == null) {
            try {
                // On any exception, including a null secureStore, the field stays null and the
                // next call tries again.
                apiToken = secureStore.a("api_token");
            } catch (Exception e) {
                Crashlytics.log("Cannot load api token!");
                Crashlytics.logException(e);
            }
        }
        return apiToken;
    }

    public AppPreferences setApiToken(String value) {
        // The cache is set before saving, so this process still returns the new value even when
        // the save fails.
        apiToken = value;
        try {
            secureStore.a("api_token", value);
        } catch (Exception e) {
            Crashlytics.log("Cannot save api token!");
            Crashlytics.logException(e);
        }
        return this;
    }

    /**
     * Clears the store and the cached token and password fields.
     */
    public AppPreferences clearSecureStore() {
        // Guards the case where init could not create the store; the cached secrets are cleared
        // either way.
        if (secureStore != null) {
            secureStore.a();
        }
        apiToken = null;
        apiRefreshToken = null;
        xmppPassword = null;
        return this;
    }

    public String getApiRefreshToken() {
        if (apiRefreshToken == null) {
            try {
                apiRefreshToken = secureStore.a("api_refresh_token");
            } catch (Exception e) {
                Crashlytics.log("Cannot load refresh token!");
                Crashlytics.logException(e);
            }
        }
        return apiRefreshToken;
    }

    public AppPreferences setApiRefreshToken(String value) {
        apiRefreshToken = value;
        try {
            secureStore.a("api_refresh_token", value);
        } catch (Exception e) {
            Crashlytics.log("Cannot save refresh token!");
            Crashlytics.logException(e);
        }
        return this;
    }

    public String getXmppPassword() {
        if (xmppPassword == null) {
            try {
                xmppPassword = secureStore.a("xmpp_password");
            } catch (Exception e) {
                Crashlytics.log("Cannot load password!");
                Crashlytics.logException(e);
            }
        }
        return xmppPassword;
    }

    public AppPreferences setXmppPassword(String value) {
        xmppPassword = value;
        try {
            secureStore.a("xmpp_password", value);
        } catch (Exception e) {
            Crashlytics.log("Cannot save password!");
            Crashlytics.logException(e);
        }
        return this;
    }

    public String getPhoneNumber() {
        return getFullPhoneNumber(true);
    }

    /**
     * The cached number is cleared, so getPhoneNumber reads the new value.
     */
    public AppPreferences setPhoneNumber(String phoneNumber) {
        fullPhoneNumber = null;
        beginEdit(true);
        editor.putString("user-phone-number", phoneNumber);
        if (pendingCommit) {
            commit();
        }
        return this;
    }

    /**
     * The number is cached without the country code; the flag is applied on every call.
     */
    public String getFullPhoneNumber(boolean includeCountryCode) {
        if (fullPhoneNumber == null)
            fullPhoneNumber = prefs.getString("user-phone-number", "");
        // Example: country code 1 and stored number 234 give 1234 with the flag and 234 without
        // it.
        return (includeCountryCode ? getCountryCode() : "") + fullPhoneNumber;
    }

    public String getUserUuid() {
        if (userUuid == null) {
            userUuid = prefs.getString("user_uuid", "");
        }
        return userUuid;
    }

    public AppPreferences setUserUuid(String userUuid) {
        this.userUuid = userUuid;
        // Resets the cached JID so getXmppJid rebuilds it from the new uuid.
        this.xmppJid = null;
        beginEdit(true);
        editor.putString("user_uuid", userUuid);
        if (pendingCommit) {
            commit();
        }
        return this;
    }

    public Integer getAppVersion() {
        if (appVersion == null) {
            appVersion = prefs.getInt("version", 0);
        }
        return appVersion;
    }

    public AppPreferences setAppVersion(Integer appVersion) {
        this.appVersion = appVersion;
        beginEdit(true);
        // appVersion must not be null, because putInt unboxes it.
        editor.putInt("version", appVersion);
        if (pendingCommit) {
            commit();
        }
        return this;
    }

    public String getArnEndpoint() {
        if (arnEndpoint == null) {
            arnEndpoint = prefs.getString("arn_endpoint", "");
        }
        return arnEndpoint;
    }

    /**
     * Returns void, so unlike the other setters it cannot be chained.
     */
    public void setArnEndpoint(String arnEndpoint) {
        this.arnEndpoint = arnEndpoint;
        beginEdit(true);
        editor.putString("arn_endpoint", arnEndpoint);
        if (pendingCommit) {
            commit();
        }
    }

    /**
     * Only clears pendingCommit. Every setter sets it again and applies at once, so changes are
     * not held back until commit.
     */
    public AppPreferences startEdit() {
        return beginEdit(false);
    }

    /**
     * Creates the editor on first use and records whether the calling setter should apply right
     * away.
     */
    private AppPreferences beginEdit(boolean commit) {
        if (editor == null) {
            editor = prefs.edit();
        }
        pendingCommit = commit;
        return this;
    }

    public AppPreferences commit() {
        if (editor != null) {
            // apply updates memory at once and writes to disk in the background, so there is no
            // result to check.
            editor.apply();
        }
        pendingCommit = false;
        return this;
    }

    public String getCountryCode() {
        if (countryCode == null) {
            countryCode = prefs.getString("user-country_code", "");
        }
        return countryCode;
    }

    public AppPreferences setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        beginEdit(true);
        editor.putString("user-country_code", countryCode);
        if (pendingCommit) {
            commit();
        }
        return this;
    }

    public Location getLocation() {
        // Held only in memory and never written to prefs, so it is null after a restart until
        // setLocation is called.
        return lastLocation;
    }

    public AppPreferences setLocation(Location loc) {
        lastLocation = loc;
        return this;
    }

    public void putExtra(String key, String value) {
        extras.put(key, value);
    }

    public String getExtra(String key) {
        return extras.get(key);
    }

    public String removeExtra(String key) {
        return extras.remove(key);
    }

    /**
     * Created by the first getInstance call and never reset, so the object lives as long as the
     * process.
     */
    private static AppPreferences instance;
}

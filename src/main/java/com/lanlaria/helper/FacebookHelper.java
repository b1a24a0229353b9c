/*
 * Wraps the Facebook SDK session for the app. A single eagerly created instance carries a flag
 * that is set once token tracking has started, and login checks combine that flag with the SDK's
 * current access token. Friend ids are fetched from the Graph API "/me/friends" edge and delivered
 * through a callback. When the token changes, the tracker records in the user config whether
 * Facebook contacts are enabled and, with contacts permission, requests a contact sync.
 */
package com.lanlaria.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.lanlaria.base.common.Constants;
import com.lanlaria.contacts.ContactSyncManager;
import com.lanlaria.database.RealmManager;
import com.lanlaria.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper {
    private static FacebookHelper instance = new FacebookHelper();
    /**
     * Set once startTokenTracking has created a tracker and never reset to false, so isLoggedIn
     * also has to check the current token.
     */
    private boolean loggedIn = false;

    public interface FriendsCallback {
        void onResult(Boolean success, List<String> friendIds);
    }

    private FacebookHelper() {}

    public static FacebookHelper getInstance() {
        return instance;
    }

    /**
     * True only when startTokenTracking has run at least once and the SDK holds a current access
     * token that is not expired.
     */
    public static boolean isLoggedIn() {
        return getInstance().loggedIn
                && AccessToken.getCurrentAccessToken() != null
                && !AccessToken.getCurrentAccessToken().isExpired();
    }

    public static String getProfileName() {
        String profileName = "";

        // Returns an empty string when not logged in or when the SDK has no current profile.
        if (isLoggedIn() && (Profile.getCurrentProfile() != null)) {
            profileName = Profile.getCurrentProfile().getName();
        }

        return profileName;
    }

    public static void loadFriendIds(FriendsCallback callback) {
        // The callback is invoked once in each case. It receives false with null when not logged
        // in, on a Graph error, or on malformed JSON; otherwise it receives true with the "id" of
        // each entry in the response's "data" array. When logged out it runs before this method
        // returns; when logged in it runs once the asynchronous request completes.
        if (isLoggedIn()) {
            GraphRequest request = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me/friends",
                    null,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            if (response.getError() == null) {
                                List<String> friendIds = new ArrayList<String>();
                                try {
                                    JSONArray dataArr = response.getJSONObject().getJSONArray("data");
                                    for (int i = 0; i < dataArr.length(); i++) {
                                        JSONObject user = dataArr.getJSONObject(i);
                                        friendIds.add(user.getString("id"));
                                    }
                                    callback.onResult(true, friendIds);
                                } catch (JSONException e) {
                                    callback.onResult(false, null);
                                }
                            } else {
                                callback.onResult(false, null);
                            }
                        }
                    }
            );
            request.executeAsync();
        } else {
            callback.onResult(false, null);
        }
    }

    // Inizia a tracciare i cambiamenti del token relativo all'utente corrente di facebook
    public void startTokenTracking(final Context context) {
        // The loggedIn guard means at most one tracker is created, however often this is called;
        // the tracker is not kept in a field.
        if (!loggedIn) {
            new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {
                    // The config write is posted to the main looper. It stores True when a new
                    // token exists and False when the token was cleared.
                    new Handler(Looper.getMainLooper())
                        .post(() -> {
                            if (newAccessToken != null)
                                UserConfigHelper.saveConfig(Constants.ConfigUserKey.Contacts_From_Fb, Constants.ConfigUserBoolean.True.toString(), RealmManager.getDb());
                            else
                                UserConfigHelper.saveConfig(Constants.ConfigUserKey.Contacts_From_Fb, Constants.ConfigUserBoolean.False.toString(), RealmManager.getDb());
                        });

                    // Contact sync is requested on the callback's own thread, and only when
                    // contacts permission is granted.
                    if (PermissionHelper.checkContacts(context)) {
                        ContactSyncManager.getInstance(context).requestSync(true);
                    }
                }
            };

            loggedIn = true;
        }
    }
}

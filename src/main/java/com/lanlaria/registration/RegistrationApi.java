/*
 * Static wrappers for the phone sign-up calls: registering a phone number, asking for a
 * verification call and submitting the verification code. Each builds string form parameters,
 * hands them to NetworkManager and turns the JSON reply into a single result for a ServiceTask
 * callback, reporting parse errors as a negative result. verifyCode also saves the returned
 * credentials in AppPreferences and reports progress through VerificationNotifier, whose listeners
 * include VerificationService.
 */
package com.lanlaria.registration;

import com.lanlaria.base.AppPreferences;
import com.lanlaria.callback.RestErrorListener;
import com.lanlaria.network.NetworkManager;
import com.lanlaria.service2.ServiceTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationApi {

    /**
     * callback may be null; every outcome other than a successful reply with all five fields
     * reports false.
     */
    public static void verifyCode(String countryCode, String phone, String code, ServiceTask.ResultCallback2<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        // The username is the country code followed directly by the phone number, so "39" and
        // "3331234567" give "393331234567".
        params.put("username", String.format("%s%s", countryCode, phone));
        params.put("verification_code", code);
        params.put("push_token", "");

        // Listeners hear of the request before it is sent, whatever its outcome.
        VerificationNotifier.getInstance().onVerificationRequested();

        NetworkManager.getInstance().request(
                "https://api.service.example/public/api/auth/verify",
                1,
                params,
                false,
                new RestErrorListener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getBoolean("success")) {

                                // All five fields are read before anything is saved, so a missing
                                // field raises JSONException and leaves the stored credentials
                                // untouched.
                                JSONObject data = response.getJSONObject("data");

                                String id = data.getString("id");
                                String uuid = data.getString("uuid");
                                String token = data.getString("api_token");
                                String refresh = data.getString("refresh_token");
                                String xmppPassword = data.getString("register_xmpp_password");

                                // The user id and uuid are committed first; the secure store is
                                // then cleared, and only after that are the new tokens and XMPP
                                // password set.
                                AppPreferences.getInstance().startEdit().setUserId(id)
                                        .setUserUuid(uuid)
                                        .commit()
                                        .clearSecureStore()
                                        .setApiToken(token)
                                        .setApiRefreshToken(refresh)
                                        .setXmppPassword(xmppPassword);


                                // Registration step 2 is saved before the callback runs, and
                                // listeners get onActivated only after the callback has returned.
                                AppPreferences.getInstance().setCompRegStep(2);
                                if (callback != null) {
                                    callback.onResult(true);
                                }

                                VerificationNotifier.getInstance().onActivated();
                            } else if (callback != null) {
                                callback.onResult(false);
                            }
                        } catch (JSONException e) {
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    }
                });
    }

    /**
     * callback must not be null; it receives the id from the reply's data object, or null when
     * data or id is missing.
     */
    public static void registerPhone(String countryCode, String phone, ServiceTask.ResultCallback2<String> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("country_code", countryCode);

        NetworkManager.getInstance().request(
                "https://api.service.example/public/api/auth/register",
                1,
                params,
                false,
                new RestErrorListener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String id = response.getJSONObject("data").getString("id");
                            callback.onResult(id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onResult(null);
                        }
                    }
                });
    }

    /**
     * callback must not be null; a null or empty id answers false at once, without a network
     * request.
     */
    public static void requestCall(String id, ServiceTask.ResultCallback2<Boolean> callback) {
        if (id == null || id.isEmpty()) {
            callback.onResult(false);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("id", id);

        NetworkManager.getInstance().request(
                "https://api.service.example/public/api/auth/requestcall",
                1,
                params,
                false,
                new RestErrorListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The result is the reply's success flag, and a reply without that
                            // flag gives false.
                            callback.onResult(response.getBoolean("success"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onResult(false);
                        }
                    }
                });
    }
}

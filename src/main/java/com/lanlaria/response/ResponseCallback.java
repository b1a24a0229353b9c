/*
 * Turns a Volley JSON reply into a boolean result. Both paths hide the NetworkManager progress
 * indicator; an error reports false after the base listener's handling, and a response reports its
 * "success" field.
 */
package com.lanlaria.response;

import com.android.volley.VolleyError;
import com.lanlaria.network.NetworkManager;
import com.lanlaria.callback.RestErrorListener;
import com.lanlaria.helper.UserConfigHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseCallback extends RestErrorListener<JSONObject> {
    private final UserConfigHelper.ResultCallback2 callback;

    public ResponseCallback(UserConfigHelper.ResultCallback2 callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        NetworkManager.getInstance().hideProgress();
        callback.onResult(false);
    }

    @Override
    public void onResponse(JSONObject responseJson) {
        NetworkManager.getInstance().hideProgress();
        boolean success = false;
        try {
            // A missing or non-boolean "success" value throws JSONException, which is caught here,
            // so the callback receives false.
            success = responseJson.getBoolean("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onResult(success);
    }
}

/*
 * Checks a JWT's exp claim against the device clock and hands tokens to the app's preferences
 * singleton.
 */
package com.lanlaria.base.util;

import android.util.Base64;

import com.lanlaria.base.AppPreferences;

import org.json.JSONObject;

public class TokenUtils {

    public static Boolean isExpired(String token) {
        Boolean ret = true;

        try {
            if (null != token) {

                String[] parts = token.split("\\.");

                // A token with fewer than three dot-separated parts throws here, and the catch
                // leaves the result true.
                String encodedHeader = parts[0];
                String encodedPayload = parts[1];
                String encodedSignature = parts[2];

                // JWT parts are URL-safe Base64; failures fall through to the expired result.
                byte[] payloadArray = Base64.decode(encodedPayload, Base64.URL_SAFE);
                String decodedPayload = new String(payloadArray, "UTF-8");

                JSONObject jPayload = new JSONObject(decodedPayload);
                // A missing or non-numeric exp claim also throws and counts as expired.
                long exp = jPayload.getLong("exp");
                long maxDelta = 5 * 60;
                long now = System.currentTimeMillis() / 1000;
                // The token counts as expired five minutes early: with exp 1000 and now 700, 1000
                // - 300 <= 700 holds, so it is expired.
                ret = exp - maxDelta <= now;
            } else {
                ret = false;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return ret;
    }

    public static void storeToken(String apiToken) {
        AppPreferences.getInstance().setApiToken(apiToken);
    }
}

/*
 * Volley listener base where subclasses handle successes and errors are only logged.
 */
package com.lanlaria.callback;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract class RestErrorListener<T> implements Response.ErrorListener, Response.Listener<T> {

    @Override
    public void onErrorResponse(VolleyError error) {
        // Body bytes are decoded with the platform default charset, and an error without a
        // response body logs nothing.
        if (error.networkResponse != null && error.networkResponse.data.length > 0) {
            Log.d("Acme Rest", new String(error.networkResponse.data));
        }
    }
}

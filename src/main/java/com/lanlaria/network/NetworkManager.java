/*
 * Sends form-encoded HTTP requests that return JSON through one Volley queue and keeps their API
 * token valid. init must run first, because it builds the disk-cached queue. A request marked as
 * needing auth is sent with the stored token. If that token is missing or expired it is renewed
 * first, and if the server answers 401 it is renewed and the request sent again once. Callers that
 * pass a context get a shared progress HUD, counted so it closes when the last such request
 * answers.
 */
package com.lanlaria.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.util.TokenUtils;
import com.lanlaria.callback.RestErrorListener;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {

    private static NetworkManager instance = null;

    private RequestQueueHolder requestQueueHolder;
    /**
     * 30 s timeout, one Volley retry and backoff 1.0, so a request gets at most two attempts of 30
     * s each.
     */
    private final RetryPolicy retryPolicy = new DefaultRetryPolicy(30*1000, 1, 1.0f);
    /**
     * Number of HUD-showing requests that have not answered yet; the HUD exists only while this is
     * above zero.
     */
    private int pendingRequests = 0;
    private KProgressHUD progressHud = null;
    private boolean initialized = false;

    private NetworkManager() {
    }

    public static NetworkManager getInstance() {
        if (instance == null)
            instance = new NetworkManager();
        return instance;
    }

    /**
     * Only the first call builds the queue, so the first context decides the cache directory. The
     * method is synchronized so two first calls cannot make two queues.
     */
    public synchronized NetworkManager init(Context context) {

        if (!initialized) {
            requestQueueHolder = new RequestQueueHolder(context);
            initialized = true;
        }
        return this;
    }

    public void request(final String url, final int method,
                        final Map<String, String> params, final boolean requiresAuth,
                        final RestErrorListener<JSONObject> listener) {

        request(url, method,
                params, requiresAuth,
                listener, null);

    }
    
    public void request(final String url, final int method,
                        final Map<String, String> params, final boolean requiresAuth,
                        final RestErrorListener<JSONObject> listener, final Context hudContext) {

        // Read once here for the expiry check; enqueueRequest reads it again, so a token stored by
        // a renewal is the one sent.
        final String existingToken = AppPreferences.getInstance().getApiToken();

        // The wrapper hides the HUD on either callback only when a HUD context was passed,
        // matching the showProgress call in enqueueRequest.
        ResponseWrapper wrapper = new ResponseWrapper(listener, hudContext != null);

        if (requiresAuth) {
            // Drops the first seven characters of the stored value before the expiry check.
            if (existingToken == null || TokenUtils.isExpired(existingToken.substring(7))) {
                // An expired or missing token is renewed first and the request is sent only from
                // the renewal callback; if renewal fails or returns no token, the listener
                // receives an error.
                boolean renewalStarted = this.renewToken(new RestErrorListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String newToken = null;
                        if (response != null) {
                            try {
                                newToken = response.getString("token");
                                if (newToken != null && !newToken.isEmpty()) {
                                    TokenUtils.storeToken(newToken);
                                    enqueueRequest(url, method, params, true, wrapper, hudContext);
                                    return;
                                }
                            } catch (final JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // When the renewal yields no token, the request is never sent and an
                        // AuthFailureError is reported instead. No HUD was shown yet, so none
                        // needs hiding.
                        listener.onErrorResponse(new AuthFailureError());
                    }

                    @Override
                    public void onErrorResponse(VolleyError renewError) {
                        super.onErrorResponse(renewError);
                        listener.onErrorResponse(renewError);
                    }
                });
                // renewToken returns false when no token or refresh token is stored, so the caller
                // is told at once.
                if (!renewalStarted)
                    listener.onErrorResponse(new AuthFailureError());
                return;
            }

            enqueueRequest(url, method, params, true, wrapper, hudContext);

        } else enqueueRequest(url, method, params, false, wrapper, hudContext);
    }

    /**
     * The HUD is shown only when a request is actually queued, so each show pairs with one wrapper
     * callback.
     */
    private void enqueueRequest(String url, int method, Map<String, String> params, boolean requiresAuth,
                                final RestErrorListener<JSONObject> listener, Context context) {

        ApiRequest request = new ApiRequest(method, url, params, listener);

        if (requiresAuth) {
            final String existingToken = AppPreferences.getInstance().getApiToken();
            // With no stored token, an auth request is not sent and neither callback runs.
            if (existingToken != null)
                request.setAuthToken(existingToken);
            else request = null;
        }

        if (request != null) {

            if(context != null) {
                showProgress(context);
            }

            request.setRetryPolicy(retryPolicy);
            requestQueueHolder.getQueue().add(request);
        }
    }

    /**
     * Request triggered to update the token.
     * On success the listener receives {"token":"new token"}.
     */
    private boolean renewToken(final RestErrorListener<JSONObject> listener) {

        // These stay empty if reading preferences throws, which makes the check below fail so no
        // renewal starts.
        String oldToken = "";
        String refreshToken = "";

        try {
            oldToken = AppPreferences.getInstance().getApiToken();
            refreshToken = AppPreferences.getInstance().getApiRefreshToken();
        } catch (final Exception e) {
            e.printStackTrace();
        }

        if (oldToken != null && !oldToken.isEmpty() &&
                refreshToken != null && !refreshToken.isEmpty()) {

            final Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            // The expiring token goes as Authorization and the refresh token in its own header.
            // With null params the POST has no body.
            headers.put("Authorization", oldToken);
            headers.put("refreshtoken", refreshToken);

            String tokenUrl = "https://api.app.example/public/api/auth/renew";
            final ApiRequest req = new ApiRequest(Request.Method.POST, tokenUrl,
                    null, listener) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return headers;
                }

                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    // The new token comes from the Authorization response header, not the body. If
                    // that header is absent, put with a null value leaves the key out, so the
                    // caller's getString throws and it reports an error instead of sending again.
                    final String token = response.headers.get("Authorization");

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("token", token);
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject != null) {
                        return Response.success(jsonObject,
                                HttpHeaderParser.parseCacheHeaders(response));
                    } else
                        return null;
                }
            };
            // A 401 on the renewal itself goes to the listener instead of starting another renewal.
            req.retried = true;

            // Returns true once queued; the outcome reaches the listener later, on Volley's
            // delivery thread.
            requestQueueHolder.getQueue().add(req);
            return true;
        }
        return false;
    }

    private class RequestQueueHolder {

        private RequestQueue queue;

        /**
         * Disk cache of 10485760 bytes (10 MiB) in the app cache directory. The queue starts its
         * worker threads at once.
         */
        RequestQueueHolder(Context context) {

            // Instantiate the cache
            DiskBasedCache cache = new DiskBasedCache(context.getCacheDir(), 10485760);

            // Set up the network to use HttpURLConnection as the HTTP client.
            BasicNetwork network = new BasicNetwork(new HurlStack());

            // Instantiate the RequestQueue with the cache and network.
            queue = new RequestQueue(cache, network);

            // Start the queue
            queue.start();
        }

        RequestQueue getQueue() {
            return this.queue;
        }

    }

    /**
     * Volley request with form parameters and a JSON-object response; its 401 handling renews the
     * token and sends the request again once.
     */
    class ApiRequest extends Request<JSONObject> {

        private Map<String, String> params;
        private RestErrorListener<JSONObject> listener;
        private String tokenHeader = null;
        /**
         * True on the copy sent after a renewal, so a second 401 on that copy is reported instead
         * of renewed again.
         */
        private boolean retried = false;
        /**
         * Set while a 401 is being answered by a token renewal, so Volley does not also deliver
         * the error.
         */
        private volatile boolean renewing = false;

        ApiRequest(int method, String url, Map<String, String> params, final RestErrorListener<JSONObject> listener) {
            // The listener is also Volley's error listener, so errors reach it through
            // deliverError and responses through deliverResponse.
            super(method, url, listener);
            this.params = params;
            this.listener = listener;
        }

        public void setAuthToken(String token) {
            this.tokenHeader = token;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // Volley form-encodes these into the body for methods that carry one; null means no
            // body.
            return params;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            final Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");

            if (tokenHeader != null)
                headers.put("Authorization", tokenHeader);

            return headers;
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {

                // Decodes with the charset from the response headers. A body that is not a JSON
                // object, for example a JSON array, fails as a ParseError.
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));

                JSONObject jsonObject = new JSONObject(jsonString);
                return Response.success(jsonObject,
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (final UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (final JSONException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            // Volley calls this on the main thread, so listeners may update the UI.
            listener.onResponse(response);
        }

        @Override
        protected VolleyError parseNetworkError(VolleyError error) {

            // On a first 401 the token is renewed and the request sent again with the new
            // header instead of reporting the error; other errors reach the listener through
            // Volley's deliverError.
            if (error.networkResponse != null &&
                    error.networkResponse.statusCode == 401 && !retried) {

                // parseNetworkError runs on a network thread before Volley posts the error, so
                // setting renewing here makes deliverError drop it. When the renewal cannot start,
                // renewing stays false and the 401 is delivered normally.
                renewing = NetworkManager.this.renewToken(new RestErrorListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String newToken = null;
                        if (response != null) {
                            try {
                                newToken = response.getString("token");
                                if (newToken != null && !newToken.isEmpty()) {
                                    TokenUtils.storeToken(newToken);
                                    // The copy reuses the method, URL and params, carries the new
                                    // token directly and is marked retried so it cannot loop.
                                    ApiRequest retry = new ApiRequest(getMethod(), getUrl(), params, listener);
                                    retry.setAuthToken(newToken);
                                    retry.retried = true;
                                    retry.setRetryPolicy(retryPolicy);
                                    requestQueueHolder.getQueue().add(retry);
                                    return;
                                }
                            } catch (final JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Both failure paths report the original 401 rather than the renewal's own
                        // result.
                        listener.onErrorResponse(error);
                    }

                    @Override
                    public void onErrorResponse(VolleyError renewError) {
                        super.onErrorResponse(renewError);
                        listener.onErrorResponse(error);
                    }
                });
            }

            return super.parseNetworkError(error);
        }

        @Override
        public void deliverError(VolleyError error) {
            if (renewing)
                return;
            super.deliverError(error);
        }
    }

    public void showProgress(Context context){

        // The HUD is created only for the first pending request. For example, two calls give a
        // count of 2 with one HUD, and it closes when hideProgress brings the count back to 0.
        if(pendingRequests == 0){
            progressHud = KProgressHUD.create(context).
                    setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).
                    setAnimationSpeed(2).
                    setDimAmount(0.5f).
                    show();
        }
        pendingRequests++;
    }

    public void hideProgress() {

        // Does nothing when no HUD is showing, and the count never goes below zero.
        if(progressHud != null){

            if(pendingRequests > 0)
                pendingRequests--;

            if(pendingRequests == 0) {
                progressHud.dismiss();
                progressHud = null;
            }
        }
    }

    /**
     * Calls the caller's listener first, then releases this request's HUD slot if it took one.
     */
    private class ResponseWrapper extends RestErrorListener<JSONObject> {

        private final boolean shouldHideProgress;
        private final RestErrorListener<JSONObject> delegate;

        ResponseWrapper(RestErrorListener<JSONObject> delegate, boolean shouldHideProgress){
            this.shouldHideProgress = shouldHideProgress;
            this.delegate = delegate;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            delegate.onErrorResponse(error);
            if(shouldHideProgress)
                NetworkManager.this.hideProgress();
        }

        @Override
        public void onResponse(JSONObject response) {
            delegate.onResponse(response);
            if(shouldHideProgress)
                NetworkManager.this.hideProgress();
        }
    }
}

/*
 * Keeps this device registered for SNS push with its current Firebase token and reports the
 * registration to the app server. init runs once: it creates the SNS client from the shared
 * Cognito credentials and queues a sync when the token differs from the last one the server
 * accepted. setToken queues a sync on each token refresh. Syncs run one at a time on a background
 * HandlerThread. Each sync creates or checks the endpoint ARN kept in AppPreferences, posts the
 * token and ARN to the server, and subscribes the endpoint to a per-language topic.
 */
package com.lanlaria.aws.sns;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.CreateTopicRequest;
import com.amazonaws.services.sns.model.CreateTopicResult;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesResult;
import com.amazonaws.services.sns.model.InvalidParameterException;
import com.amazonaws.services.sns.model.NotFoundException;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.android.volley.Request;
import com.lanlaria.aws.credentials.CognitoCredentials;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.callback.RestErrorListener;
import com.lanlaria.helper.CrashReportingHelper;
import com.lanlaria.network.NetworkManager;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SnsRegistrar {

    private static SnsRegistrar instance = null;

    private final SnsHandler handler;
    private AmazonSNSClient snsClient;

    /**
     * Current endpoint ARN, kept in step with AppPreferences by loadStoredEndpoint and
     * saveEndpointArn.
     */
    private String endpointArn = null;
    private boolean initialized = false;
    private String token = null;
    private Context context = null;

    private SnsRegistrar() {

        // Get the token that Firebase generated for this device
        token = FirebaseInstanceId.getInstance().getToken();

        // Nothing here quits this thread, so it serves every sync for the life of the process.
        final HandlerThread backgroundThread = new HandlerThread("SNSController",
                Process.THREAD_PRIORITY_BACKGROUND);

        backgroundThread.start();
        this.handler = new SnsHandler(backgroundThread.getLooper());

    }

    public static SnsRegistrar getInstance() {
        if (instance == null)
            instance = new SnsRegistrar();
        return instance;
    }

    /** Schedules a token synchronization on the background thread. */
    private void postSync() {

        // Each call queues a full sync, so rapid calls run several syncs back to back rather than
        // merging.
        final Message message = handler.obtainMessage(100);
        handler.sendMessage(message);
    }

    /**
     * Implementation method to synchronize token.
     */
    private void syncEndpoint() {

        boolean updateNeeded = false;
        boolean createNeeded = (null == loadStoredEndpoint());

        if (createNeeded) {
            createEndpoint();
            // After a fresh create the flag is cleared, so the attribute check runs against the
            // new ARN. The flag is set again only if that check reports the endpoint missing.
            createNeeded = false;
        }

        try {
            final GetEndpointAttributesRequest geaReq = new GetEndpointAttributesRequest()
                    .withEndpointArn(endpointArn);
            final GetEndpointAttributesResult geaRes = snsClient.getEndpointAttributes(geaReq);

            // An update is needed when SNS holds another token or has disabled the endpoint, for
            // example after a token refresh. A missing attribute makes get() return null, and the
            // resulting exception lands in the generic catch, which also forces an update.
            updateNeeded = !geaRes.getAttributes().get("Token").equals(token)
                    || !geaRes.getAttributes().get("Enabled").equalsIgnoreCase("true");

        } catch (final NotFoundException nfe) {
            // updateNeeded stays false here, because the exception comes before it is assigned, so
            // a recreated endpoint is not followed by an attribute update.
            createNeeded = true;
        } catch (Exception e) {
            e.printStackTrace();
            updateNeeded = true;
        }

        if (createNeeded) {
            createEndpoint();
        }

        // Rewrites the token and re-enables the endpoint. If this fails, the sync ends without
        // notifying the server or subscribing.
        if (updateNeeded) {
            final Map<String, String> attribs = new HashMap<>();
            attribs.put("Token", token);
            attribs.put("Enabled", "true");
            final SetEndpointAttributesRequest saeReq = new SetEndpointAttributesRequest()
                    .withEndpointArn(endpointArn).withAttributes(attribs);
            try {
                snsClient.setEndpointAttributes(saeReq);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        // Runs on every sync unless the endpoint update above failed.
        subscribeTopic(createTopic());
    }

    private String createTopic() {

        // Create a topic in sns (corresponding to device language)
        String topicArn = "";
        try {

            // The topic name joins a fixed prefix, an optional debug_ part and the device
            // language. For example, with reporting disabled and language it, the name is
            // all_devices_it. SNS returns the existing topic's ARN when the name already exists.
            CreateTopicRequest createTopicRequest = new CreateTopicRequest("all_devices_" +
                    (CrashReportingHelper.enabled ? "debug_" : "") + Locale.getDefault().getLanguage());
            CreateTopicResult createTopicResult = snsClient.createTopic(createTopicRequest);
            topicArn = createTopicResult.getTopicArn();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stays empty on failure, which subscribeTopic treats as no topic.
        return topicArn;
    }

    private String createEndpoint() {

        String newEndpointArn = null;
        try {
            final CreatePlatformEndpointRequest cpeReq = new CreatePlatformEndpointRequest()
                    .withPlatformApplicationArn("arn:aws:sns:us-east-1:000000000000:app/GCM/YOUR_PLATFORM_APPLICATION").withToken(token);
            final CreatePlatformEndpointResult cpeRes = snsClient
                    .createPlatformEndpoint(cpeReq);
            newEndpointArn = cpeRes.getEndpointArn();
        } catch (final InvalidParameterException ipe) {
            // SNS refuses a second endpoint for a token it already has and names the existing ARN
            // in the error message, so that ARN is extracted and reused. Any other
            // invalid-parameter error is rethrown and ends the sync.
            final String message = ipe.getErrorMessage();
            final Pattern p = Pattern
                    .compile(".*Endpoint (arn:aws:sns[^ ]+) already exists with the same token.*");
            final Matcher m = p.matcher(message);
            if (m.matches()) {
                newEndpointArn = m.group(1);
            } else {
                throw ipe;
            }
        } catch (final AmazonClientException i) {
            // Other client errors leave newEndpointArn null, and that null is still saved below in
            // place of the stored ARN.
            i.printStackTrace();
        }
        saveEndpointArn(newEndpointArn);
        return newEndpointArn;
    }

    private String loadStoredEndpoint() {

        endpointArn = AppPreferences.getInstance().init(context).getArnEndpoint();
        return endpointArn;
    }

    private void saveEndpointArn(String newEndpointArn) {

        endpointArn = newEndpointArn;
        AppPreferences.getInstance().init(context).setArnEndpoint(endpointArn);
    }

    private class TokenCallback extends RestErrorListener<JSONObject> {

        @Override
        public void onResponse(JSONObject jsonObject) {

            // The token is recorded only after the server accepts it, so if this call fails, init
            // queues a sync again on the next start.
            AppPreferences.getInstance().setPushToken(token);
        }
    }

    /** Sends the token to the server and subscribes the endpoint to the topic. */
    private void subscribeTopic(String topicArn) {

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("endpoint", endpointArn);
        // This POST is sent on every completed sync, whether or not topic creation succeeded.
        // requiresAuth is true, so NetworkManager may renew the API token first.
        NetworkManager.getInstance().init(context).request("https://api.app.example/public/api/user/updatedevice",
                Request.Method.POST, params, true, new TokenCallback());

        if(topicArn != null && !topicArn.isEmpty()) {
            try {

                SubscribeRequest subscribeRequest = new SubscribeRequest(topicArn, "application", endpointArn);
                snsClient.subscribe(subscribeRequest);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Background handler to synchronize */
    private final class SnsHandler extends Handler {

        SnsHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 100:
                    syncEndpoint();
                    break;
            }
        }
    }

    void setToken(String newToken) {

        this.token = newToken;
        postSync();
    }

    public SnsRegistrar init(Context context){

        // The first call switches to the application context, builds the SNS client and re-reads
        // the token. Later calls return this unchanged. The lock keeps two simultaneous first
        // calls from both initializing.
        synchronized (this){
            if (!initialized){
                this.context = context.getApplicationContext();
                this.snsClient = new AmazonSNSClient(CognitoCredentials.getInstance().init(this.context).getCredentialsProvider());
                this.token = FirebaseInstanceId.getInstance().getToken();

                // if current state has changed from what was stored then sync back to SNS
                if (!AppPreferences.getInstance().init(this.context).getPushToken().equals(token))
                    this.postSync();

                this.initialized = true;
            }
            return this;
        }
    }

}

/*
 * Passes each refreshed Firebase token to SnsRegistrar, which initializes once if needed and
 * queues an SNS endpoint sync.
 */
package com.lanlaria.aws.sns;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        SnsRegistrar.getInstance().init(getApplicationContext()).setToken(FirebaseInstanceId.getInstance().getToken());
    }
}

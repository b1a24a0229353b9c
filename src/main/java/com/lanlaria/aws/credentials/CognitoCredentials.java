/*
 * Lazily creates one Cognito caching credentials provider for the process, which the S3 and SNS
 * clients build on. init must run before getCredentialsProvider, because the provider is built
 * from the context stored by the first init call. Later init calls are ignored.
 */
package com.lanlaria.aws.credentials;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.lanlaria.base.common.Constants;

public class CognitoCredentials {

    private static CognitoCredentials instance = null;
    private static CognitoCachingCredentialsProvider credentialsProvider = null;
    private Context context = null;
    private boolean initialized = false;

    private CognitoCredentials() {
    }

    public static CognitoCredentials getInstance() {
        if (instance == null)
            instance = new CognitoCredentials();
        return instance;
    }

    public CognitoCredentials init(Context context){

        if(!initialized) {
            this.context = context;
            initialized = true;
        }

        return this;
    }

    public CognitoCachingCredentialsProvider getCredentialsProvider() {

        // The provider is static and built only once, so a later context never changes it.
        if(credentialsProvider == null) {
            credentialsProvider = new CognitoCachingCredentialsProvider(
                    context.getApplicationContext(),
                    "us-east-1:YOUR_IDENTITY_POOL_ID",
                    Constants.REGION);
        }

        return credentialsProvider;
    }

}

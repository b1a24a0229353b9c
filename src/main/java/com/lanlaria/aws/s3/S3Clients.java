package com.lanlaria.aws.s3;

import android.content.Context;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.lanlaria.aws.credentials.CognitoCredentials;

/**
 * Process-wide S3 client and TransferUtility, each built once and reused; the context passed on
 * later calls is ignored.
 */
public class S3Clients {

    private static AmazonS3Client s3Client = null;
    private static TransferUtility transferUtility = null;

    public static AmazonS3Client getS3Client(Context context) {

        if (s3Client == null) {

            // Relies on CognitoCredentials being initialised here, so this is the call that
            // supplies its context.
            s3Client = new AmazonS3Client(CognitoCredentials.getInstance().init(context).getCredentialsProvider());
            final S3ClientOptions options = S3ClientOptions.builder().setPathStyleAccess(true).build();
            s3Client.setS3ClientOptions(options);
        }

        return s3Client;
    }

    public static TransferUtility getTransferUtility(Context context) {

        if (transferUtility == null) {
            // Uses the application context for both arguments so the long-lived utility does not
            // keep the caller's activity.
            // The SDK's transfers wait on its network-loss handler, which TransferService makes when it starts.
            TransferNetworkLossHandler.getInstance(context.getApplicationContext());
            transferUtility = new TransferUtility(getS3Client(context.getApplicationContext()), context.getApplicationContext());
        }

        return transferUtility;
    }
}

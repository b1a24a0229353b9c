package com.lanlaria.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

    private static NetworkInfo networkInfo;

    /**
     * The first NetworkInfo obtained is cached, so later calls reuse that first result.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (networkInfo == null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

}

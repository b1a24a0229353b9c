/*
 * Fetches a Google Static Maps image of a coordinate into memory and hands the bytes to a
 * callback. It also opens the Google Maps app at a location through a geo: intent. The image
 * download goes through DownloadTask with a listener that acts only on completion.
 */
package com.lanlaria.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.lanlaria.mediatransfer.DownloadTask;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class MapsHelper {

    public interface MapImageCallback {
        void onImage(byte[] data);
    }

    public static void loadStaticMap(LatLng coords, String apiKey, MapImageCallback callback) {
        downloadStaticMap(String.valueOf(coords.latitude), String.valueOf(coords.longitude), apiKey, callback);
    }

    public static void downloadStaticMap(String lat, String lng, String apiKey, MapImageCallback callback) {
        String coords = lat + "," + lng;
        String size = "210x210";
        // For example, lat "45.1" and lng "9.2" give center=45.1,9.2 and a 210x210 image at zoom
        // 17 with a red marker labelled "*" at the same point. %7C is the URL-encoded "|" that
        // separates marker options.
        String urlStr = "https://maps.googleapis.com/maps/api/staticmap?" +
                "center=" + coords +
                "&zoom=17" +
                "&size="+size +
                "&markers=color:red%7Clabel:*%7C" + coords +
                "&key=" + apiKey;

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            // The callback fires only on COMPLETED. Transfer errors and a malformed URL are
            // printed, and the callback is never called for them.
            DownloadTask dtask = new DownloadTask(0, new URL(urlStr), output, new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    if (state == TransferState.COMPLETED) {
                        callback.onImage(output.toByteArray());
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {}

                @Override
                public void onError(int id, Exception ex) {
                    ex.printStackTrace();
                }
            });
            dtask.execute();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public static void openMapsAt(String lat, String lng, Context context) {
        openMapsForLocation(lat + "," + lng, context);
    }

    public static void openMapsForLocation(String location, Context context) {
        // Builds a URI such as "geo:45.1,9.2?q=45.1,9.2" and restricts it to the Google Maps
        // package. If no installed app can handle it, resolveActivity returns null and nothing is
        // started.
        Uri gmmIntentUri = Uri.parse("geo:" + location + "?q=" + location);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");

        if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(mapIntent);
        }
    }
}

// Stand-in for the Google Drive API of Play services (com.google.android.gms.drive), which Maven Central does not
// serve and which needs a Google account and the Play services APK: the client connects to a plain Drive on this
// machine, a folder for each Google account of the device under target/services/drive/ (DriveFolder's files, kept
// there between starts), where files are created, listed newest first and read back; a call made while the client
// is not connected reports API_NOT_CONNECTED, as the real API does.
package com.google.android.gms.drive;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.TimeUnit;

/** A call's pending result, which is already there; its callback runs on the main thread. */
final class DriveResult<R extends Result> extends PendingResult<R> {
    static final Status NOT_CONNECTED = new Status(CommonStatusCodes.API_NOT_CONNECTED, "Drive is not connected");
    static final Status SUCCESS = new Status(CommonStatusCodes.SUCCESS);
    static final Status INTERNAL_ERROR = new Status(CommonStatusCodes.INTERNAL_ERROR, "Drive could not read or write the file");

    private final R result;
    private boolean canceled;

    DriveResult(R result) {
        this.result = result;
    }

    /** The status of a call made through that client: success only while it is connected. */
    static Status statusOf(GoogleApiClient apiClient) {
        return apiClient.isConnected() ? SUCCESS : NOT_CONNECTED;
    }

    @Override
    public R await() {
        return result;
    }

    @Override
    public R await(long time, TimeUnit unit) {
        return result;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!canceled) callback.onResult(result);
        });
    }

    @Override
    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
        setResultCallback(callback);
    }
}

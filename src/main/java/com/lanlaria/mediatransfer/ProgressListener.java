/*
 * Callback contract for transfer progress, state changes and errors. The object argument
 * identifies what is being transferred and the type gives the direction.
 */
package com.lanlaria.mediatransfer;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

public interface ProgressListener {
    public enum TransferType {
        Upload, Download
    }

    public void onProgress(Object obj, long transferred, long size);
    public void onStateChanged(Object obj, TransferType type, TransferState state);
    public void onError(Object obj, Exception e);
}

/*
 * Adapts DownloadTask to write into a file. Each constructor passes a null output up to
 * DownloadTask, then opens a FileOutputStream on the target, creating any missing parent
 * directories first.
 */
package com.lanlaria.mediatransfer;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class FileDownloader extends DownloadTask {

    public FileDownloader(InputStream input, File output, TransferListener listener) {
        // Stream downloads created this way all use transfer id 0.
        this(0, input, output, listener);
    }

    private FileDownloader(int transferId, InputStream input, File output, TransferListener listener) {
        super(transferId, input, null, listener);
        this.prepareOutput(output);
    }

    public FileDownloader(int transferId, URL url, File output, TransferListener listener) {
        super(transferId, url, null, listener);
        this.prepareOutput(output);
    }

    protected void prepareOutput(File output) {
        // If the parent directory can't be made or the file can't be opened, the output is left
        // unset and the error is only printed.
        if (output.getParentFile().exists() || output.getParentFile().mkdirs()) {
            try {
                this.setOutput(new FileOutputStream(output));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}

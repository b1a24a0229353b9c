/*
 * Copies bytes from a given stream, or from an HTTP GET of a URL, into an output stream on a
 * background thread. Each stage is reported to an S3 TransferListener under a fixed transfer id.
 * onPreExecute reports IN_PROGRESS, doInBackground copies the bytes and decides success, and the
 * UI-thread callbacks turn that into progress, COMPLETED, FAILED or CANCELED. Subclasses may
 * supply the output later through setOutput.
 */
package com.lanlaria.mediatransfer;

import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<Void, Long, Boolean> {

    private InputStream input = null;
    private int transferId = 0;
    private TransferListener listener = null;
    private URL url = null;
    private OutputStream output = null;
    /**
     * Expected size taken from the Content-Length header. It stays 0 for stream input and is -1
     * when the server sends no length; either value turns off progress reports and the length
     * check.
     */
    private long totalBytes = 0L;
    private boolean started = false;


    public DownloadTask(int transferId, InputStream input, OutputStream output, TransferListener listener) {
        this.transferId = transferId;
        this.input = input;
        this.output = output;
        this.listener = listener;
    }

    public DownloadTask(int transferId, URL url, OutputStream output, TransferListener listener) {
        this.transferId = transferId;
        this.url = url;
        this.output = output;
        this.listener = listener;
    }

    /**
     * Lets a subclass attach the output after the super constructor has run.
     */
    void setOutput(OutputStream o) { this.output = o; }

    @Override
    protected void onPreExecute() {
        if (this.listener != null)
            this.listener.onStateChanged(this.transferId, TransferState.IN_PROGRESS);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean result = false;

        HttpURLConnection connection = null;
        long total = 0;

        try {
            // A URL is opened only when no stream was given. A non-200 reply is logged and leaves
            // input null, so result stays false.
            if (input == null && url != null) {
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.d("Acme download", "Server returned HTTP " +
                            connection.getResponseCode() + " " +
                            connection.getResponseMessage());
                } else {
                    this.totalBytes = connection.getContentLength();
                    this.input = connection.getInputStream();
                }
            }

            if (input != null) {
                byte data[] = new byte[1024 * 4];
                int count;

                while ((count = input.read(data)) != -1) {
                    // Cancellation is checked after each read, so the chunk just read is not
                    // written.
                    if (this.isCancelled()) {
                        break;
                    }

                    this.output.write(data, 0, count);
                    total += count;

                    // With an unknown length no progress is published, since there is no total to
                    // measure against.
                    if (totalBytes > 0) this.publishProgress(total);
                }

                // Success needs at least one byte and, when the length is known, an exact match.
                // With Content-Length 10000, reading 10000 bytes gives true and reading 8192 gives
                // false. With no length, 500 bytes gives true. An empty body gives false.
                result = (total > 0) && (this.totalBytes == total || this.totalBytes <= 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed here whatever the outcome, so the caller must not reuse
            // them.
            try {
                if (this.output != null) this.output.close();
                if (this.input != null) this.input.close();
            } catch(IOException ignored) { ; }

            if (connection != null) connection.disconnect();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        this.notifyResult(result);
    }

    /**
     * A false result reports FAILED only when the task was not cancelled; cancellation is reported
     * by onCancelled instead.
     */
    protected void notifyResult(boolean result) {
        if (this.listener != null) {
            if (result)
                this.listener.onStateChanged(this.transferId, TransferState.COMPLETED);
            else if (!this.isCancelled())
                this.listener.onStateChanged(this.transferId, TransferState.FAILED);
        }
    }

    @Override
    protected void onCancelled() {
        if (this.listener != null)
            this.listener.onStateChanged(this.transferId, TransferState.CANCELED);
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        this.notifyProgress(progress);
    }

    protected void notifyProgress(Long ...progress) {
        if (this.listener != null)
            this.listener.onProgressChanged(this.transferId, progress[0], this.totalBytes);
    }
}

/*
 * Process-wide entry point for media transfers. Uploads go through an S3 TransferUtility and
 * downloads through FileDownloader tasks; both are registered with TransferTracker so their ids
 * can be mapped back to messages. init must run before upload or before cancelling an upload,
 * because the utility is created lazily from the application context and reused afterwards.
 */
package com.lanlaria.mediatransfer;

import android.content.Context;
import android.util.SparseArray;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.lanlaria.aws.s3.S3Clients;
import com.lanlaria.base.common.Constants;
import com.lanlaria.model.ChatMessages;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class TransferManager {

    private static final TransferManager instance = new TransferManager();
    private TransferUtility transferUtility = null;
    /**
     * Running downloaders keyed by their TransferTracker id, so cancelTransfer can reach them.
     */
    private SparseArray<FileDownloader> tasks = new SparseArray<>();

    public static TransferManager getInstance() {
        return TransferManager.instance;
    }

    private TransferManager() {}

    public TransferManager init(Context context) {
        if (this.transferUtility == null) {
            // Only the first call creates the utility; contexts passed in later calls are ignored.
            this.transferUtility = S3Clients.getTransferUtility(context.getApplicationContext());
        }
        return this;
    }

    public void download(File output, ChatMessages msg) {
        // The tracker id serves as both the download's transfer id and its key in tasks.
        int id = TransferTracker.getInstance().registerDownload(msg);
        try {
            FileDownloader downloader = new FileDownloader(id, new URL(msg.getMedia().getUrl()), output,
                    TransferTracker.getInstance().getDownloadListener());

            // Stored before execute, so a cancel that arrives straight away still finds the task.
            this.tasks.put(id, downloader);
            downloader.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public String upload(File input, Object obj)  {
        if (this.transferUtility == null) {
            throw new IllegalStateException("TransferController not initializad");
        }
        String key = MediaTransferHelper.buildRemoteKey(input);

        // Objects are stored with a public-read ACL, matching the plain bucket URLs that
        // MediaTransferHelper writes into messages.
        TransferObserver observer = this.transferUtility.upload(
                "example-userfiles-bucket",
                key,
                input,
                new ObjectMetadata(),
                CannedAccessControlList.PublicRead
        );

        // The observer's id links later upload events back to obj through TransferTracker.
        TransferTracker.getInstance().registerUpload(observer.getId(), obj);
        observer.setTransferListener(TransferTracker.getInstance().getUploadListener());

        return key;
    }

    public void cancelTransfer(ChatMessages msg) {
        // The media state decides which kind of transfer to cancel. Any state other than Uploading
        // or Downloading does nothing.
        Constants.MediaStatus status = Constants.MediaStatus.fromIndex(Integer.parseInt(msg.getMedia().getState()));
        switch (status) {
            case Uploading:
                if (this.transferUtility == null) {
                    throw new IllegalStateException("TransferController not initializad");
                }

                int id = TransferTracker.getInstance().getUploadId(msg);
                // A negative id means the tracker has no transfer for this message.
                if (id >= 0) this.transferUtility.cancel(id);
                break;
            case Downloading:
                id = TransferTracker.getInstance().getDownloadId(msg);
                if (id >= 0) {
                    FileDownloader downloader = this.tasks.get(id);
                    // cancel(true) may interrupt the download thread. The task then reports
                    // CANCELED rather than FAILED.
                    if (downloader != null) downloader.cancel(true);
                }
                break;
        }
    }
}

/*
 * Maps chat media to local files and moves them through the transfer layer. Downloads pick a
 * storage directory by message type, reject targets that resolve outside it, and hand off to
 * TransferManager. Video uploads first go through MediaTranscoder. Its listener updates the
 * message in Realm and starts the upload, from the transcoded file or, when the transcoder reports
 * pass-through, from the original. The class also builds remote keys, compressed image copies and
 * gallery preview items from stored media names.
 */
package com.lanlaria.mediatransfer;

import android.content.Context;

import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.common.Constants;
import com.lanlaria.base.util.FileStorage;
import com.lanlaria.base.util.ImageUtils;
import com.lanlaria.database.RealmManager;
import com.lanlaria.gallery.model.GalleryModel;
import com.lanlaria.model.ChatMessages;
import com.lanlaria.model.MediaItems;

import io.realm.Realm;

import net.ypresto.androidtranscoder.MediaTranscoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MediaTransferHelper {
    public static String buildRemoteKey(File file) {
        String uuid = AppPreferences.getInstance().getUserUuid();
        return "public/" + uuid + "/" +
                file.getName();
    }

    public static void enqueueDownload(ChatMessages msg, Realm db, Context context) {
        // The message type is stored as the decimal index of the enum; a non-numeric value throws
        // NumberFormatException.
        Constants.MessageType type = Constants.MessageType.fromIndex(Integer.parseInt(msg.getMessageType()));
        File outputFile = null;
        File baseDir = null;
        switch (type) {
            case Photo:
                // The "." child canonicalises to the directory itself and serves as the
                // containment base below.
                baseDir = new File(FileStorage.getDirectory(0), ".");
                outputFile = new File(FileStorage.getDirectory(0), msg.getMedia().getName());
                break;
            case Video:
                String fileName = msg.getMedia().getName();
                String extension = "";
                try {
                    // For clip.mov this gives mov. With no dot, lastIndexOf returns -1 and the
                    // whole name is returned.
                    extension = fileName.substring(fileName.lastIndexOf('.') + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A .mov name is rewritten to .mp4 on the message and on the stored MediaItems
                // row, inside one Realm transaction. The file is then saved, and later found,
                // under the new name.
                if (extension.equals("mov")) {
                    fileName = fileName.substring(0, fileName.lastIndexOf('.')) + ".mp4";
                    msg.getMedia().setName(fileName);
                    db.beginTransaction();
                    MediaItems item = db.where(MediaItems.class).equalTo("id", msg.getMedia().getId()).findFirst();
                    item.setName(fileName);
                    db.commitTransaction();
                }
                baseDir = new File(FileStorage.getDirectory(2), ".");
                outputFile = new File(FileStorage.getDirectory(2), fileName);
                break;
            case Audio:
                baseDir = new File(FileStorage.getDirectory(1), ".");
                outputFile = new File(FileStorage.getDirectory(1), msg.getMedia().getName());
                break;
        }

        // Media names come from messages, so a name such as ../x that resolves outside the type's
        // directory is dropped silently instead of downloaded.
        if (outputFile != null && !MediaTransferHelper.isInside(outputFile, baseDir)) {
            return;
        }

        TransferManager.getInstance().init(context).download(outputFile, msg);
    }

    /**
     * Both paths are canonicalised, so . and .. segments and symbolic links are resolved before
     * the prefix test. A path that fails to resolve counts as outside.
     */
    private static boolean isInside(File file, File base) {
        try {
            String basePath = base.getCanonicalPath();
            // The trailing separator stops sibling prefixes from matching. With base /data/media,
            // /data/media/a.jpg passes but /data/media2/a.jpg fails.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Uploads a file and returns the remote key
     */
    public static String uploadFile(Object obj, File file, Context context) {
        // The key is returned as soon as the upload is queued, before any bytes are sent.
        return TransferManager.getInstance().init(context).upload(file, obj);
    }

    /**
     * Transcodes the file and uploads it
     */
    public static void transcodeAndUpload(final ChatMessages msg, final File file, final Context context) throws IOException {
        // The transcoded file sits under storage directory 4 at the same relative path as its
        // remote key, for example public/abc/clip.mp4.
        File output = new File(FileStorage.getDirectory(4), MediaTransferHelper.buildRemoteKey(file));
        // The listener runs later, after this method has returned and the message has been marked
        // as transcoding.
        boolean started = MediaTransferHelper.transcode(file, output, new MediaTranscoder.Listener() {

            @Override public void onTranscodeCompleted() {
                RealmManager.getDb().beginTransaction();
                try {
                    // The upload receives a detached copy of the message made with copyFromRealm.
                    // The managed message gets the key, the public URL and the Wait status.
                    msg.getMedia().setOriginalPath(output.getCanonicalPath());
                    String key = MediaTransferHelper.uploadFile(
                            RealmManager.getDb().copyFromRealm(msg),
                            output, context);
                    msg.setMessageStatus(String.valueOf(Constants.MessageStatus.Wait.ordinal()));
                    msg.getMedia().setName(key);
                    msg.getMedia().setUrl("https://s3.amazonaws.com/example-userfiles-bucket/"+key);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                RealmManager.getDb().commitTransaction();
            }
            @Override public void onTranscodeCanceled() {}
            @Override public void onTranscodeProgress(double progress) {

            }

            @Override
            public void onTranscodeFailed(Exception exception) {
                // Pass-through means no transcoding was needed, so the original file is uploaded
                if (exception.getMessage() != null && exception.getMessage()
                        .equals("MediaFormatStrategy returned pass-through for both video and audio. No transcoding is necessary.")) {
                    // The exception text must match exactly. The upload starts before the
                    // transaction below records the new key and URL.
                    String key = MediaTransferHelper.uploadFile(
                            RealmManager.getDb().copyFromRealm(msg), file, context);
                    RealmManager.getDb().executeTransaction(
                            realm -> {
                                try {
                                    msg.getMedia().setOriginalPath(file.getCanonicalPath());
                                    msg.setMessageStatus(String.valueOf(Constants.MessageStatus.Wait.ordinal()));

                                    msg.getMedia().setName(key);
                                    msg.getMedia().setUrl("https://s3.amazonaws.com/example-userfiles-bucket/"+key);
                                } catch (IOException e) {
                                }
                            });


                } else {
                    // Any other failure: the video is not sent, and the message shows it failed
                    RealmManager.getDb().executeTransaction(realm -> {
                        msg.getMedia().setState(String.valueOf(Constants.MediaStatus.Failed.ordinal()));
                        msg.setMessageStatus(String.valueOf(Constants.MessageStatus.Fail.ordinal()));
                    });
                }

            }
        });
        if (started) {
            // Runs only once the transcode has been handed off. If the output directory could not
            // be made, the message is left as it was.
            RealmManager.getDb().executeTransaction(
                    realm -> {
                        msg.setMessageStatus(String.valueOf(Constants.MessageStatus.Wait.ordinal()));
                        msg.getMedia().setState(String.valueOf(Constants.MediaStatus.Transcoding.ordinal()));
                    }
            );
        }
    }

    /**
     * Transcodes a video file
     * @param input
     * @param output
     * @param listener
     */
    public static boolean transcode(File input, File output, MediaTranscoder.Listener listener) throws IOException {
        // Returns true once the job is handed to MediaTranscoder, not when it finishes. A false
        // return means the listener is never called.
        if (output.getParentFile().exists() || output.getParentFile().mkdirs()) {
            // The input is read through its file descriptor, and TranscodeFormatStrategy chooses
            // the output format.
            MediaTranscoder.getInstance().transcodeVideo(
                    new FileInputStream(input).getFD(),
                    output.getAbsolutePath(),
                    new TranscodeFormatStrategy(),
                    listener
            );

            return true;
        }

        return false;
    }

    /**
     * Writes a copy under storage directory 0 at the image's remote-key path, decoded through
     * ImageUtils.decodeScaled with 1000 by 1000 and the image's orientation. Returns that copy, or
     * null if the directory can't be made or decoding or writing fails.
     */
    public static File compressImage(File image) {
        File output = new File(FileStorage.getDirectory(0), MediaTransferHelper.buildRemoteKey(image));

        if (output.getParentFile().exists() || output.getParentFile().mkdirs()) {
            try {
                ImageUtils.writeToFile(ImageUtils.decodeScaled(new FileInputStream(image), 1000, 1000, ImageUtils.getOrientation(image), false), output);
                return output;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static GalleryModel.PreviewItem toPreviewItem(MediaItems item) {
        // Only Photo and Video items get a preview; any other type returns null.
        Constants.MessageType type = Constants.MessageType.fromIndex(Integer.parseInt(item.getType()));
        File file = null;
        int orientation = 0;
        boolean v = false;
        switch (type) {
            case Photo:
                file = new File(FileStorage.getDirectory(0), item.getName());
                try {
                    // A failure to read the orientation is printed and leaves orientation at 0.
                    orientation = ImageUtils.getOrientation(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case Video:
                file = new File(FileStorage.getDirectory(2), item.getName());
                v = true;
                break;
        }

        if (file != null) {
            String image = file.getAbsolutePath();
            return new GalleryModel.PreviewItem(0, 0,0, image, orientation, v);
        }

        return null;
    }
}

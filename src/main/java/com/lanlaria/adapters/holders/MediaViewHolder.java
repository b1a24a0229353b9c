/*
 * Base class for chat rows that carry a transferable media item; subclasses implement updateMedia
 * to draw the media for a given status. bindMessage reads the media's stored status and gives the
 * action overlay one of four looks: an upload or download icon, a cancel icon with a spinning bar,
 * a play icon for finished videos, or hidden. A ProgressHandler registered with the
 * TransferTracker singleton then updates the overlay from transfer callbacks for this row. While
 * the bar spins, a shared daemon timer posts a redraw every 40 ms. Selection is shown by tinting
 * the image.
 */
package com.lanlaria.adapters.holders;

import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.lanlaria.R;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.base.adapter.Selectable;
import com.lanlaria.base.common.Constants.MediaStatus;
import com.lanlaria.base.common.Constants.MessageType;
import com.lanlaria.database.RealmManager;
import com.lanlaria.mediatransfer.ProgressListener;
import com.lanlaria.mediatransfer.TransferTracker;
import com.lanlaria.model.ChatMessages;
import com.lanlaria.model.MediaItems;

import java.util.Timer;
import java.util.TimerTask;

public abstract class MediaViewHolder extends MessagesViewHolder {

    @BindView(R.id.message_image)
    ImageView messageImage;

    @BindView(R.id.message_action)
    View actionLayout;

    /**
     * Both views are found inside actionLayout, so the lookups in the constructor must follow
     * ButterKnife.bind.
     */
    protected ImageView actionImage;
    protected ProgressBar progressBar;
    protected ProgressHandler progressListener = new ProgressHandler();
    /**
     * Holds the last percentage computed by onProgress; bindMessage applies it to the bar before
     * choosing the overlay.
     */
    protected int progress = 0;

    /**
     * This timer is static to MediaViewHolder, so one thread serves all its instances; it is
     * separate from the one in LiveViewHolder.
     */
    private static final Timer timer = new Timer(true);
    private RefreshTask refreshTask = null;

    MediaViewHolder(View v, ItemListener<ChatMessages> listener, Selectable<ChatMessages> selectable) {
        super(v, listener, selectable);
        ButterKnife.bind(this, v);
        actionImage = ButterKnife.findById(actionLayout, R.id.image);
        progressBar = ButterKnife.findById(actionLayout, R.id.progress_bar);
    }

    @Override
    public void bindMessage(ChatMessages item, ChatMessages before, ChatMessages next) {
        super.bindMessage(item, before, next);

        // Cancels the previous task before dropping the reference to it.
        stopRefreshTimer();
        refreshTask = null;
        // Clearing lastState lets the first state callback for the new message through, even if it
        // equals the last state seen for the previous message.
        progressListener.lastState = null;
        // isSender decides between upload and download icons, and between Uploaded and Downloaded
        // on completion.
        boolean isSender = item.getSender().equals(AppPreferences.getInstance().getXmppJid());
        // copyFromRealm gives a detached copy, so updateMedia works on a snapshot that is not tied
        // to the Realm or its live updates.
        MediaItems media = RealmManager.getDb().copyFromRealm(item.getMedia());
        // The state is stored as a decimal MediaStatus index, so a non-numeric value throws
        // NumberFormatException here.
        MediaStatus status = MediaStatus.fromIndex(Integer.parseInt(media.getState()));

        updateMedia(media, status, isSender);

        progressBar.setProgress(progress);

        switch (status) {
            case Cancelled:
            case Failed:
            case Paused:

                registerProgressListener();
                actionImage.setImageDrawable(ContextCompat.getDrawable(context, isSender ?
                        R.drawable.ic_file_upload_white_24dp :
                        R.drawable.ic_file_download_white_24dp));
                progressBar.setVisibility(View.GONE);
                stopRefreshTimer();
                actionLayout.setVisibility(View.VISIBLE);
                break;

            // Transcoding and the Uploading and Downloading cases set the same overlay, a cancel
            // icon over a spinning bar.
            case Transcoding:

                registerProgressListener();
                actionImage.setImageDrawable(ContextCompat.getDrawable(context,
                        R.drawable.ic_close_white_24dp));
                progressBar.setIndeterminate(true);
                startRefreshTimer();
                progressBar.setVisibility(View.VISIBLE);
                actionLayout.setVisibility(View.VISIBLE);
                break;

            case Uploading:
            case Downloading:

                registerProgressListener();
                actionImage.setImageDrawable(ContextCompat.getDrawable(context,
                        R.drawable.ic_close_white_24dp));
                progressBar.setIndeterminate(true);
                startRefreshTimer();
                progressBar.setVisibility(View.VISIBLE);
                actionLayout.setVisibility(View.VISIBLE);
                break;

            default:

                // The message type is stored as the enum ordinal in string form, so Video is
                // matched by comparing with String.valueOf(ordinal).
                if (item.getMessageType().equals(String.valueOf(MessageType.Video.ordinal()))) {

                    actionImage.setImageDrawable(ContextCompat.getDrawable(context,
                            R.drawable.ic_play_arrow_white_24dp));
                    progressBar.setVisibility(View.GONE);
                    stopRefreshTimer();
                    actionLayout.setVisibility(View.VISIBLE);
                } else {
                    actionLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void startRefreshTimer() {
        // Stopping first keeps at most one refresh task per holder.
        stopRefreshTimer();
        refreshTask = new RefreshTask();
        // The task runs immediately and then every 40 ms.
        timer.schedule(refreshTask, 0, 40);
    }

    private void stopRefreshTimer() {
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        // purge drops cancelled tasks from the shared timer's queue.
        timer.purge();
    }

    private class RefreshTask extends TimerTask {
        @Override
        public void run() {
            // The timer thread cannot touch views, so invalidate is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(() -> actionLayout.invalidate());
        }
    }

    private void registerProgressListener() {
        TransferTracker.getInstance().addListener(progressListener);
    }

    /**
     * State callbacks are matched to this row by comparing the message id with the tag that
     * MessagesViewHolder.bindMessage puts on messageRowLayout. Progress and error callbacks are
     * matched with equals against item. Every callback first checks that the Realm objects are
     * still valid.
     */
    private class ProgressHandler implements com.lanlaria.mediatransfer.ProgressListener {

        /**
         * Repeated callbacks with the same state are ignored; this value is reset on bind.
         */
        private TransferState lastState = null;

        @Override
        public void onStateChanged(Object obj, TransferType transferType, TransferState state) {
            if (obj instanceof ChatMessages) {

                ChatMessages msg = (ChatMessages) obj;
                // isValid is checked first, because once a Realm object is deleted or its Realm is
                // closed, reading its fields throws.
                if (msg.isValid() && msg.getMessageID().equals(messageRowLayout.getTag()) &&
                        state != lastState) {

                    boolean isSender = msg.getSender().equals(AppPreferences.getInstance().getXmppJid());

                    switch (state) {
                        case IN_PROGRESS:

                            actionImage.setImageDrawable(ContextCompat.getDrawable(context,
                                    R.drawable.ic_close_white_24dp));
                            progressBar.setIndeterminate(true);
                            progressBar.setProgress(0);
                            progressBar.setVisibility(View.VISIBLE);
                            actionLayout.setVisibility(View.VISIBLE);
                            startRefreshTimer();
                            break;

                        case COMPLETED:

                            // On completion the media is redrawn as Uploaded or Downloaded,
                            // depending on which way the transfer went.
                            updateMedia(msg.getMedia(), isSender ? MediaStatus.Uploaded : MediaStatus.Downloaded, isSender);

                            reset();
                            if (msg.getMessageType().equals(String.valueOf(MessageType.Video.ordinal()))) {
                                actionImage.setImageDrawable(ContextCompat.getDrawable(context,
                                        R.drawable.ic_play_arrow_white_24dp));
                                progressBar.setVisibility(View.GONE);
                                actionLayout.setVisibility(View.VISIBLE);
                            } else {
                                actionLayout.setVisibility(View.GONE);
                            }
                            stopRefreshTimer();
                            break;

                        default:

                            actionImage.setImageDrawable(ContextCompat.getDrawable(context, isSender ?
                                    R.drawable.ic_file_upload_white_24dp :
                                    R.drawable.ic_file_download_white_24dp));
                            progressBar.setVisibility(View.GONE);
                            actionLayout.setVisibility(View.VISIBLE);
                            stopRefreshTimer();
                            break;
                    }

                    // lastState is recorded only for callbacks this row handled, so events for
                    // other messages do not affect the duplicate filter.
                    lastState = state;
                }
            }
        }

        @Override
        public void onProgress(Object obj, long transferredBytes, long bytesTotal) {
            if (obj instanceof ChatMessages) {

                ChatMessages msg = (ChatMessages) obj;
                if (msg.isValid() && item.isValid() && msg.equals(item)) {

                    // The result is a rounded percentage; for example, 300 of 1200 bytes gives 25.
                    progress = (int) Math.round(transferredBytes * 100.0 / bytesTotal);
                    // The bar leaves indeterminate mode only once progress is above 0, so at 0% it
                    // keeps spinning; nothing in this method switches it back.
                    if (progressBar.isIndeterminate() && progress > 0) {
                        progressBar.setIndeterminate(false);
                    }
                    progressBar.setProgress(progress);
                }
            }
        }

        @Override
        public void onError(Object obj, Exception ex) {
            if (obj instanceof ChatMessages) {

                ChatMessages msg = (ChatMessages) obj;
                if (msg.isValid() && item.isValid() && msg.equals(item)) {

                    // The direction of the failed transfer picks the icon: upload for the user's
                    // own messages, download otherwise.
                    if (msg.getSender().equals(AppPreferences.getInstance().getXmppJid())) {
                        actionImage.setImageDrawable(ContextCompat.getDrawable(context,
                                R.drawable.ic_file_upload_white_24dp));
                    } else {
                        actionImage.setImageDrawable(ContextCompat.getDrawable(context,
                                R.drawable.ic_file_download_white_24dp));
                    }

                    progressBar.setVisibility(View.GONE);
                    actionLayout.setVisibility(View.VISIBLE);
                    stopRefreshTimer();
                }
            }
        }
    }

    @Override
    protected void updateSelection() {
        // MULTIPLY blends select_color into the image, and a null filter removes the tint.
        if(selectionHelper.isSelected(item)) {
            messageImage.setColorFilter(ContextCompat.getColor(context, R.color.select_color), PorterDuff.Mode.MULTIPLY);
        } else {
            messageImage.setColorFilter(null);
        }
    }

    /**
     * Called from bindMessage with a detached copy and its stored status, and from onStateChanged
     * on completion with the message's own media.
     */
    protected abstract void updateMedia(MediaItems media, MediaStatus status, boolean isSender);
}

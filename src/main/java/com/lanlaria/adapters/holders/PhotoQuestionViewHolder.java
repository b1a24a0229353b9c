/*
 * Shows a photo answer in a list and overlays its upload state. bind decodes the File item into
 * answerImg at the view's size and registers a listener with the shared TransferTracker. The
 * listener reacts only to events whose content id is the same object as the bound item, and it
 * switches the overlay between a progress bar and an upload icon. While a transfer is in progress,
 * a Timer invalidates the overlay every 40 ms on the main thread, and any other state stops the
 * timer again.
 */
package com.lanlaria.adapters.holders;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.lanlaria.R;
import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.base.adapter.holder.BaseViewHolder;
import com.lanlaria.base.dialogs.AppResources;
import com.lanlaria.base.util.ImageUtils;
import com.lanlaria.mediatransfer.ProgressListener;
import com.lanlaria.mediatransfer.TransferTracker;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class PhotoQuestionViewHolder extends BaseViewHolder {

    /**
     * Created once with the holder, so every call to loadImage registers this same listener
     * object.
     */
    protected TransferProgressListener transferListener = new TransferProgressListener();
    protected ProgressBar progressBar;
    protected ImageView actionImage;
    @BindView(R.id.progress_ans)
    View actionLayout;
    /**
     * Timer created when polling starts; its thread is cancelled when polling stops.
     */
    private Timer progressTimer = null;

    private PhotoQuestionViewHolder.InvalidateTask progressTask = null;

    @BindView(R.id.ans_layout)
    View layout;

    @BindView(R.id.img_answer)
    ImageView answerImg;

    public PhotoQuestionViewHolder(View v, ItemListener listener) {
        super(v, listener);

        // Binding must come first, because actionLayout is null until ButterKnife fills it and the
        // two lookups below search inside it.
        ButterKnife.bind(this, v);
        actionImage = ButterKnife.findById(actionLayout, R.id.image);
        progressBar = ButterKnife.findById(actionLayout, R.id.progress_bar);
    }

    /**
     * Sets a top and right margin of 7 dp and no bottom margin; bindMiddle reuses this. The cast
     * to RecyclerView.LayoutParams requires the view to be a direct RecyclerView child.
     */
    @Override
    public void bindFirst() {
        ((RecyclerView.LayoutParams) layout.getLayoutParams()).setMargins(0, Math.round(AppResources.dpToPx(7, context)), Math.round(AppResources.dpToPx(7, context)), 0);
    }

    @Override
    public void bindMiddle() {
        bindFirst();
    }

    /**
     * Unlike bindFirst, the last row has no right margin and gets 7 dp below it.
     */
    @Override
    public void bindLast() {
        ((RecyclerView.LayoutParams) layout.getLayoutParams()).setMargins(0, Math.round(AppResources.dpToPx(7, context)), 0, Math.round(AppResources.dpToPx(7, context)));
    }

    @Override
    public void bind(Object o) {
        loadImage((File)o);
    }

    public void loadImage(File image) {
        super.bind(image);

        // Before the first layout pass the view reports 0 by 0, so a 130 by 150 dp target is used
        // instead. The fallback applies only when both sides are non-positive; a single zero side
        // is passed through.
        int imgW = answerImg.getWidth();
        int imgH = answerImg.getHeight();
        if (imgW <= 0 && imgH <= 0) {
            imgW = Math.round(AppResources.dpToPx(130, context));
            imgH = Math.round(AppResources.dpToPx(150, context));
        }

        // Called on every bind, before decoding, so progress events for this item can update the
        // overlay.
        registerListener();
        answerImg.setImageBitmap(ImageUtils.loadScaledBitmap(image, imgW, imgH));
    }

    private void registerListener() {
        TransferTracker.getInstance().addListener(transferListener);
    }

    private void startPolling() {
        // Stopping first keeps at most one timer per holder; the new task runs immediately and
        // then every 40 ms.
        stopPolling();
        progressTask = new PhotoQuestionViewHolder.InvalidateTask();
        progressTimer = new Timer();
        progressTimer.schedule(progressTask, 0, 40);
    }

    private void stopPolling() {
        if (progressTask != null) {
            progressTask.cancel();
        }

        // purge() drops cancelled tasks and cancel() ends the timer thread, so repeated start/stop
        // cycles do not pile up.
        if (progressTimer != null) {
            progressTimer.purge();
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    private class TransferProgressListener implements ProgressListener {
        @Override
        public void onStateChanged(Object contentId, ProgressListener.TransferType type, TransferState state) {
            // This is a reference comparison, so an event for an equal but different object is
            // ignored.
            if (contentId == item) {
                switch (state) {
                    case IN_PROGRESS:
                        actionImage.setVisibility(View.GONE);
                        progressBar.setIndeterminate(true);
                        progressBar.setVisibility(View.VISIBLE);
                        actionLayout.setVisibility(View.VISIBLE);
                        startPolling();
                        break;
                    case COMPLETED:
                        actionLayout.setVisibility(View.GONE);
                        stopPolling();
                        break;
                    // Every state other than in progress or completed shows the upload icon with
                    // the bar hidden and ends polling.
                    default:
                        actionImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_file_upload_white_24dp));
                        progressBar.setVisibility(View.GONE);
                        actionLayout.setVisibility(View.VISIBLE);
                        stopPolling();
                        break;
                }
            }
        }

        @Override
        public void onProgress(Object contentId, long current, long total) {
            // total must be positive, which rules out dividing by zero. For 512 of 2048, progress
            // is 25.0 and the bar shows 25; for 1 of 1000, the value rounds to 0 and the bar stays
            // indeterminate.
            if (contentId == item && total > 0) {
                double progress = current * 100.0 / total;

                int percentDone = (int) Math.round(progress);
                if (percentDone > 0) {
                    progressBar.setIndeterminate(false);
                    progressBar.setProgress(percentDone);
                } else {
                    progressBar.setIndeterminate(true);
                }
            }
        }

        @Override
        public void onError(Object contentId, Exception ex) {
            if (contentId == item) {
                actionImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_file_upload_white_24dp));
                progressBar.setVisibility(View.GONE);
                actionLayout.setVisibility(View.VISIBLE);
                stopPolling();
            }
        }
    }

    private class InvalidateTask extends TimerTask {
        @Override
        public void run() {
            // The timer thread must not touch views, so each tick posts the invalidate to the main
            // looper.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    actionLayout.invalidate();
                }
            });
        }
    }
}

/*
 * Binds a LiveObject into a list row. It shows a locked label when the object's state is "0" and
 * picks the image source in this order: an existing local file (scaled, with a spinning progress
 * overlay), then the thumbnail URL with a play button, then the main URL. Each bind registers a
 * ProgressHandler with the TransferTracker singleton. Its callbacks, matched to the bound item by
 * reference, switch the overlay between spinning, determinate, hidden and bar-less states. While a
 * transfer shows as running, a RefreshTask on a shared daemon Timer redraws the overlay on the
 * main thread every 40 ms.
 */
package com.lanlaria.adapters.holders;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.lanlaria.model.LiveObject;
import com.lanlaria.views.CircularTextAwesome;

import java.util.Timer;
import java.util.TimerTask;

public class LiveViewHolder extends BaseViewHolder {

    @BindView(R.id.live_img_1)
    ImageView img1;

    @BindView(R.id.text_locked)
    TextView lockedTxt;

    @BindView(R.id.play_btn)
    CircularTextAwesome playBtn;

    @BindView(R.id.progress_ans)
    View actionLayout;

    /**
     * Both views are children of actionLayout, so the constructor can look them up only after
     * ButterKnife has bound actionLayout.
     */
    protected ImageView actionImage;
    protected ProgressBar progressBar;
    protected ProgressHandler progressListener = new ProgressHandler();

    /**
     * One daemon timer thread serves the refresh tasks of every LiveViewHolder instance, and being
     * a daemon it does not keep the process alive.
     */
    private static final Timer timer = new Timer(true);
    /**
     * Holds only the task this holder started last, so that stopRefreshTimer can cancel it; it is
     * null before the first start.
     */
    private RefreshTask refreshTask = null;


    @Override
    public void bind(Object item) {
        // The cast throws ClassCastException if the adapter passes anything other than a
        // LiveObject.
        bindLive((LiveObject) item);
    }

    public LiveViewHolder(View v, ItemListener listener) {
        super(v, listener);
        ButterKnife.bind(this, v);
        actionImage = ButterKnife.findById(actionLayout, R.id.image);
        progressBar = ButterKnife.findById(actionLayout, R.id.progress_bar);
    }

    private void registerProgressListener() {
        TransferTracker.getInstance().addListener(progressListener);
    }

    private class ProgressHandler implements com.lanlaria.mediatransfer.ProgressListener {

        @Override
        public void onStateChanged(Object uniqueId, com.lanlaria.mediatransfer.ProgressListener.TransferType transferType, TransferState state) {
            // This is a reference comparison with the holder's current item. Events for any other
            // object, including an equal but distinct copy, are ignored, so once the holder is
            // rebound, events for its old item no longer touch it.
            if (uniqueId == item) {

                // COMPLETED hides the whole overlay, while every other non-running state hides
                // only the bar and leaves the overlay visible.
                switch (state) {
                    case IN_PROGRESS:

                        progressBar.setIndeterminate(true);
                        progressBar.setVisibility(View.VISIBLE);
                        actionLayout.setVisibility(View.VISIBLE);
                        startRefreshTimer();
                        break;

                    case COMPLETED:

                        actionLayout.setVisibility(View.GONE);
                        stopRefreshTimer();
                        break;

                    default:

                        progressBar.setVisibility(View.GONE);
                        actionLayout.setVisibility(View.VISIBLE);
                        stopRefreshTimer();
                        break;

                }
            }
        }

        @Override
        public void onProgress(Object uniqueId, long current, long max) {
            // Requiring max > 0 avoids dividing by zero; a zero or negative total leaves the bar
            // as it was.
            if (uniqueId == item && max > 0) {
                // The percentage is rounded to the nearest whole number. For example, 512 of 2048
                // gives 25, while 4 of 1000 gives 0.4, which rounds to 0 and keeps the bar
                // indeterminate.
                int progress = (int) Math.round(current * 100.0 / max);
                if (progress > 0) {
                    progressBar.setIndeterminate(false);
                    progressBar.setProgress(progress);
                } else {
                    progressBar.setIndeterminate(true);
                }
            }
        }

        @Override
        public void onError(Object uniqueId, Exception e) {
            if (uniqueId == item) {
                progressBar.setVisibility(View.GONE);
                actionLayout.setVisibility(View.VISIBLE);
                stopRefreshTimer();
            }
        }
    }

    private void startRefreshTimer() {
        // Stopping first means the holder never has two tasks running, because the new task
        // replaces the old one.
        stopRefreshTimer();
        refreshTask = new RefreshTask();
        // The first run is immediate and the task then repeats every 40 ms, which is about 25
        // redraws a second.
        timer.schedule(refreshTask, 0, 40);
    }

    private void stopRefreshTimer() {
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        // A cancelled TimerTask stays in the timer's queue until purge removes it.
        timer.purge();
    }

    private class RefreshTask extends TimerTask {
        @Override
        public void run() {
            // run executes on the timer thread, but views may only be touched on the main thread,
            // so the invalidate is posted to the main looper on every tick.
            new Handler(Looper.getMainLooper()).post(() -> actionLayout.invalidate());
        }
    }

    public void bindLive(LiveObject live) {
        super.bind(live);

        registerProgressListener();

        // "0".equals is also false for a null state, so only the exact string "0" shows the locked
        // label.
        if ("0".equals(live.getState())) {
            lockedTxt.setVisibility(View.VISIBLE);
        } else {
            lockedTxt.setVisibility(View.GONE);
        }

        // A recycled holder may still show the overlay and timer of its previous item, so
        // everything is reset here before the branches below turn on only what applies.
        playBtn.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);
        actionImage.setVisibility(View.GONE);
        stopRefreshTimer();

        if (live.getLocalImage() != null && live.getLocalImage().exists()) {
            int width = img1.getWidth();
            int height = img1.getHeight();
            // Before layout both sizes are 0, and only then is the 130 by 150 dp fallback used; if
            // just one of them is zero, the measured values are used unchanged.
            if (width <= 0 && height <= 0) {
                width = Math.round(AppResources.dpToPx(130, context));
                height = Math.round(AppResources.dpToPx(150, context));
            }
            img1.setImageBitmap(ImageUtils.instance.scaledBitmap(live.getLocalImage(), width, height));

            // When a local file exists, the overlay starts spinning straight away, without waiting
            // for a tracker callback.
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.VISIBLE);
            startRefreshTimer();

        } else if (!live.getThumb().isEmpty()) {
            // The play button appears only in the thumbnail branch.
            AppResources.getInstance().loadImage(live.getThumb(), img1);
            playBtn.setVisibility(View.VISIBLE);
        } else if (!live.getUrl().isEmpty()) {
            AppResources.getInstance().loadImage(live.getUrl(), img1);
        }
    }

}

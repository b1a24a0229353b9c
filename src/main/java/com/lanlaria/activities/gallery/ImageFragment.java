/*
 * Shows one still image in the slide gallery and moves on to the next page after about five
 * seconds of being shown, filling a progress bar as the time runs. A local image file, when it
 * exists, is scaled to the ImageView's laid-out size; otherwise a non-empty URL is handed to
 * AppResources to load. onPageShown starts a fixed-rate timer task and onPageHidden cancels it, so
 * each showing counts from zero; onDestroy cancels the timer itself.
 */
package com.lanlaria.activities.gallery;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lanlaria.R;
import com.lanlaria.base.dialogs.AppResources;
import com.lanlaria.base.util.ImageUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ImageFragment extends SlideGalleryItemFragment {

    @BindView(R.id.live_progress) ProgressBar liveProgress;
    @BindView(R.id.live_image) ImageView liveImg;

    private Unbinder unbinder;
    private Timer timer = new Timer();
    private ProgressTask progressTask = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_image, null);
        unbinder = ButterKnife.bind(this, view);
        if (liveObject.getLocalImage() != null && liveObject.getLocalImage().exists()) {
            // The listener stays registered, so the bitmap is rescaled on each layout pass; the
            // null check covers passes after unbind has cleared liveImg.
            liveImg.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                if (liveImg != null) {
                    int liveImgWidth = liveImg.getWidth();
                    int liveImgHeight = liveImg.getHeight();
                    // The fallback needs both sizes non-positive, as before the first layout; it
                    // then targets 130 by 150 dp.
                    if (liveImgWidth <= 0 && liveImgHeight <= 0) {
                        liveImgWidth = Math.round(AppResources.dpToPx(130, getContext()));
                        liveImgHeight = Math.round(AppResources.dpToPx(150, getContext()));
                    }
                    liveImg.setImageBitmap(ImageUtils.instance.scaleBitmap(liveObject.getLocalImage(), liveImgWidth, liveImgHeight));
                }
            });
        } else if (!liveObject.getUrl().isEmpty()) {
            AppResources.getInstance().loadImage(liveObject.getUrl(), liveImg);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        timer.scheduleAtFixedRate(progressTask = new ProgressTask(), 20, 20);
    }

    @Override
    public void onPageHidden() {
        super.onPageHidden();
        if (progressTask != null) {
            progressTask.cancel();
            timer.purge();
        }
    }

    private class ProgressTask extends TimerTask {
        private int elapsed = 0;

        @Override
        public void run() {
            elapsed += 20;
            // Reads the field once into a local, because unbind on the main thread can null it
            // between the check and the use.
            ProgressBar progress = liveProgress;
            if (progress != null) {
                // Integer math: at elapsed 2500 this gives 2500 * 100 / 5000 = 50 percent.
                progress.setProgress(Math.round(elapsed * 100 / 5000));
            }
            // After 250 ticks of 20 ms the task cancels itself and posts advanceToNextPage so the
            // page change runs on the main thread.
            if (elapsed >= 5000) {
                cancel();
                new Handler(Looper.getMainLooper()).post(ImageFragment.this::advanceToNextPage);
            }
        }
    }

}

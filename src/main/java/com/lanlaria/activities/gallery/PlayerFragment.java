/*
 * Plays one gallery item's video with LibVLC on a SurfaceView, starting only when the media is
 * loaded and the page is visible, and advancing to the next page when playback ends. createPlayer
 * runs on resume and page show, releasePlayer on pause and page hide, with mediaLoaded and loading
 * guarding against a second player. A spinner HUD shows from play until VLC reports Playing,
 * Paused or Stopped, while a 20 ms timer task mirrors the playback position into a progress bar.
 * Tapping the surface reveals the play/pause button for 1.5 s, and VLC's layout callbacks size the
 * surface to the video.
 */
package com.lanlaria.activities.gallery;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanlaria.R;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VLCEvent;

public class PlayerFragment extends SlideGalleryItemFragment
    implements IVLCVout.OnNewVideoLayoutListener {

    @BindView(R.id.live_progress) ProgressBar liveProgress;
    @BindView(R.id.player_surface) SurfaceView playerSurface;
    @BindView(R.id.player_btn) Button playerBtn;

    private Unbinder unbinder;
    private SurfaceHolder surfaceHolder;
    private LibVLC libVlc;
    private MediaPlayer mediaPlayer;
    /**
     * Holds the fragment weakly, so the player keeping this listener does not keep the fragment
     * reachable.
     */
    private MediaPlayer.EventListener eventListener = new MediaEventListener(this);

    /**
     * Frame buffer size from VLC's layout callback; sourceWidth and sourceHeight are its visible
     * part, and sarNum/sarDen the sample aspect ratio.
     */
    private int videoWidth;
    private int videoHeight;
    private int sourceWidth;
    private int sourceHeight;
    private int sarNum;
    private int sarDen;

    /**
     * Set by onPageShown and cleared by onPageHidden; startPlaybackIfReady does nothing while it
     * is false.
     */
    private boolean visible;
    private Timer hideTimer = new Timer();
    /**
     * The pending task that hides playerBtn, kept so a new tap can cancel it and restart the
     * delay.
     */
    private HideControlsTask hideTask = null;

    /**
     * True from a finished createPlayer until releasePlayer, so createPlayer cannot build a second
     * player.
     */
    private boolean mediaLoaded = false;

    private KProgressHUD progressHud = null;
    private boolean loading = false;
    private Timer progressTimer = new Timer();
    /**
     * The running position poller; startPlaybackIfReady cancels the previous one so only one polls
     * at a time.
     */
    private ProgressUpdateTask progressTask = null;
    private View.OnLayoutChangeListener layoutChangeListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player, null);
        unbinder = ButterKnife.bind(this, view);
        // Kept for setKeepScreenOn, which createPlayer turns on when it builds a player.
        surfaceHolder = playerSurface.getHolder();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled timers stop their threads and accept no new tasks.
        hideTimer.cancel();
        progressTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the player that onPause released; playback itself still waits for visible.
        createPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any pending hide of the button and the progress polling before the player is
        // released.
        if (hideTask != null) {
            hideTask.cancel();
            hideTimer.purge();
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTimer.purge();
        }
        // releasePlayer also clears mediaLoaded, so the following onResume can build a new player.
        releasePlayer();
    }

    @OnClick
    void layoutClick() {
        playerBtn.setVisibility(View.VISIBLE);
        if (hideTask != null) {
            hideTask.cancel();
            hideTimer.purge();
        }
        // Each tap restarts the 1.5 s countdown: taps at 0 s and 1 s hide the button at 2.5 s.
        hideTimer.schedule(hideTask = new HideControlsTask(), 1500);
    }

    @OnClick
    void playerBtnClick() {
        // Does nothing without a created player, because releasePlayer sets mediaPlayer to null
        // until the next createPlayer.
        if (mediaPlayer == null) {
            return;
        }
        // The label shows the action the next tap performs: play while paused, pause while
        // playing.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playerBtn.setText(R.string.fa_play);
        } else {
            mediaPlayer.play();
            playerBtn.setText(R.string.fa_pause);
        }
    }

    private void createPlayer() {
        // Needs an attached context; mediaLoaded and loading stop a repeat call from creating
        // another LibVLC and player.
        if (getContext() != null && !mediaLoaded && !loading) {
            loading = true;
            libVlc = new LibVLC(getContext());
            mediaPlayer = new MediaPlayer(libVlc);
            surfaceHolder.setKeepScreenOn(true);
            IVLCVout vlcVout = mediaPlayer.getVLCVout();
            vlcVout.setVideoView(playerSurface);
            // Registers this fragment as the video layout listener, which leads to
            // onNewVideoLayout and adjustVideoLayout.
            vlcVout.attachViews(this);

            Media media;
            // A local copy of the video is preferred when the file exists; otherwise the item's
            // URL is streamed.
            if (liveObject.getLocalVideo() != null && liveObject.getLocalVideo().exists()) {
                media = new Media(libVlc, liveObject.getLocalVideo().getAbsolutePath());
            } else {
                media = new Media(libVlc, Uri.parse(liveObject.getUrl()));
            }

            mediaPlayer.setMedia(media);
            mediaPlayer.setEventListener(eventListener);
            // The player keeps its own hold on the media after setMedia, so this reference is
            // released at once.
            media.release();
            mediaLoaded = true;
            loading = false;
            startPlaybackIfReady();
        }
    }

    void startPlaybackIfReady() {
        // Requires loaded media, a visible page and a player not already reporting isPlaying.
        if (mediaLoaded && visible && mediaPlayer != null && !mediaPlayer.isPlaying()) {
            if (progressHud == null) {
                progressHud = KProgressHUD.create(getContext())
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setAnimationSpeed(2);
            }
            progressHud.show();
            mediaPlayer.play();
            if (progressTask != null) {
                progressTask.cancel();
            }
            // Polls every 20 ms after a 20 ms delay; each run posts its update to the main thread.
            progressTimer.scheduleAtFixedRate(progressTask = new ProgressUpdateTask(), 20, 20);
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            // The player is stopped, detached from the surface and released before the LibVLC
            // instance it was built from.
            mediaPlayer.stop();
            mediaPlayer.getVLCVout().detachViews();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (libVlc != null) {
            libVlc.release();
            libVlc = null;
        }
        // visible is left as is, so a later createPlayer while the page is shown starts playback
        // again.
        mediaLoaded = false;
    }

    /**
     * Called by VLC when the video geometry changes; the values are stored before
     * adjustVideoLayout reads them.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth,
                                 int visibleHeight, int sarNum, int sarDen) {
        this.videoWidth = width;
        this.videoHeight = height;
        this.sourceWidth = visibleWidth;
        this.sourceHeight = visibleHeight;
        this.sarNum = sarNum;
        this.sarDen = sarDen;
        adjustVideoLayout();
    }

    @Override
    public void onPageShown() {
        visible = true;
        createPlayer();
        // createPlayer may already have started playback; this second call covers a player built
        // earlier in onResume while the page was hidden.
        startPlaybackIfReady();
    }

    @Override
    public void onPageHidden() {
        visible = false;
        if (progressTask != null) {
            progressTask.cancel();
            progressTimer.purge();
        }

        // releasePlayer touches neither the spinner nor the poller, so both are stopped here.
        hideProgressHud();
        releasePlayer();
    }

    /**
     * Display modes read by applyAspectRatio and adjustVideoLayout; aspectMode is static, so every
     * instance shares it.
     */
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_SCREEN = 1;
    private static final int SURFACE_FILL = 2;
    private static final int SURFACE_16_9 = 3;
    private static final int SURFACE_4_3 = 4;
    private static final int SURFACE_ORIGINAL = 5;
    private static int aspectMode = SURFACE_BEST_FIT;

    /**
     * Tells VLC how to scale inside a display of displayW by displayH; scale 0 lets VLC fit the
     * video to its window.
     */
    private void applyAspectRatio(final int displayW, final int displayH) {
        switch (aspectMode) {
            case SURFACE_16_9:
            case SURFACE_4_3:
                mediaPlayer.setAspectRatio(aspectMode == SURFACE_16_9 ? "16:9" : "4:3");
                mediaPlayer.setScale(0f);
                break;
            case SURFACE_ORIGINAL:
                // Scale 1 shows the video at native size with no forced aspect ratio.
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(1);
                break;
            case SURFACE_BEST_FIT:
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(0f);
                break;
            case SURFACE_FIT_SCREEN:
            case SURFACE_FILL:
                // Without a current video track there is nothing to measure, so the player
                // settings stay as they were.
                final Media.VideoTrack vtrack = mediaPlayer.getCurrentVideoTrack();
                if (vtrack == null) {
                    break;
                }
                // These orientations mean the video is turned a quarter turn, so its width and
                // height trade places.
                final boolean videoSwapped = vtrack.orientation == Media.VideoTrack.Orientation.LeftBottom
                    || vtrack.orientation == Media.VideoTrack.Orientation.RightTop;
                if (aspectMode == SURFACE_FIT_SCREEN) {
                    int videoW = vtrack.width;
                    int videoH = vtrack.height;
                    if (videoSwapped) {
                        int swap = videoH;
                        videoH = videoW;
                        videoW = swap;
                    }
                    // Integer math applies the sample aspect ratio: 720 wide at 4:3 SAR gives 720
                    // * 4 / 3 = 960.
                    float sarVideoW = vtrack.sarNum != vtrack.sarDen
                        ? videoW * vtrack.sarNum / vtrack.sarDen : videoW;
                    float videoHeightF = videoH;
                    float screenW = displayW;
                    float screenH = displayH;
                    // Picks the scale that covers the screen: a 1920x1080 video on a 1080x1920
                    // screen has 0.5625 below 1.78, so scale = 1920 / 1080 ≈ 1.78 and the sides
                    // are cropped.
                    float scale = screenW / screenH >= sarVideoW / videoHeightF
                        ? screenW / sarVideoW : screenH / videoHeightF;
                    mediaPlayer.setScale(scale);
                    mediaPlayer.setAspectRatio(null);
                } else {
                    mediaPlayer.setScale(0f);
                    // Fill forces the display's own ratio, such as "1080:1920", swapped for a
                    // turned video.
                    mediaPlayer.setAspectRatio(!videoSwapped ? "" + displayW + ":" + displayH
                        : "" + displayH + ":" + displayW);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Computes the surface size from the decor view size and the visible video size with its
     * sample aspect ratio under aspectMode, then enlarges it by buffer over visible size.
     */
    private void adjustVideoLayout() {
        int w = getActivity().getWindow().getDecorView().getWidth();
        int h = getActivity().getWindow().getDecorView().getHeight();

        // A zero size means the window has no layout yet, so the surface is left unchanged.
        if (w * h == 0) {
            Log.e("Frind player","Invalid surface size");
            return;
        }

        mediaPlayer.getVLCVout().setWindowSize(w, h);

        ViewGroup.LayoutParams lp = playerSurface.getLayoutParams();
        // Before VLC reports a video size, the surface fills its parent and VLC handles the aspect
        // ratio.
        if (videoWidth * videoHeight == 0) {
            lp.width  = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            playerSurface.setLayoutParams(lp);
            applyAspectRatio(w, h);
            return;
        }

        // A surface still at match_parent may carry VLC settings from applyAspectRatio; they are
        // reset before the surface gets an explicit size.
        if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            mediaPlayer.setAspectRatio(null);
            mediaPlayer.setScale(0);
        }

        double dw = w, dh = h;
        int orientation = getResources().getConfiguration().orientation;
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;

        // Make the measured dimensions follow the current screen orientation
        if ((w > h && isPortrait) || (w < h && !isPortrait)) {
            dw = h;
            dh = w;
        }

        double displayWidth, displayAspectRatio;
        // Equal SAR terms mean square pixels; otherwise the visible width is stretched: 720x576 at
        // 16:15 gives width 768 and ratio 1.333.
        if (sarNum == sarDen) {
            displayWidth = sourceWidth;
            displayAspectRatio = sourceWidth / (double) sourceHeight;
        } else {
            displayWidth = sourceWidth * (double) sarNum / sarDen;
            displayAspectRatio = displayWidth / sourceHeight;
        }

        // Best fit with that 1.333 video on a 1080x1920 portrait window: 0.5625 < 1.333, so dh =
        // 1080 / 1.333 = 810 and dw stays 1080.
        double screenAr = dw / dh;
        switch (aspectMode) {
            case SURFACE_16_9:
                displayAspectRatio = 16.0 / 9.0;
                if (screenAr < displayAspectRatio) dh = dw / displayAspectRatio;
                else dw = dh * displayAspectRatio;
                break;
            case SURFACE_4_3:
                displayAspectRatio = 4.0 / 3.0;
                if (screenAr < displayAspectRatio) dh = dw / displayAspectRatio;
                else dw = dh * displayAspectRatio;
                break;
            case SURFACE_ORIGINAL:
                dh = sourceHeight;
                dw = displayWidth;
                break;
            case SURFACE_BEST_FIT: {
                    if (screenAr < displayAspectRatio) dh = dw / displayAspectRatio;
                    else dw = dh * displayAspectRatio;
                    break;
                }
            // Fit-screen takes the opposite branch, so one side overflows the window and the video
            // covers it; SURFACE_FILL keeps the full window size.
            case SURFACE_FIT_SCREEN: {
                    if (screenAr >= displayAspectRatio) dh = dw / displayAspectRatio;
                    else dw = dh * displayAspectRatio;
                    break;
                }
            default:
                break;
        }

        // With videoHeight 1088 and sourceHeight 1080, dh 810 becomes ceil(810 * 1088 / 1080) =
        // 816, leaving room for buffer padding.
        lp.width  = (int) Math.ceil(dw * videoWidth / sourceWidth);
        lp.height = (int) Math.ceil(dh * videoHeight / sourceHeight);
        playerSurface.setLayoutParams(lp);
        playerSurface.invalidate();
    }

    private static class MediaEventListener implements MediaPlayer.EventListener {

        private WeakReference<PlayerFragment> fragmentRef;

        MediaEventListener(PlayerFragment owner) {
            fragmentRef = new WeakReference<>(owner);
        }

        @Override
        public void onEvent(VLCEvent event) {
            handleEvent((MediaPlayer.Event)event);
        }

        /**
         * Drops events once the fragment is gone; event types not listed below are ignored.
         */
        public void handleEvent(MediaPlayer.Event event) {
            PlayerFragment owner = fragmentRef.get();
            if (owner == null) return;
            // Handle VLC event
            switch(event.type) {
                // Each of these states means loading is over, so the spinner is dismissed.
                case MediaPlayer.Event.Paused:
                case MediaPlayer.Event.Stopped:
                    owner.hideProgressHud();
                    break;

                case MediaPlayer.Event.Playing:
                    owner.hideProgressHud();
                    break;
                // At the end of the media the player is freed before the gallery moves on.
                case MediaPlayer.Event.EndReached:
                    owner.releasePlayer();
                    owner.advanceToNextPage();
                    break;
            }
        }
    }

    private void hideProgressHud() {
        if (progressHud != null) {
            progressHud.dismiss();
        }
    }

    /**
     * Runs on the timer thread, so the visibility change is posted to the main looper.
     */
    private class HideControlsTask extends TimerTask {

        @Override
        public void run() {
            new Handler(Looper.getMainLooper()).post(() -> {
                playerBtn.setVisibility(View.GONE);
            });
        }
    }

    private class ProgressUpdateTask extends TimerTask {

        @Override
        public void run() {
            new Handler(Looper.getMainLooper()).post(() -> {
                // The player may have been released between scheduling and this post, so the check
                // runs on the main thread just before use.
                if (liveProgress != null && mediaPlayer != null && libVlc != null) {
                    // getPosition is a fraction of the media length: 0.37 gives 37 percent; the
                    // bar stays hidden while the position is 0.
                    if (mediaPlayer.getPosition() > 0f) {
                        liveProgress.setVisibility(View.VISIBLE);
                        liveProgress.setProgress(Math.round(mediaPlayer.getPosition() * 100));
                    } else {
                        liveProgress.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

}

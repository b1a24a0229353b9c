/*
 * Full-screen libVLC video player for the path in the VIDEO_LOCATION extra. onResume builds a
 * fresh LibVLC and MediaPlayer and plays; onPause and the end-of-media event release both, so each
 * resume starts with a new player. libVLC reports frame geometry through onNewVideoLayout, which
 * stores it and calls updateVideoLayout to size the SurfaceView for the static videoScaleMode.
 * Tapping the layout shows the play/pause button, and a Timer task hides it 1.5 s after the last
 * tap.
 */
package com.lanlaria.activities.player;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanlaria.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VLCEvent;

public class PlayerActivity extends AppCompatActivity implements IVLCVout.OnNewVideoLayoutListener {

    @BindView(R.id.player_layout) View layout;
    @BindView(R.id.player_surface) SurfaceView playerSurface;

    @BindView(R.id.player_btn) Button playerBtn;

    // 0 best fit, 1 fit screen, 2 fill, 3 16:9, 4 4:3, 5 original size
    private static int videoScaleMode;

    private LibVLC libVlc;
    private MediaPlayer mediaPlayer = null;
    private String videoLocation;
    /**
     * These six fields hold the frame geometry last reported by onNewVideoLayout (buffer size,
     * visible area, sample aspect ratio), and updateVideoLayout reads all of them.
     */
    private int visibleWidth;
    private int visibleHeight;
    private int videoWidth;
    private int videoHeight;
    private int sarNum;
    private int sarDen;

    /**
     * One timer thread serves every hide task; hideTask is the one still pending, so the next tap
     * can cancel it.
     */
    private Timer hideTimer = new Timer();
    private HideButtonTask hideTask = null;

    /**
     * Timer callbacks run on the timer thread, so the visibility change is posted to the UI
     * thread, where views may be touched.
     */
    private class HideButtonTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playerBtn.setVisibility(View.GONE);
                }
            });
        }
    }

    private MediaPlayer.EventListener eventListener = new PlayerEventListener(PlayerActivity.this);
    /**
     * The listener holds the activity only through a WeakReference, so the native player's
     * listener does not keep the activity strongly reachable; it reacts only to EndReached, by
     * releasing the player.
     */
    private static class PlayerEventListener implements MediaPlayer.EventListener {
        private WeakReference<PlayerActivity> activityRef;

        PlayerEventListener(PlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onEvent(VLCEvent event) {
            handleEvent((MediaPlayer.Event) event);
        }

        public void handleEvent(MediaPlayer.Event event) {
            PlayerActivity activity = activityRef.get();
            switch (event.type) {
                case MediaPlayer.Event.EndReached:
                    activity.stopPlayback();
                    break;
            }
        }
    };

    private boolean playOnResume = false;
    private boolean surfaceReady = false;
    private SurfaceHolder surfaceHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_player);


        ButterKnife.bind(this);

        videoLocation = getIntent().getExtras().getString("VIDEO_LOCATION");
        surfaceHolder = playerSurface.getHolder();
    }

    /**
     * Each tap restarts the countdown: the pending task is cancelled and purged from the timer
     * queue, then a new one is scheduled 1500 ms out. Taps at 0 ms and 1000 ms therefore hide the
     * button at 2500 ms.
     */
    @OnClick(R.id.player_layout)
    void layoutClick() {
        playerBtn.setVisibility(View.VISIBLE);
        if (hideTask != null) {
            hideTask.cancel();
            hideTimer.purge();
        }
        hideTimer.schedule((hideTask = new HideButtonTask()), 1500);
    }

    @OnClick(R.id.player_btn)
    void playerBtnClick() {
        // No player exists between onPause and onResume, or after playback has ended, so taps in
        // those windows are ignored.
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playerBtn.setText(R.string.fa_play);
        } else {
            mediaPlayer.play();
            playerBtn.setText(R.string.fa_pause);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startPlayback(videoLocation);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPlayback();
    }

    @Override
    protected void onDestroy() {
        hideTimer.cancel();
        super.onDestroy();
    }

    /**
     * attachViews registers this activity as the layout listener before play(), so frame geometry
     * reaches onNewVideoLayout; every call builds a new LibVLC and must be paired with
     * stopPlayback.
     */
    private void startPlayback(String mediaPath) {
        libVlc = new LibVLC(PlayerActivity.this);
        mediaPlayer = new MediaPlayer(libVlc);
        surfaceHolder.setKeepScreenOn(true);
        final IVLCVout vlcVout = mediaPlayer.getVLCVout();
        vlcVout.setVideoView(playerSurface);
        vlcVout.attachViews(this);
        Media media= new Media(libVlc, mediaPath);
        mediaPlayer.setMedia(media);
        mediaPlayer.setEventListener(eventListener);
        media.release();
        mediaPlayer.play();
    }

    /**
     * Releases the player before its LibVLC and nulls both, so a second call, such as onPause
     * after EndReached, does nothing.
     */
    private void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.getVLCVout().detachViews();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (libVlc != null) {
            libVlc.release();
            libVlc = null;
        }
    }


    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        this.visibleWidth = visibleWidth;
        this.visibleHeight = visibleHeight;
        this.videoWidth = width;
        this.videoHeight = height;
        this.sarNum = sarNum;
        this.sarDen = sarDen;
        updateVideoLayout();
    }


    /**
     * Used only while the frame size is unknown: instead of resizing the view, it asks libVLC
     * itself to scale into the lw×lh window.
     */
    private void applyScaleMode(int lw, int lh) {
        switch (videoScaleMode) {
            case 0:
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(0);
                break;
            case 1:
            case 2:
                Media.VideoTrack vtrack = mediaPlayer.getCurrentVideoTrack();
                if (vtrack == null)
                    return;
                final boolean videoSwapped = vtrack.orientation == Media.VideoTrack.Orientation.LeftBottom
                        || vtrack.orientation == Media.VideoTrack.Orientation.RightTop;
                if (videoScaleMode == 1) {
                    int vw = vtrack.width;
                    int vh = vtrack.height;
                    if (videoSwapped) {
                        int swap = vw;
                        vw = vh;
                        vh = swap;
                    }
                    /* Apply the sample aspect ratio when it is not 1:1 */
                    float videoW = vtrack.sarNum != vtrack.sarDen ? vw * vtrack.sarNum / vtrack.sarDen : vw;
                    float videoH = vh;

                    float dw = lw;
                    float dh = lh;

                    // Mode 1 takes the larger scale so the window is covered. A 1920x1080 window
                    // with a 640x480 track gives 1.78 >= 1.33, so scale = 1920/640 = 3, a
                    // 1920x1440 frame with the height cropped.
                    float scale = dw / dh >= videoW / videoH ? dw / videoW : dh / videoH;
                    mediaPlayer.setScale(scale);
                    mediaPlayer.setAspectRatio(null);
                } else {
                    mediaPlayer.setScale(0);
                    // Mode 2 stretches the picture by forcing the window's own ratio, such as
                    // "1920:1080", reversed for quarter-turned tracks.
                    mediaPlayer.setAspectRatio(!videoSwapped ? ""+lw+":"+lh
                            : ""+lh+":"+lw);
                }

                break;
            case 3:
                mediaPlayer.setAspectRatio("16:9");
                mediaPlayer.setScale(0);
                break;
            case 4:
                mediaPlayer.setAspectRatio("4:3");
                mediaPlayer.setScale(0);
                break;
            case 5:
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(1);
                break;
        }
    }

    private void updateVideoLayout() {
        int sw = getWindow().getDecorView().getWidth();
        int sh = getWindow().getDecorView().getHeight();
        // A zero width or height aborts the pass; sizing then waits for the next onNewVideoLayout.
        if (sw * sh == 0) {
            Log.e("Frind PlayerActivity", "Invalid surface size");
            return;
        }

        mediaPlayer.getVLCVout().setWindowSize(sw, sh);

        ViewGroup.LayoutParams lp = playerSurface.getLayoutParams();
        if (videoWidth * videoHeight == 0) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            playerSurface.setLayoutParams(lp);
            applyScaleMode(sw, sh);
            return;
        }
        // libVLC's own scaling is reset only while both params are still MATCH_PARENT; after a
        // sized pass, lp holds pixel sizes and this step is skipped.
        if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            /* We handle the placement of the video using Android View LayoutParams */
            mediaPlayer.setAspectRatio(null);
            mediaPlayer.setScale(0);
        }
        double dw = sw, dh = sh;
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // When the decor size disagrees with the configured orientation, the two sides are
        // swapped: a 1080x1920 decor in landscape becomes dw=1920, dh=1080.
        if (sw > sh && isPortrait || sw < sh && !isPortrait) {
            dw = sh;
            dh = sw;
        }
        double ar, vw;
        if (sarDen == sarNum) {
    /* No indication about the density, assuming 1:1 */
            vw = visibleWidth;
            ar = visibleWidth / (double) visibleHeight;
        } else {
    /* Use the specified aspect ratio */
            vw = visibleWidth * (double) sarNum / sarDen;
            ar = vw / visibleHeight;
        }
        // dar is the window ratio and ar the display ratio of the visible picture. In mode 0, a
        // 1920x1080 window with 640x480 visible gives dar 1.78 >= ar 1.33, so dw = 1080 * 1.33 =
        // 1440, pillarboxed.
        double dar = dw / dh;
        switch (videoScaleMode) {
            case 0:
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case 1:
                // Mode 1 grows the other side instead: the same input gives dh = 1920 / 1.33 =
                // 1440, overflowing the window.
                if (dar >= ar)
                    dh = dw / ar; /* horizontal */
                else
                    dw = dh * ar; /* vertical */
                break;
            // Mode 2 keeps the whole window whatever the video ratio; mode 5 uses the visible
            // size, widened by the sample aspect ratio.
            case 2:
                break;
            case 3:
                ar = 16.0 / 9.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case 4:
                ar = 4.0 / 3.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case 5:
                dh = visibleHeight;
                dw = vw;
                break;
        }

        // set display size
        lp.width  = (int) Math.ceil(dw * videoWidth / visibleWidth);
        // The view is sized for the whole buffer so that padding falls outside the box: 1080
        // visible rows in a 1088-row buffer with dh=1080 gives ceil(1080*1088/1080) = 1088.
        lp.height = (int) Math.ceil(dh * videoHeight / visibleHeight);
        playerSurface.setLayoutParams(lp);

        playerSurface.invalidate();
    }
}

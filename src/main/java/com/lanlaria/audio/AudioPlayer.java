/*
 * Wraps a MediaPlayer that is created on the first toggle(), prepared synchronously from the
 * stored context and Uri, and released again when playback completes, so the next toggle starts
 * from the beginning. While playing, a Runnable on the main-thread Handler refreshes the seek bar
 * and the time text every 100 ms, and stops re-posting once playback is paused or over. The
 * buttons, seek bar and time view are optional and are null-checked before use. Setting one shows
 * the current state at once.
 */
package com.lanlaria.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;

/**
 * Plays one voice note and drives the controls of the row that shows it: play and pause buttons, the seek
 * bar and the "m:ss" playback time. The setters return the player, so a recycled row can take it over.
 */
public class AudioPlayer {

    private static final long TICK_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private Context context;
    private Uri source;
    private View playButton;
    private View pauseButton;
    private SeekBar seekBar;
    private TextView playbackTimeView;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            showPosition();
            // When paused or finished the tick is not re-posted, so the loop ends by itself;
            // toggle() also removes any pending tick on pause.
            if (isPlaying()) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public AudioPlayer setDataSource(Context context, Uri source) {
        // Only the application context is kept, so the player holds no reference to an activity
        // context.
        this.context = context.getApplicationContext();
        this.source = source;
        return this;
    }

    public AudioPlayer setPlayButton(View playButton) {
        this.playButton = playButton;
        showState();
        return this;
    }

    public AudioPlayer setPauseButton(View pauseButton) {
        this.pauseButton = pauseButton;
        showState();
        return this;
    }

    public AudioPlayer setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser filters out the setProgress calls made by showPosition, which would
                // otherwise seek the player to its own position on every tick.
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                    showPosition();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        return this;
    }

    public AudioPlayer setPlaybackTimeView(TextView playbackTimeView) {
        this.playbackTimeView = playbackTimeView;
        showPosition();
        return this;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public int getPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    /** Starts or pauses; the first call prepares the player. */
    public void toggle() {
        // When preparation fails the call returns without changing the buttons.
        if (mediaPlayer == null && !prepare()) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(tick);
        } else {
            mediaPlayer.start();
            handler.post(tick);
        }
        showState();
    }

    private boolean prepare() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(context, source);
            mediaPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = null;
            return false;
        }
        // Releasing on completion leaves mediaPlayer null afterwards, so isPlaying() is false and
        // showState() brings the play button back.
        mediaPlayer.setOnCompletionListener(player -> {
            handler.removeCallbacks(tick);
            player.seekTo(0);
            showPosition();
            player.release();
            mediaPlayer = null;
            showState();
        });
        if (seekBar != null) {
            // Seek bar units are milliseconds, the same as seekTo() and getCurrentPosition(), so
            // progress maps straight to a playback position.
            seekBar.setMax(mediaPlayer.getDuration());
        }
        return true;
    }

    private void showState() {
        boolean playing = isPlaying();
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    private void showPosition() {
        int position = getPosition();
        if (seekBar != null && mediaPlayer != null) {
            seekBar.setMax(getDuration());
            seekBar.setProgress(position);
        }
        if (playbackTimeView != null) {
            // The position in milliseconds becomes minutes and two-digit seconds: 75300 ms is 75
            // s, shown as 1:15; with no player it reads 0:00.
            int seconds = position / 1000;
            playbackTimeView.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
        }
    }
}

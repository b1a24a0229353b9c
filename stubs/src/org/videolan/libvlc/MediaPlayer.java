// Stand-in for libVLC (org.videolan.libvlc), a native media engine that cannot be had here: it plays nothing and
// reports the player's events (playing, paused, stopped, end reached) so the project's players run.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

/**
 * Decodes nothing: play() reports Playing and then, as the media yields no frames, EndReached; pause() and stop()
 * report Paused and Stopped. Events come on the main thread, like the engine's. No video track is ever known.
 */
public class MediaPlayer {
    public static class Event extends VLCEvent {
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;

        Event(int type) {
            super(type);
        }
    }

    public interface EventListener {
        void onEvent(VLCEvent event);
    }

    private final LibVLC libVLC;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private Media media;
    private EventListener eventListener;
    private boolean playing;
    private float position;
    private String aspectRatio;
    private float scale;

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        this.media = media;
        position = 0f;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void play() {
        if (media == null) {
            return;
        }
        playing = true;
        post(Event.Playing);
        playing = false;
        position = 1f;
        post(Event.EndReached);
    }

    public void pause() {
        if (playing) {
            playing = false;
            post(Event.Paused);
        }
    }

    public void stop() {
        playing = false;
        position = 0f;
        post(Event.Stopped);
    }

    public void release() {
        eventListener = null;
        media = null;
        vout.detachViews();
    }

    public boolean isPlaying() {
        return playing;
    }

    public float getPosition() {
        return position;
    }

    public void setAspectRatio(String aspect) {
        aspectRatio = aspect;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public Media.VideoTrack getCurrentVideoTrack() {
        return null;
    }

    private void post(int type) {
        final Event event = new Event(type);
        handler.post(() -> {
            EventListener listener = eventListener;
            if (listener != null) listener.onEvent(event);
        });
    }

    private static class Vout implements IVLCVout {
        private SurfaceView videoView;
        private OnNewVideoLayoutListener layoutListener;
        private int windowWidth;
        private int windowHeight;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            videoView = videoSurfaceView;
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            layoutListener = onNewVideoLayoutListener;
        }

        @Override
        public void detachViews() {
            layoutListener = null;
        }

        @Override
        public void setWindowSize(int width, int height) {
            windowWidth = width;
            windowHeight = height;
        }
    }
}

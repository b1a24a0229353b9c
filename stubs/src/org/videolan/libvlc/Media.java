// Stand-in for libVLC (org.videolan.libvlc), a native media engine that cannot be had here: it plays nothing and
// reports the player's events (playing, paused, stopped, end reached) so the project's players run.
package org.videolan.libvlc;

import android.net.Uri;

import java.io.File;

public class Media {
    public static class VideoTrack {
        public static class Orientation {
            public static final int TopLeft = 0;
            public static final int LeftBottom = 1;
            public static final int RightTop = 2;
        }

        public final int width;
        public final int height;
        public final int sarNum;
        public final int sarDen;
        public final int orientation;

        VideoTrack(int width, int height, int sarNum, int sarDen, int orientation) {
            this.width = width;
            this.height = height;
            this.sarNum = sarNum;
            this.sarDen = sarDen;
            this.orientation = orientation;
        }
    }

    private final LibVLC libVLC;
    private final Uri uri;
    private boolean released;

    public Media(LibVLC libVLC, String path) {
        this(libVLC, Uri.fromFile(new File(path)));
    }

    public Media(LibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public void release() {
        released = true;
    }
}

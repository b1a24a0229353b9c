// Stand-in for libVLC (org.videolan.libvlc), a native media engine that cannot be had here: it plays nothing and
// reports the player's events (playing, paused, stopped, end reached) so the project's players run.
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {
    private final Context context;
    private boolean released;

    public LibVLC(Context context) {
        this.context = context;
    }

    public void release() {
        released = true;
    }
}

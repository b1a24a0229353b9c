// Stand-in for libVLC (org.videolan.libvlc), a native media engine that cannot be had here: it plays nothing and
// reports the player's events (playing, paused, stopped, end reached) so the project's players run.
package org.videolan.libvlc;

public class VLCEvent {
    public final int type;

    protected VLCEvent(int type) {
        this.type = type;
    }
}

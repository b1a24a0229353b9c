// Stand-in for the WebRTC library (org.webrtc), a native media engine that cannot be had here: it makes offers and
// answers as SDP text and reports call states, so the project's call code runs. No audio or video is carried.
package org.webrtc;

/** The shared rendering context; the stand-in renders nothing, so the context is only a token to hand around. */
public class EglBase {
    public interface Context {
    }

    private final Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }
}

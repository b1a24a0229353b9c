package com.galbevio.jinglecalls.rtc

import android.util.Log
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * A utility observer which just logs failures to set a description.
 */
internal open class LoggingSdpObserver : SdpObserver {
    override fun onCreateSuccess(sessionDescription: SessionDescription) {}

    override fun onSetSuccess() {}

    override fun onCreateFailure(error: String) {}

    /**
     * Only set failures are logged; creation failures are ignored unless a subclass overrides
     * this.
     */
    override fun onSetFailure(error: String) {
        Log.d("SDP Observer", "Error: $error")
    }
}

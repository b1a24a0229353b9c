/*
 * Finds a camera capturer, preferring front-facing cameras. Its companion holds one EGL base that
 * is shared by the controller's hardware video factories and by the peer sessions.
 */
package com.galbevio.jinglecalls.rtc

import org.webrtc.Camera1Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.EglBase
import org.webrtc.VideoCapturer

class RtcVideoHelper {
    fun createCapturer(): VideoCapturer? {
        return findCapturer(Camera1Enumerator(false))
    }

    /**
     * Uses two passes: the first front camera whose capturer can be created wins, and otherwise
     * the first back camera that works. For example, a device with only a rear camera gets that
     * camera from the second pass, and with no working camera the result is null.
     */
    private fun findCapturer(enumerator: CameraEnumerator): VideoCapturer? {
        val deviceNames = enumerator.deviceNames
        for (deviceName in deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                val videoCapturer = enumerator.createCapturer(deviceName, null)
                if (videoCapturer != null) return videoCapturer
            }
        }
        for (deviceName in deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                val videoCapturer = enumerator.createCapturer(deviceName, null)
                if (videoCapturer != null) return videoCapturer
            }
        }
        return null
    }

    companion object EglCompanion {
        /**
         * Created once, when the companion is first used, so every read of eglBaseContext returns
         * the context of this same EglBase.
         */
        private val eglBase: EglBase = EglBase.create()

        val eglBaseContext: EglBase.Context
            get() = eglBase.getEglBaseContext()
    }
}

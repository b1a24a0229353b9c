/*
 * Holds the ICE servers, video width, height and frame rate, and per-state call timeouts.
 * Instances come only from Builder, which starts from fixed defaults and refuses to build without
 * an ICE server.
 */
package com.galbevio.jinglecalls.rtc

import org.webrtc.PeerConnection

class RtcConfiguration private constructor(
        val iceServers: List<PeerConnection.IceServer>,
        val width: Int, val height: Int, val frameRate: Int,
        val waitTimeout: Long,
        val presenceTimeout: Long,
        val ringingTimeout: Long,
        val answeredTimeout: Long
) {

    /**
     * Only ICE servers can be set here; the size, frame rate and timeouts keep their defaults.
     */
    class Builder {
        private val iceServers = ArrayList<PeerConnection.IceServer>()
        private var width: Int = 1920
        private var height: Int = 1080
        private var frameRate = 60
        /**
         * Timeouts are milliseconds, since Call passes them to Timer.schedule: 30 s for wait,
         * presence and answered, and 60 s for ringing.
         */
        private var waitTimeout = 30000L
        private var presenceTimeout = 30000L
        private var ringingTimeout = 60000L
        private var answeredTimeout = 30000L

        fun addIceServer(iceServer: String, username: String, password: String) = apply {
            iceServers.add(PeerConnection.IceServer.builder(iceServer)
                    .setUsername(username)
                    .setPassword(password)
                    .createIceServer())
        }

        @Throws(IllegalStateException::class)
        fun build(): RtcConfiguration {
            if (iceServers.isEmpty()) {
                throw IllegalStateException("You must add at least one ICE server")
            }

            return RtcConfiguration(iceServers, width, height, frameRate, waitTimeout, presenceTimeout, ringingTimeout, answeredTimeout)
        }
    }

    companion object
}

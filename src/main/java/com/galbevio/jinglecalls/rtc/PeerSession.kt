/*
 * Manages one WebRTC peer connection for a Call. The constructor builds the constraints, then the
 * connection with a local stream that always carries audio and carries video only when the call
 * enables it and a camera capturer exists. An outgoing call then calls createOffer, and an
 * incoming call calls applyRemoteOffer; both end in LocalSdpObserver, which stores the local SDP
 * on the call, sets it and hands the call back to the controller. Local ICE candidates are batched
 * on a Timer. Remote candidates that arrive before a remote description is set wait in
 * call.remoteCandidates until applyQueuedCandidates runs.
 */
package com.galbevio.jinglecalls.rtc

import com.galbevio.jinglecalls.common.Call
import com.galbevio.jinglecalls.sdp.SdpDescription
import java.util.Timer
import java.util.TimerTask
import org.webrtc.AudioTrack
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription
import org.webrtc.VideoCapturer
import org.webrtc.VideoSink
import org.webrtc.VideoTrack

class PeerSession(
    private val rtcController: RtcController,
    private val configuration: RtcConfiguration,
    private val call: Call,
    videoHelper: RtcVideoHelper?,
    val remoteRender: VideoSink?,
    private val localRender: VideoSink?
) {
    private var peerConnection: PeerConnection? = null
    /**
     * Null when the helper finds no usable camera, and then no video track is added.
     */
    private var videoCapturer: VideoCapturer? = videoHelper?.createCapturer()
    private lateinit var audioConstraints: MediaConstraints
    private lateinit var sdpConstraints: MediaConstraints
    /**
     * Width, height and frame rate stay 0 unless the call enables video; createConstraints copies
     * them from the configuration.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    private var videoFps = 0

    /**
     * Each access is synchronized on the list, because queueIceCandidate and the Timer thread both
     * touch it.
     */
    private val pendingCandidates: MutableList<IceCandidate> = ArrayList()
    private val timer = Timer()
    private var candidateTimer: TimerTask? = null

    private val sdpObserver = LocalSdpObserver()

    /**
     * Order matters: createPeerConnection reaches audioConstraints and the video size and rate
     * through the track builders, and createConstraints sets those first.
     */
    init {
        createConstraints()
        createPeerConnection()
    }

    private fun createConstraints() {
        audioConstraints = MediaConstraints()
        if (call.videoEnabled) {
            videoWidth = configuration.width
            videoHeight = configuration.height
            videoFps = configuration.frameRate
        }
        sdpConstraints = MediaConstraints()
        sdpConstraints.mandatory.add(
            MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true")
        )
        // The offer or answer asks for remote video only on video calls, but always asks for
        // remote audio.
        sdpConstraints.mandatory.add(
            MediaConstraints.KeyValuePair(
                "OfferToReceiveVideo", if (call.videoEnabled) "true" else "false"
            )
        )
    }

    private fun createPeerConnection() {
        pendingCandidates.clear()

        val rtcConfiguration = PeerConnection.RTCConfiguration(configuration.iceServers)
        // TCP candidates are off, all media shares one bundled transport with RTCP muxed,
        // gathering goes on after the first pass, and DTLS-SRTP uses ECDSA certificates.
        rtcConfiguration.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED
        rtcConfiguration.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
        rtcConfiguration.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
        rtcConfiguration.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        rtcConfiguration.enableDtlsSrtp = true
        rtcConfiguration.keyType = PeerConnection.KeyType.ECDSA

        val factory = rtcController.factory
        if (call.videoEnabled) {
            // The same shared EGL context from RtcVideoHelper is passed for both encoding and
            // decoding.
            factory.setVideoHwAccelerationOptions(RtcVideoHelper.eglBaseContext, RtcVideoHelper.eglBaseContext)
        }
        val observer: PeerObserver = PeerObserver(this)
        peerConnection = factory.createPeerConnection(rtcConfiguration, observer)
        // If the factory returns null, no stream is added, and later methods that use
        // peerConnection!! throw.
        peerConnection?.let {
            val stream = factory.createLocalMediaStream("ARDAMS")
            stream.addTrack(createAudioTrack())
            if (call.videoEnabled && videoCapturer != null) {
                stream.addTrack(createVideoTrack())
            }
            it.addStream(stream)
        }
    }

    private fun createAudioTrack(): AudioTrack {
        val factory = rtcController.factory
        val audioTrack = factory.createAudioTrack("ARDAMSa0", factory.createAudioSource(audioConstraints))
        audioTrack.setEnabled(true)
        return audioTrack
    }

    private fun createVideoTrack(): VideoTrack {
        val factory = rtcController.factory
        val videoSource = factory.createVideoSource(videoCapturer)
        // Only reached when the helper returned a capturer, so a call without a camera carries
        // audio alone.
        videoCapturer!!.startCapture(videoWidth, videoHeight, videoFps)
        val track = factory.createVideoTrack("ARDAMSv0", videoSource)
        track.setEnabled(true)
        track.addSink(localRender)
        return track
    }

    /**
     * The result arrives asynchronously in sdpObserver.
     */
    fun createOffer() {
        peerConnection!!.createOffer(sdpObserver, sdpConstraints)
    }

    fun applyRemoteOffer() {
        // The answer is created only after the remote offer is set, and the parked remote
        // candidates are applied before it.
        peerConnection!!.setRemoteDescription(object : LoggingSdpObserver() {
            override fun onSetSuccess() {
                applyQueuedCandidates()
                peerConnection!!.createAnswer(sdpObserver, sdpConstraints)
            }
        }, call.remoteSdp as SessionDescription)
    }

    // Candidates gathered within 500 ms of each other are sent as one batch.
    fun queueIceCandidate(candidate: IceCandidate) {
        // Each new candidate cancels the waiting task and schedules a fresh one, so a batch goes
        // out 500 ms after the last candidate. For example, candidates at 0, 200 and 400 ms are
        // all sent together at about 900 ms. purge drops the cancelled task from the timer queue.
        candidateTimer?.let {
            it.cancel()
            timer.purge()
            candidateTimer = null
        }
        synchronized(pendingCandidates) {
            pendingCandidates.add(candidate)
        }
        candidateTimer = CandidateTimerTask()
        timer.schedule(candidateTimer, 500)
    }

    private inner class CandidateTimerTask : TimerTask() {
        override fun run() {
            drainPendingCandidates()
        }
    }

    /**
     * Runs on the Timer thread, and an empty list is not sent.
     */
    private fun drainPendingCandidates() {
        synchronized(pendingCandidates) {
            if (pendingCandidates.isNotEmpty()) {
                call.addLocalCandidates(pendingCandidates)
                rtcController.sendIceCandidates(call, pendingCandidates)
                pendingCandidates.clear()
            }
        }
    }

    /**
     * Candidates that arrive before any remote description exists are parked on the call.
     * applyRemoteOffer or applyRemoteAnswer hands them over once setRemoteDescription succeeds.
     */
    fun addRemoteCandidates(candidates: List<IceCandidate>) {
        if (peerConnection!!.remoteDescription == null) {
            synchronized(call.remoteCandidates) {
                call.remoteCandidates.addAll(candidates)
            }
        } else {
            for (candidate in candidates) {
                peerConnection!!.addIceCandidate(candidate)
            }
        }
    }

    fun applyQueuedCandidates() {
        synchronized(call.remoteCandidates) {
            for (candidate in call.remoteCandidates) {
                peerConnection!!.addIceCandidate(candidate)
            }
            call.remoteCandidates.clear()
        }
    }

    /**
     * timer.cancel discards any batch still waiting, so local candidates queued in the last 500 ms
     * are never sent.
     */
    fun close() {
        videoCapturer?.stopCapture()
        videoCapturer?.dispose()
        peerConnection?.close()
        timer.cancel()
    }

    fun reportEstablished() {
        rtcController.markEstablished(call)
    }

    /**
     * Reached through RtcController.onCallAnswered for outgoing calls once call.remoteSdp holds
     * the answer; no SDP is created here.
     */
    fun applyRemoteAnswer() {
        peerConnection!!.setRemoteDescription(object : LoggingSdpObserver() {
            override fun onSetSuccess() {
                applyQueuedCandidates()
            }
        }, call.remoteSdp as SessionDescription)
    }

    /**
     * Serves both offer and answer. On creation it stores the SDP on the call and sets it locally,
     * passing itself as the observer, so onSetSuccess fires after the local description is set.
     * The remote descriptions use separate observers.
     */
    private inner class LocalSdpObserver : LoggingSdpObserver() {
        override fun onCreateSuccess(description: SessionDescription) {
            call.localSdp = SdpDescription(description)
            peerConnection!!.setLocalDescription(this, description)
        }

        override fun onSetSuccess() {
            rtcController.dispatchCall(call)
        }
    }
}

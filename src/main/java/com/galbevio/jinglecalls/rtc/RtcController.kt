/*
 * Owns the PeerConnectionFactory and at most one PeerSession, and links the session to the call
 * layer. On construction it initializes WebRTC and builds a factory whose hardware video encoder
 * and decoder use the shared EGL context. startOutgoingCall and startIncomingCall replace the
 * session and then start an offer or apply the remote offer. The session calls back into
 * sendIceCandidates, dispatchCall and markEstablished, which forward to sipManager and
 * callManager. Both of those are lateinit and must be assigned before the first session reaches
 * those callbacks.
 */
package com.galbevio.jinglecalls.rtc

import android.content.Context
import com.galbevio.jinglecalls.call.CallManager
import com.galbevio.jinglecalls.common.Call
import com.galbevio.jinglecalls.events.CallListener
import org.webrtc.HardwareVideoDecoderFactory
import org.webrtc.HardwareVideoEncoderFactory
import org.webrtc.IceCandidate
import org.webrtc.PeerConnectionFactory
import org.webrtc.VideoSink

class RtcController(
    context: Context, val rtcConfiguration: RtcConfiguration
) {
    val factory: PeerConnectionFactory
    lateinit var callManager: CallManager
    private val capturerHelper = RtcVideoHelper()
    /**
     * Only one session is held; createSession overwrites it, and closeSession closes it and clears
     * it.
     */
    private var session: PeerSession? = null
    lateinit var sipManager: CallListener

    init {
        val initializationOptions = PeerConnectionFactory.InitializationOptions
            .builder(context)
            .setFieldTrials("")
            .setEnableVideoHwAcceleration(true).createInitializationOptions()
        PeerConnectionFactory.initialize(initializationOptions)
        factory = PeerConnectionFactory.builder()
            .setVideoEncoderFactory(
                HardwareVideoEncoderFactory(
                    RtcVideoHelper.eglBaseContext, false, false
                )
            )
            .setVideoDecoderFactory(HardwareVideoDecoderFactory(RtcVideoHelper.eglBaseContext))
            .createPeerConnectionFactory()

    }

    fun startOutgoingCall(call: Call, renderer: VideoSink?, videoSink: VideoSink?) {
        createSession(call, renderer, videoSink)
        session!!.createOffer()
    }

    fun startIncomingCall(call: Call, renderer: VideoSink?, videoSink: VideoSink?) {
        createSession(call, renderer, videoSink)
        session!!.applyRemoteOffer()
    }

    private fun createSession(call: Call, renderer: VideoSink?, videoSink: VideoSink?) {
        session = PeerSession(
            this, rtcConfiguration, call, capturerHelper, renderer, videoSink
        )
    }

    fun sendIceCandidates(call: Call, candidates: List<IceCandidate>) {
        sipManager.onIceCandidates(call, candidates)
    }

    /**
     * Does nothing when there is no session.
     */
    fun closeSession() {
        if (session != null) {
            session!!.close()
            session = null
        }
    }

    /**
     * Called from the session's LocalSdpObserver once a local description has been set.
     */
    fun dispatchCall(call: Call) {
        if (call.type == Call.Type.OUTGOING) {
            sipManager.onCallEnded(call)
        } else {
            sipManager.onCallConnected(call)
        }
    }

    /**
     * An incoming call set its remote offer in startIncomingCall, so only outgoing calls apply a
     * remote answer here.
     */
    fun onCallAnswered(call: Call) {
        if (call.type == Call.Type.OUTGOING) {
            session!!.applyRemoteAnswer()
        }
    }

    /**
     * call.sessionId must be non-null, or the !! throws.
     */
    fun markEstablished(call: Call) {
        callManager.onCallStateChanged(call.sessionId!!, Call.State.ESTABLISHED)
    }

    /**
     * Candidates that arrive while no session exists are dropped.
     */
    fun addRemoteCandidates(candidates: List<IceCandidate>) {
        if (session != null) {
            session!!.addRemoteCandidates(candidates)
        }
    }

    companion object PeerFactoryCompanion
}

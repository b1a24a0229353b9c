package com.galbevio.jinglecalls.common

import com.galbevio.jinglecalls.JingleCalls
import com.galbevio.jinglecalls.rtc.RtcConfiguration
import com.galbevio.jinglecalls.sdp.SdpDescription
import com.galbevio.jinglecalls.util.createTimerTask
import java.util.Timer
import java.util.TimerTask
import org.webrtc.IceCandidate
import org.webrtc.VideoSink

/**
 * A call to a remote party; a state change arms a timer that hangs the call up when the state's
 * timeout runs out.
 */
class Call(
        @Transient private val fallbackSessionId: String? = null,
        /**
         * Type of call.
         * Indicates the direction of the call
         */
        val type: Type,
        /**
         * ICE server and peer connection configuration
         */
        private val configuration: RtcConfiguration,
        /**
         * Whether video is enabled for the call or not
         */
        var videoEnabled: Boolean = false
) {
    /**
     * Set only by the secondary constructor; with the primary one it must be assigned before
     * hashCode is used, or that call throws.
     */
    lateinit var interlocutor: Interlocutor
    var localSdp: SdpDescription? = null
        get() {
            return field
        }
    var remoteSdp: SdpDescription? = null
    var state: State? = null
        set(value) {
            // Setting the same state again does not restart its timer.
            if (field != value) {
                // A terminated call has released its timer thread; leaving that state needs a new one.
                if (field == State.TERMINATED) timer = Timer()
                field = value
                val timeout = when (value) {
                    State.WAIT -> configuration.waitTimeout
                    State.WAIT_FOR_PRESENCE -> configuration.presenceTimeout
                    State.RINGING -> configuration.ringingTimeout
                    State.ANSWERED -> configuration.answeredTimeout
                    State.ESTABLISHED -> null
                    State.TERMINATED -> null
                    // Busy ends the call after 5000 ms, whatever the configuration says.
                    State.BUSY -> 5000L
                    else -> null
                }
                // A null timeout only cancels the pending task, so established and terminated
                // calls never end on their own.
                resetTimer(timeout)
                if (value == State.TERMINATED) timer.cancel()
            }
        }
    val localCandidates = mutableListOf<IceCandidate>()
    val remoteCandidates = mutableListOf<IceCandidate>()

    @Transient
    private var resetTask: TimerTask? = null
    @Transient
    private var timer = Timer()

    constructor(
            type: Type,
            interlocutor: Interlocutor,
            configuration: RtcConfiguration,
            videoEnabled: Boolean
    ) : this(null, type, configuration, videoEnabled) {
        this.interlocutor = interlocutor
    }

    /**
     * The Jingle session id of the call.
     */
    val sessionId: String?
        get() {
            // For outgoing calls the name comes from our own description, for incoming ones from
            // the remote description; fallbackSessionId is used when that description or its sid is
            // null.
            val sdp = if (type == Type.OUTGOING) localSdp else remoteSdp
            return sdp?.sid ?: fallbackSessionId
        }

    /**
     * Guarded by the list's own lock so candidates can be added from several threads.
     */
    fun addLocalCandidates(localCandidates: List<IceCandidate>) {
        synchronized(this.localCandidates) { this.localCandidates.addAll(localCandidates) }
    }

    fun addRemoteCandidates(remoteCandidates: List<IceCandidate>) {
        synchronized(this.remoteCandidates) { this.remoteCandidates.addAll(remoteCandidates) }
    }

    fun attachSinks(localSink: VideoSink? = null, remoteSink: VideoSink? = null) = JingleCalls.attachVideo(this, localSink, remoteSink)

    fun detachSinks(localSink: VideoSink? = null, remoteSink: VideoSink? = null) = JingleCalls.detachVideo(this, localSink, remoteSink)

    fun terminate() = JingleCalls.endCall(this)

    /**
     * Two calls are equal when their peer names match, including when both are null.
     */
    override fun equals(other: Any?): Boolean = other is Call && other.sessionId == sessionId

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + interlocutor.hashCode()
        result = 31 * result + videoEnabled.hashCode()
        result = 31 * result + localCandidates.hashCode()
        result = 31 * result + remoteCandidates.hashCode()
        result = 31 * result + (localSdp?.hashCode() ?: 0)
        result = 31 * result + (remoteSdp?.hashCode() ?: 0)
        result = 31 * result + (state?.hashCode() ?: 0)
        return result
    }

    private fun cancelResetTimer() {
        resetTask?.cancel()
        resetTask = null
        // Purge drops the cancelled task from the timer queue so repeated state changes do not
        // pile tasks up.
        timer.purge()
    }

    private fun resetTimer(timeout: Long?) {
        // Only one timeout is pending at a time; the previous state's task is cancelled first.
        cancelResetTimer()
        timeout?.let {
            // On expiry the call hangs itself up through CallManager, on the timer's thread.
            resetTask = createTimerTask { terminate() }
            timer.schedule(resetTask, it)
        }
    }

    /**
     * State of the call.
     *
     * <ul>
     * <li>[WAIT] - message received through the signaling interface.</li>
     * <li>[WAIT_FOR_PRESENCE] - you are expecting call to be [RINGING] soon.</li>
     * <li>[RINGING] - all requirements are satisfied and the call can now be answered or declined.</li>
     * <li>[ANSWERED] - you answered the call, but media streams are not yet started. You can go back to [TERMINATED] state from here.</li>
     * <li>[ESTABLISHED] - the call is in progress. You can go back to [TERMINATED] state from here only.</li>
     * <li>[TERMINATED] - one of the participants hung up, or signaling or media error happened, or remote party answered the call.</li>
     * </ul>
     *
     */
    enum class State {
        /**
         * Wait for the call to be initialized. You are expecting call to be [RINGING] soon
         */
        WAIT,
        /**
         * Wait for the call to be initialized. You are expecting call to be ringing soon
         */
        WAIT_FOR_PRESENCE,
        /**
         * The call can be answered or declined.
         */
        RINGING,
        /**
         * You answered the call, but media streams are not yet started
         */
        ANSWERED,
        /**
         * The call is in progress
         */
        ESTABLISHED,
        /**
         * One of the participants hung up, or signaling or media error happened, or remote party answered the call.
         */
        TERMINATED,
        /**
         * Remote party is busy.
         */
        BUSY
    }

    enum class Type {
        INCOMING, OUTGOING
    }
}

/*
 * Runs the life cycle of one call between the signalling listener (sipManager), the RtcController
 * and the audio hardware. For an outgoing call, startOutgoingCall creates the Call and opens the
 * call screen, and connectCall then starts audio and RTC. For an incoming call, onIncomingCall
 * sets the call to ringing and acceptCall starts the session. Remote answers, state changes and
 * ICE candidates update currentCall and are passed on through callNotifier. releaseCall tears down
 * RTC, the proximity lock and audio routing in a fixed order.
 */
package com.galbevio.jinglecalls.call

import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import com.galbevio.jinglecalls.common.Call
import com.galbevio.jinglecalls.common.Interlocutor
import com.galbevio.jinglecalls.events.CallListener
import com.galbevio.jinglecalls.notifiers.CallEventNotifier
import com.galbevio.jinglecalls.rtc.RtcController
import com.galbevio.jinglecalls.sdp.SdpDescription
import com.galbevio.jinglecalls.util.runIf
import org.webrtc.IceCandidate
import org.webrtc.VideoSink

/**
 * Holds at most one call (currentCall); every callback is matched against it by sessionId, and
 * events for any other id are dropped.
 */
class CallManager(
    private val context: Context,
    private val sipManager: CallListener,
    private val rtcController: RtcController,
    private val callIntent: Intent,
) {
    val call: Call?
        get() = currentCall

    /**
     * Listeners are told when a call is created and every time its state changes.
     */
    val callNotifier = CallEventNotifier()
    private val sensorLock = SensorWakeLock(context)
    val audioRouter = AudioRouter(context)
    private val telephonyManager =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    private var currentCall: Call? = null

    /**
     * These calls link the objects in both directions: sipManager gets this manager and the
     * controller, and the controller gets references back to both.
     */
    init {
        sipManager.onStateChanged(this)
        sipManager.onConfigChanged(rtcController)
        rtcController.callManager = this
        rtcController.sipManager = sipManager
    }

    /**
     * A cellular call that is ringing or off-hook also makes this true. So with currentCall null
     * and the phone ringing, an incoming session is reported as BUSY.
     */
    private val isBusy get() = currentCall != null
            || telephonyManager.callState != TelephonyManager.CALL_STATE_IDLE

    /**
     * connectCall later acts only when it is passed this same Call instance.
     */
    fun startOutgoingCall(dest: Interlocutor, withVideo: Boolean) {
        currentCall =
            Call(Call.Type.OUTGOING, dest, rtcController.rtcConfiguration, withVideo)
        showCallScreen(currentCall)
    }

    private fun showCallScreen(call: Call?) {
        if (call != null) {
            val context = context
            // The template intent is copied so the flags are not added to the shared callIntent.
            // NEW_TASK is required when starting an activity from a non-activity context.
            val intent = Intent(callIntent)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    /**
     * The call is ignored unless it is the current call. Audio starts first, then RTC, then the
     * state becomes WAIT and listeners are notified.
     */
    fun connectCall(call: Call, localRenderer: VideoSink?, remoteRender: VideoSink?) {
        if (call == currentCall) {
            startAudioSession()
            rtcController.startOutgoingCall(currentCall!!, localRenderer, remoteRender)
            currentCall!!.state = Call.State.WAIT
            this.callNotifier.onCallUpdated(currentCall!!)
        }
    }

    fun acceptCall(call: Call, localRenderer: VideoSink?, remoteRender: VideoSink?) {
        if (call == currentCall) {
            startAudioSession()
            rtcController.startIncomingCall(currentCall!!, localRenderer, remoteRender)
            currentCall!!.state = Call.State.ANSWERED
            this.callNotifier.onCallUpdated(currentCall!!)
        }
    }

    /**
     * This requires currentCall to be set. The speakerphone is then forced on for video calls and
     * off for audio-only calls, overriding the route the router just picked.
     */
    private fun startAudioSession() {
        if (!currentCall!!.videoEnabled) {  // The proximity wake lock is only used for audio-only calls
            sensorLock.acquire()
        }
        audioRouter.start()
        audioRouter.setSpeakerphone(currentCall!!.videoEnabled)
    }

    /**
     * There are three cases when busy. If the same id arrives with no remote description yet (a
     * placeholder from addRemoteCandidates), it continues. If a different id arrives, a separate
     * BUSY Call is reported to sipManager and currentCall is left unchanged. If the same id
     * arrives again with a description already set, it is dropped.
     */
    fun onIncomingCall(
        callId: String,
        sdp: SdpDescription,
        interlocutor: Interlocutor,
        isVideo: Boolean
    ) {
        if (isBusy) {
            if (callId == currentCall?.sessionId && currentCall!!.remoteSdp == null) {
                // Same call still waiting for its remote description: go on below.
            } else {
                if (callId != currentCall?.sessionId) {
                    val intruderCall = Call(
                        Call.Type.INCOMING,
                        interlocutor, rtcController.rtcConfiguration, isVideo
                    )
                    intruderCall.remoteSdp = sdp
                    intruderCall.state = Call.State.BUSY
                    sipManager.onCallStarted(intruderCall)
                }
                return
            }
        }
        // An existing call here is the placeholder, so it gets its interlocutor and video flag
        // filled in.
        if (currentCall == null) {
            currentCall =
                Call(Call.Type.INCOMING, interlocutor, rtcController.rtcConfiguration, isVideo)
        } else {
            currentCall!!.interlocutor = interlocutor
            currentCall!!.videoEnabled = isVideo
        }
        // Only the first description for a session triggers ringing, the screen and the created
        // event.
        if (currentCall!!.remoteSdp == null) {
            currentCall!!.remoteSdp = sdp
            currentCall!!.state = Call.State.RINGING
            sipManager.onCallStarted(currentCall!!)
            showCallScreen(currentCall)
            callNotifier.onCallCreated(currentCall!!)
        }
    }

    /**
     * Listeners are notified before the controller is given the answer.
     */
    fun onCallAnswered(callId: String, sdp: SdpDescription) {
        if (callId == currentCall?.sessionId) {
            currentCall!!.remoteSdp = sdp
            currentCall!!.state = Call.State.ANSWERED
            callNotifier.onCallUpdated(currentCall!!)
            rtcController.onCallAnswered(currentCall!!)
        }
    }

    fun onCallStateChanged(sid: String, state: Call.State) {
        if (sid == currentCall?.sessionId) {
            currentCall!!.state = state
            callNotifier.onCallUpdated(currentCall!!)
        }
    }

    /**
     * The condition is checked again inside the lock, so when two threads terminate the same call
     * only one releases it and reports onCallFailed.
     */
    fun terminateCall(call: Call) {
        if (call == currentCall) {
            synchronized(call) {
                if (call == currentCall) {
                    sipManager.onCallFailed(call)
                    releaseCall()
                }
            }
        }
    }

    /**
     * This path releases the call without reporting anything to sipManager.
     */
    fun terminateCallById(callId: String) {
        val call = currentCall
        if (call != null && callId == call.sessionId) {
            synchronized(call) {
                releaseCall()
            }
        }
    }

    /**
     * The JVM allows the same thread to enter this lock again when called from terminateCall.
     * Release and stop do nothing if the lock is not held or the router was not started.
     */
    private fun releaseCall() {
        val call = currentCall ?: return

        synchronized(call) {
            rtcController.closeSession()
            call.state = Call.State.TERMINATED

            // Listeners must be notified before currentCall is cleared, because this line reads
            // it.
            callNotifier.onCallUpdated(currentCall!!)
            currentCall = null
            sensorLock.release()
            audioRouter.stop()
        }
    }

    /**
     * If currentCall belongs to another session, the candidates are dropped.
     */
    fun addRemoteCandidates(callId: String, candidates: List<IceCandidate>) {
        if (currentCall == null) {
            // Candidates may arrive before the incoming call itself.
            currentCall = Call(callId, Call.Type.INCOMING, rtcController.rtcConfiguration)
        }

        if (currentCall?.sessionId == callId) {
            currentCall!!.addRemoteCandidates(candidates)
            rtcController.addRemoteCandidates(candidates)
        }
    }

    /**
     * Audio is stopped and all calls are reported ended only when no call is held.
     */
    fun cleanUpIfIdle(): Boolean {
        return runIf(currentCall == null) {
            audioRouter.stop()
            sipManager.onAllCallsEnded()
        }
    }

    /**
     * This changes the speakerphone directly and not through device selection, so the router's
     * activeDevice is left unchanged.
     */
    fun setSpeakerphone(value: Boolean) {
        audioRouter.setSpeakerphone(value)
    }

    fun hasBluetoothHeadset(): Boolean {
        return audioRouter.hasBluetoothHeadset()
    }

    fun isBluetoothActive(): Boolean {
        return audioRouter.isBluetoothActive()
    }

    fun setUseBluetooth(value: Boolean) {
        return audioRouter.setUseBluetooth(value)
    }
}

/*
 * Callback contract for call lifecycle events, ICE candidates, configuration changes and the end
 * of all calls.
 */
package com.galbevio.jinglecalls.events

import com.galbevio.jinglecalls.call.CallManager
import com.galbevio.jinglecalls.common.Call
import com.galbevio.jinglecalls.rtc.RtcController
import org.webrtc.IceCandidate

interface CallListener {
    fun onStateChanged(callManager: CallManager)
    fun onCallStarted(call: Call)
    fun onCallEnded(call: Call)
    fun onCallConnected(call: Call)
    fun onCallFailed(call: Call)
    /**
     * Candidates arrive as a list tied to one call, so a single callback can carry several at
     * once.
     */
    fun onIceCandidates(call: Call, iceCandidates: List<IceCandidate>)
    fun onConfigChanged(rtcController: RtcController)
    fun onAllCallsEnded()
}

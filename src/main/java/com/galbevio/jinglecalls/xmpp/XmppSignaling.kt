package com.galbevio.jinglecalls.xmpp

import android.util.Log
import com.galbevio.jinglecalls.call.CallManager
import com.galbevio.jinglecalls.common.Call
import com.galbevio.jinglecalls.common.Interlocutor
import com.galbevio.jinglecalls.events.CallListener
import com.galbevio.jinglecalls.rtc.RtcController
import com.galbevio.jinglecalls.sdp.SdpDescription
import net.java.dalvinix.communicator.impl.protocol.jabber.extensions.rtcuserdata.RtcUserData
import net.java.dalvinix.communicator.impl.protocol.jabber.extensions.rtcuserdata.RtcUserDataProvider
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler
import org.jivesoftware.smack.iqrequest.IQRequestHandler
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.ProviderManager
import org.jxmpp.jid.Jid
import org.jxmpp.jid.impl.JidCreate
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

/**
 * Call signalling between two users as Jingle IQs over the XMPP connection. Outgoing: the offer
 * goes as session-initiate, the answer as session-accept, ringing as session-info, busy, decline
 * and hang-up as session-terminate, candidates as transport-info. Incoming stanzas of the same
 * kinds are handed to the CallManager.
 */
class XmppSignaling(private val connection: XMPPConnection, private val me: Interlocutor) : CallListener {

    private var callManager: CallManager? = null
    private var rtcController: RtcController? = null

    private val jingleHandler = object : AbstractIqRequestHandler(
        JingleIQ.ELEMENT, JingleIQ.NAMESPACE, IQ.Type.set, IQRequestHandler.Mode.sync
    ) {
        override fun handleIQRequest(iqRequest: IQ): IQ {
            onJingle(iqRequest as JingleIQ)
            return IQ.createResultIQ(iqRequest)
        }
    }

    init {
        ProviderManager.addIQProvider(JingleIQ.ELEMENT, JingleIQ.NAMESPACE, JingleIQProvider())
        ProviderManager.addExtensionProvider(RtcUserData.ELEMENT_NAME, RtcUserData.NAMESPACE, RtcUserDataProvider())
        connection.registerIQRequestHandler(jingleHandler)
    }

    override fun onStateChanged(callManager: CallManager) {
        this.callManager = callManager
    }

    override fun onConfigChanged(rtcController: RtcController) {
        this.rtcController = rtcController
    }

    /**
     * An incoming call rings here, or was refused as busy.
     */
    override fun onCallStarted(call: Call) {
        val sid = call.sessionId ?: return
        if (call.state == Call.State.BUSY) {
            send(call, JingleIQ(JingleIQ.SESSION_TERMINATE, sid).apply { reason = "busy" })
        } else {
            send(call, JingleIQ(JingleIQ.SESSION_INFO, sid).apply { ringing = true })
        }
    }

    /**
     * The local offer of an outgoing call is set.
     */
    override fun onCallEnded(call: Call) {
        val offer = call.localSdp ?: return
        val iq = JingleIQ(JingleIQ.SESSION_INITIATE, call.sessionId ?: return)
        iq.initiator = me.id.toString()
        JingleSdp.addContents(iq, offer.description)
        if (me.displayName != null) iq.userData = RtcUserData(me)
        send(call, iq)
    }

    /**
     * The local answer of an incoming call is set.
     */
    override fun onCallConnected(call: Call) {
        val answer = call.localSdp ?: return
        val iq = JingleIQ(JingleIQ.SESSION_ACCEPT, call.sessionId ?: return)
        iq.responder = me.id.toString()
        JingleSdp.addContents(iq, answer.description)
        send(call, iq)
    }

    /**
     * The call is hung up here: a ringing incoming call is declined.
     */
    override fun onCallFailed(call: Call) {
        val iq = JingleIQ(JingleIQ.SESSION_TERMINATE, call.sessionId ?: return)
        iq.reason = if (call.type == Call.Type.INCOMING && call.state == Call.State.RINGING) "decline" else "success"
        send(call, iq)
    }

    override fun onIceCandidates(call: Call, iceCandidates: List<IceCandidate>) {
        val iq = JingleIQ(JingleIQ.TRANSPORT_INFO, call.sessionId ?: return)
        for ((mid, candidates) in iceCandidates.groupBy { it.sdpMid ?: "audio" }) {
            val content = JingleContent(mid)
            candidates.forEach { content.candidates.add(JingleSdp.toJingleCandidate(it.sdp)) }
            iq.contents.add(content)
        }
        send(call, iq)
    }

    override fun onAllCallsEnded() {
        connection.unregisterIQRequestHandler(jingleHandler)
    }

    private fun onJingle(iq: JingleIQ) {
        val callManager = callManager ?: return
        when (iq.action) {
            JingleIQ.SESSION_INITIATE -> {
                val caller = Interlocutor(iq.from).apply {
                    iq.userData?.let {
                        displayName = it.displayName
                        phone = it.phoneNumber
                        picUrl = it.profilePic
                    }
                }
                callManager.onIncomingCall(iq.sid, SdpDescription(SessionDescription.Type.OFFER, JingleSdp.toSdp(iq)),
                    caller, JingleSdp.isVideo(iq))
            }
            JingleIQ.SESSION_ACCEPT ->
                callManager.onCallAnswered(iq.sid, SdpDescription(SessionDescription.Type.ANSWER, JingleSdp.toSdp(iq)))
            JingleIQ.SESSION_INFO -> if (iq.ringing) callManager.onCallStateChanged(iq.sid, Call.State.RINGING)
            JingleIQ.SESSION_TERMINATE ->
                if (iq.reason == "busy") callManager.onCallStateChanged(iq.sid, Call.State.BUSY)
                else callManager.terminateCallById(iq.sid)
            JingleIQ.TRANSPORT_INFO -> {
                val call = callManager.call
                val sdp = call?.remoteSdp ?: call?.localSdp
                val mids = if (sdp != null) JingleSdp.mids(sdp.description) else iq.contents.map { it.name }
                for (content in iq.contents) {
                    callManager.addRemoteCandidates(iq.sid, JingleSdp.toIceCandidates(content, mids))
                }
            }
        }
    }

    /**
     * Sends to the peer's account on this server, at the resource the app signs in with, so a
     * call reaches the other user's app whatever JID the dialler built.
     */
    private fun send(call: Call, iq: JingleIQ) {
        try {
            val peer = JidCreate.from(call.interlocutor.id.toString())
            val self = me.id as Jid
            iq.to = JidCreate.entityFullFrom(peer.localpartOrNull.toString(), self.domain.toString(),
                self.resourceOrEmpty.toString())
            iq.type = IQ.Type.set
            connection.sendStanza(iq)
        } catch (e: Exception) {
            Log.e("XmppSignaling", "Cannot send ${iq.action}", e)
            if (iq.action == JingleIQ.SESSION_INITIATE || iq.action == JingleIQ.SESSION_ACCEPT) {
                callManager?.terminateCallById(iq.sid)
            }
        }
    }
}

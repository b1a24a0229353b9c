/*
 * Provides one process-wide entry point for calls. A Builder collects an XMPP connection, ICE
 * servers, a call activity class and the local user, and build() wires them into one CallManager
 * held by a private singleton. After that, the companion functions check the initialized flag and
 * forward to that CallManager, its audio router's device notifier or its call notifier. release()
 * clears the manager only as its runIf result allows, and builder() then becomes usable again.
 * getCurrentCall, isBluetoothOn, setBluetoothOn and eglContext skip the flag check; the other
 * forwarding functions throw IllegalStateException when not initialized.
 */
package com.galbevio.jinglecalls

import android.content.Context
import android.content.Intent
import com.galbevio.jinglecalls.activity.CallActivity2
import com.galbevio.jinglecalls.call.CallManager
import com.galbevio.jinglecalls.common.Call
import com.galbevio.jinglecalls.common.Interlocutor
import com.galbevio.jinglecalls.listener.CallStateListener
import com.galbevio.jinglecalls.listener.ConnectionListener2
import com.galbevio.jinglecalls.rtc.RtcConfiguration
import com.galbevio.jinglecalls.rtc.RtcController
import com.galbevio.jinglecalls.rtc.RtcVideoHelper
import com.galbevio.jinglecalls.events.CallListener
import com.galbevio.jinglecalls.util.runIf
import com.galbevio.jinglecalls.xmpp.XmppSignaling
import org.jivesoftware.smack.XMPPConnection
import org.webrtc.EglBase
import org.webrtc.VideoSink

class JingleCalls private constructor() {

    /**
     * Set together with initialized by build(), and cleared together with it inside release(), so
     * the !! uses below rely on the flag check that precedes them.
     */
    private var callManager: CallManager? = null
    /**
     * Checked by most companion functions; builder() throws when it is already true.
     */
    private var initialized = false

    class Builder(context: Context) {

        private val appContext: Context = context
        private val iceConfig = RtcConfiguration.Builder()
        /**
         * These three are lateinit and are read by build(), so setCallActivity, setConnection and
         * setLocalUser must each be called first, or build() throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var callIntent: Intent
        private lateinit var xmppConnection: XMPPConnection
        private lateinit var me: Interlocutor

        fun setConnection(connection: XMPPConnection): Builder {
            this.xmppConnection = connection
            return this
        }

        fun setStunServer(iceServer: String, username: String, password: String): Builder {
            iceConfig.addIceServer(iceServer, username, password)
            return this
        }

        fun setCallActivity(callActivity: Class<out CallActivity2>): Builder {
            // Built from the application context, so the stored intent keeps no reference to an
            // activity context passed to the Builder.
            callIntent = Intent(appContext.applicationContext, callActivity)
            return this
        }

        fun setLocalUser(me: Interlocutor): Builder {
            this.me = me
            return this
        }

        /**
         * Returns nothing; if another Builder already initialized the instance, this call does
         * nothing and its settings are dropped without error.
         */
        fun build() {
            val instance = JingleCalls.instance
            if (!instance.initialized) {

                // ICE servers are fixed at this point, so setStunServer calls made after
                // build() do not reach the controller.
                val rtcConfig = iceConfig.build()
                val rtcController = RtcController(appContext, rtcConfig)
                val xmppSignaling: CallListener = XmppSignaling(xmppConnection, me)

                instance.callManager = CallManager(appContext, xmppSignaling, rtcController, callIntent)
                instance.initialized = true
            }
        }
    }

    companion object {

        /**
         * Created eagerly when the companion loads, and never replaced; only its two fields
         * change.
         */
        private val instance = JingleCalls()

        @JvmStatic
        @Throws(IllegalStateException::class)
        fun builder(context: Context): Builder =
                if (instance.initialized)
                    throw IllegalStateException("Already initialized!")
                else Builder(context)

        @JvmStatic
        @Throws(IllegalStateException::class)
        fun release(): Boolean {
            val instance = JingleCalls.instance
            if (!instance.initialized) throw IllegalStateException("Not initialized!")
            // The result of cleanUpIfIdle() and a block that resets the manager and the flag go to
            // runIf, and runIf's result is what release() returns.
            return runIf(instance.callManager!!.cleanUpIfIdle()) {
                instance.callManager = null
                instance.initialized = false
            }
        }

        @Throws(IllegalStateException::class)
        fun endCall(call: Call) {
            val instance = JingleCalls.instance
            if (!instance.initialized) throw IllegalStateException("Not initialized!")
            instance.callManager!!.terminateCall(call)
        }

        @Throws(IllegalStateException::class)
        fun attachVideo(call: Call, surfaceViewRenderer: VideoSink?, eglContext: VideoSink?) {
            val instance = JingleCalls.instance
            if (!instance.initialized) throw IllegalStateException("Not initialized!")
            instance.callManager!!.acceptCall(call, surfaceViewRenderer, eglContext)
        }

        @Throws(IllegalStateException::class)
        fun detachVideo(call: Call, selfRenderer: VideoSink?, remoteRenderer: VideoSink?) {
            val instance = JingleCalls.instance
            if (!instance.initialized) throw IllegalStateException("Not initialized!")
            instance.callManager!!.connectCall(call, selfRenderer, remoteRenderer)
        }

        @Throws(IllegalStateException::class)
        fun addConnectionListener(listener: ConnectionListener2) {
            val instance = JingleCalls.instance
            if (!instance.initialized) throw IllegalStateException("Not initialized!")
            // Connection listeners are registered on the audio router's device notifier, while
            // call-state listeners go to callNotifier.
            instance.callManager!!.audioRouter.deviceNotifier.addListener(listener)
        }

        @Throws(IllegalStateException::class)
        fun removeConnectionListener(listener: ConnectionListener2) {
            val instance = JingleCalls.instance
            if (!instance.initialized) throw IllegalStateException("Not initialized!")
            instance.callManager!!.audioRouter.deviceNotifier.removeListener(listener)
        }

        @Throws(IllegalStateException::class)
        fun addCallStateListener(listener: CallStateListener) {
            val instance = JingleCalls.instance
            if (!instance.initialized) throw IllegalStateException("Not initialized!")
            instance.callManager!!.callNotifier.addListener(listener)
        }

        @Throws(IllegalStateException::class)
        fun removeCallStateListener(listener: CallStateListener) {
            val instance = JingleCalls.instance
            if (!instance.initialized) throw IllegalStateException("Not initialized!")
            instance.callManager!!.callNotifier.removeListener(listener)
        }

        /**
         * Does no initialized check, so it returns null instead of throwing while no manager
         * exists.
         */
        @JvmStatic
        @Throws(IllegalStateException::class)
        fun getCurrentCall(): Call? = instance.callManager?.call

        @Throws(IllegalStateException::class)
        fun setSpeakerOn(speakerOn: Boolean) {
            val instance = JingleCalls.instance
            if (!instance.initialized) throw IllegalStateException("Not initialized!")
            instance.callManager!!.setSpeakerphone(speakerOn)
        }

        val isBluetoothOn: Boolean
            get() {
                // Returns false rather than throwing when nothing is initialized.
                val callManager = instance.callManager ?: return false
                return callManager.isBluetoothActive()
            }

        fun setBluetoothOn(enabled: Boolean) {
            // Does nothing when not initialized, because of the safe call.
            val callManager = instance.callManager
            callManager?.setUseBluetooth(enabled)
        }

        @Throws(IllegalStateException::class)
        fun call(remoteUser: Interlocutor, isVideo: Boolean) {
            val instance = JingleCalls.instance
            if (!instance.initialized) throw IllegalStateException("Not initialized!")
            instance.callManager!!.startOutgoingCall(remoteUser, isVideo)
        }

        val isBluetoothAvailable: Boolean
            @Throws(IllegalStateException::class)
            get() {
                val instance = JingleCalls.instance
                if (!instance.initialized) throw IllegalStateException("Not initialized!")
                return instance.callManager!!.hasBluetoothHeadset()
            }

        /**
         * Read directly from RtcVideoHelper, whether or not the instance is initialized.
         */
        val eglContext: EglBase.Context
            get() = RtcVideoHelper.eglBaseContext

    }
}

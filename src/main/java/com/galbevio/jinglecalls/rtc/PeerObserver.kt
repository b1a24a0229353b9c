/*
 * Forwards WebRTC peer connection events to a PeerSession. Each new ICE candidate goes to
 * queueIceCandidate. An ICE state of CONNECTED calls reportEstablished. A stream with exactly one
 * video track is shown on remoteRender, and all other events are ignored.
 */
package com.galbevio.jinglecalls.rtc

import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver

internal class PeerObserver(private val rtcConnection: PeerSession) : PeerConnection.Observer {
    override fun onIceCandidatesRemoved(iceCandidates: Array<out IceCandidate>) {
    }

    override fun onIceConnectionReceivingChange(receiving: Boolean) {
    }

    override fun onAddTrack(rtpReceiver: RtpReceiver, mediaStreams: Array<out MediaStream>) {
    }

    override fun onIceGatheringChange(iceGatheringState: PeerConnection.IceGatheringState) {
    }

    override fun onSignalingChange(signalingState: PeerConnection.SignalingState) {
    }

    override fun onRenegotiationNeeded() {
    }

    override fun onRemoveStream(mediaStream: MediaStream) {
    }

    override fun onAddStream(mediaStream: MediaStream) {
        // Streams with no video track or with several are left untouched; a single track is
        // enabled before it is attached to remoteRender.
        if (mediaStream.videoTracks.size == 1) {
            val track = mediaStream.videoTracks[0]
            track.setEnabled(true)
            track.addSink(rtcConnection.remoteRender)
        }
    }

    override fun onIceCandidate(iceCandidate: IceCandidate) = rtcConnection.queueIceCandidate(iceCandidate)

    override fun onIceConnectionChange(iceConnectionState: PeerConnection.IceConnectionState) {
        // Other states, such as failed or disconnected, report nothing here.
        if (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED) {
            rtcConnection.reportEstablished()
        }
    }

    override fun onDataChannel(dataChannel: DataChannel) {
    }
}

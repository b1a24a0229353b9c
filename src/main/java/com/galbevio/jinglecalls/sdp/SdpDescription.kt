package com.galbevio.jinglecalls.sdp

import com.galbevio.jinglecalls.protocol.sdp.SdpParser
import org.webrtc.SessionDescription

/**
 * Wrapper class for our own [SessionDescription] model to conclude description string logic.
 */
class SdpDescription(type: SessionDescription.Type, description: String) :
    SessionDescription(type, description) {
    // Session id: second field of the origin ("o=") line.
    val sid by lazy {
        SdpParser.findLineStartingWith(description.split(SdpParser.separator()), "o=")
            ?.substring(2)?.split(" ")?.get(1)
    }

    companion object {}
    /**
     * Constructor from webrtc [SessionDescription].
     */
    constructor(sdp: SessionDescription) : this(sdp.type, sdp.description)
}

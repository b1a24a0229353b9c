package com.galbevio.jinglecalls.listener

import com.galbevio.jinglecalls.common.Call

/**
 * Receives the life of the current call: created when an incoming call starts ringing, updated on
 * each state change.
 */
interface CallStateListener {
    fun onCallCreated(call: Call)
    fun onCallUpdated(call: Call)
    fun onHangUp()
}

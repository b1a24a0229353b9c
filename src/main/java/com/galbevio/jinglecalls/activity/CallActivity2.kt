/*
 * Base activity that, on creation, takes the current call from JingleCalls and registers itself
 * for call-state and connection events, then unregisters on destroy.
 */
package com.galbevio.jinglecalls.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.galbevio.jinglecalls.JingleCalls
import com.galbevio.jinglecalls.common.Call
import com.galbevio.jinglecalls.listener.CallStateListener
import com.galbevio.jinglecalls.listener.ConnectionListener2

abstract class CallActivity2 : AppCompatActivity(), ConnectionListener2, CallStateListener {

    protected var call: Call? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        call = JingleCalls.getCurrentCall()
        JingleCalls.addCallStateListener(this)
        JingleCalls.addConnectionListener(this)
        // Listeners are added before finish(), so onDestroy still removes them when there is no
        // call.
        if (call == null) finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both the call state listener and the connection listener are removed.
        JingleCalls.removeCallStateListener(this)
        JingleCalls.removeConnectionListener(this)
    }
}

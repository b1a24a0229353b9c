/*
 * Relays each call-state event to every registered CallStateListener and can itself be registered
 * as one. Each dispatch is handed to runOnMainThread and runs under the items lock.
 */
package com.galbevio.jinglecalls.notifiers

import com.galbevio.jinglecalls.listener.CallStateListener
import com.galbevio.jinglecalls.common.Call
import com.galbevio.jinglecalls.common.ListenerRegistry

class CallEventNotifier : ListenerRegistry<CallStateListener>(), CallStateListener {

    override fun onCallCreated(call: Call) {
        runOnMainThread {
            synchronized(items) {
                // The copy matters because the lock is reentrant: a callback that registers or
                // unregisters would otherwise change the collection mid-loop.
                for (i in items.toList()) {
                    i.onCallCreated(call)
                }
            }
        }
    }

    override fun onCallUpdated(call: Call) {
        runOnMainThread {
            synchronized(items) {
                for (i in items.toList()) {
                    i.onCallUpdated(call)
                }
            }
        }
    }

    override fun onHangUp() {
        runOnMainThread {
            synchronized(items) {
                for (i in items.toList()) {
                    i.onHangUp()
                }
            }
        }
    }
}

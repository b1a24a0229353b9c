package com.galbevio.jinglecalls.notifiers

import com.galbevio.jinglecalls.listeners.ConnectionListener2
import com.galbevio.jinglecalls.call.AudioDevice
import com.galbevio.jinglecalls.common.ListenerRegistry

/**
 * Fans audio events out to every registered listener on the main thread.
 */
internal class AudioEventNotifier : ListenerRegistry<ConnectionListener2>(), ConnectionListener2 {
    override fun onAudioStateChanged() {
        runOnMainThread {
            // Holding the items lock during dispatch keeps the list from changing mid-iteration; a
            // listener that registers or unregisters here runs under that lock.
            synchronized(items) {
                for (i in items) {
                    i.onAudioStateChanged()
                }
            }
        }
    }

    override fun onDeviceSwitched(currentDevice: AudioDevice) {
        runOnMainThread {
            synchronized(items) {
                for (i in items) {
                    i.onDeviceSwitched(currentDevice)
                }
            }
        }
    }

    /**
     * The set may contain null entries and is passed to listeners unchanged.
     */
    override fun onDevicesUpdated(devices: Set<AudioDevice?>) {
        runOnMainThread {
            synchronized(items) {
                for (i in items) {
                    i.onDevicesUpdated(devices)
                }
            }
        }
    }
}

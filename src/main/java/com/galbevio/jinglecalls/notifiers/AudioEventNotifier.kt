package com.galbevio.jinglecalls.notifiers

import com.galbevio.jinglecalls.listener.ConnectionListener2
import com.galbevio.jinglecalls.call.AudioDevice
import com.galbevio.jinglecalls.common.ListenerRegistry

/**
 * Fans audio events out to every registered listener on the main thread.
 */
class AudioEventNotifier : ListenerRegistry<ConnectionListener2>(), ConnectionListener2 {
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

    override fun onAudioDeviceChanged(currentDevice: AudioDevice) {
        runOnMainThread {
            synchronized(items) {
                for (i in items) {
                    i.onAudioDeviceChanged(currentDevice)
                }
            }
        }
    }

    /**
     * The set is passed to listeners unchanged.
     */
    override fun onAudioDevicesChanged(devices: Set<AudioDevice>) {
        runOnMainThread {
            synchronized(items) {
                for (i in items) {
                    i.onAudioDevicesChanged(devices)
                }
            }
        }
    }
}

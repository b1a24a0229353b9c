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
            // Dispatch iterates a snapshot taken under the items lock; a listener that
            // registers or unregisters here runs under that lock without disturbing the iteration.
            synchronized(items) {
                for (i in items.toList()) {
                    i.onAudioStateChanged()
                }
            }
        }
    }

    override fun onAudioDeviceChanged(currentDevice: AudioDevice) {
        runOnMainThread {
            synchronized(items) {
                for (i in items.toList()) {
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
                for (i in items.toList()) {
                    i.onAudioDevicesChanged(devices)
                }
            }
        }
    }
}

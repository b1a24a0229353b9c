package com.galbevio.jinglecalls.listener

import com.galbevio.jinglecalls.call.AudioDevice

/**
 * Receives the audio route of the call: the device in use and the set of devices available.
 */
interface ConnectionListener2 {
    fun onAudioStateChanged() {}
    fun onAudioDeviceChanged(currentDevice: AudioDevice)
    fun onAudioDevicesChanged(devices: Set<AudioDevice>)
}

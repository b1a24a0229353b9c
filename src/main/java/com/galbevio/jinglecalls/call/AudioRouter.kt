/*
 * Routes call audio between earpiece, speakerphone, wired headset and Bluetooth SCO. start saves
 * the AudioManager's mode, speakerphone and mute state, takes transient voice focus, switches to
 * communication mode, starts the Bluetooth manager and listens for headset plugs, and stop puts
 * everything back. updateAudioRoute is the one place that recomputes the route, and headset
 * broadcasts, selectDevice and setUseBluetooth all lead into it. selectedDevice holds the user's
 * request and activeDevice holds what was last applied, so the two can differ. The started flag
 * makes repeated start or stop calls do nothing.
 */
package com.galbevio.jinglecalls.call

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import com.galbevio.jinglecalls.notifiers.AudioEventNotifier
import com.galbevio.jinglecalls.util.runIf

class AudioRouter(private val context: Context) {
    val audioManager: AudioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * The Bluetooth manager is handed this router, so both sides hold a reference to each other.
     */
    private val bluetoothManager = JCBluetoothManager(context, this)
    /**
     * The saved* fields are captured in start and written back in stop, so they are only
     * meaningful between those two calls.
     */
    private var savedAudioMode = 0
    private var savedSpeakerphone = false
    private var savedMicMute = false
    /**
     * This set is replaced on every update, and the old set is compared with the new one by
     * content to detect a change.
     */
    private var availableDevices: MutableSet<AudioDevice> = HashSet()
    /**
     * This is the fallback when there is no SCO link, no wired headset and no speaker or earpiece
     * choice; setUseBluetooth(false) also selects it.
     */
    private var defaultDevice = AudioDevice.EARPIECE
    private var selectedDevice: AudioDevice? = null // Audio device selected by the user.
    private var activeDevice:
            AudioDevice? = null // Active audio device, after updating audio manager and/or BT.
    private var audioFocusRequest: AudioFocusRequest? = null
    private var wiredHeadsetPlugged = false
    private var started = false
    val deviceNotifier = AudioEventNotifier()
    private val headsetReceiver = HeadsetReceiver()

    private inner class HeadsetReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // If the "state" extra is missing it counts as unplugged, and any value other than
            // PLUGGED_STATE is also treated as unplugged.
            val headsetState = intent.getIntExtra(
                "state",
                UNPLUGGED_STATE
            )
            this@AudioRouter.wiredHeadsetPlugged = headsetState == PLUGGED_STATE
            updateAudioRoute()
        }
    }

    fun start() {
        if (started)
            return

        // These values are read before any change below, otherwise stop would restore the call's
        // own settings.
        savedAudioMode = audioManager.mode
        savedSpeakerphone = audioManager.isSpeakerphoneOn
        savedMicMute = audioManager.isMicrophoneMute
        wiredHeadsetPlugged = AudioUtils.isWiredHeadsetOn(audioManager)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
            // On API 26 and later the request object is kept in a field because stop needs the
            // same object to abandon focus.
            audioFocusRequest =
                AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(audioAttributes)
                    .build()
            audioManager.requestAudioFocus(audioFocusRequest!!)
        } else {
            audioManager.requestAudioFocus(
                null,
                AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
            )
        }

        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION

        // Always disable microphone mute during a WebRTC call.
        setMicrophoneMuted(false)
        // Setting NONE means "no user choice". Because newAudioDevice is never NONE, the first
        // update always sees a change and applies a route.
        selectedDevice = AudioDevice.NONE
        activeDevice = AudioDevice.NONE

        // Clearing the set makes the first update report the device list.
        availableDevices.clear()
        bluetoothManager.start()
        updateAudioRoute()
        // HEADSET_PLUG is a sticky broadcast, so registering can deliver the current plug state at
        // once and run another update.
        context.registerReceiver(
            headsetReceiver,
            IntentFilter("android.intent.action.HEADSET_PLUG")
        )
        started = true
    }

    fun stop() {
        if (!started)
            return
        context.unregisterReceiver(headsetReceiver)
        bluetoothManager.stop()
        setSpeakerphone(savedSpeakerphone)
        setMicrophoneMuted(savedMicMute)

        audioManager.mode = savedAudioMode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            // This is non-null here because start ran on the same API level and set it before
            // started became true.
            audioManager.abandonAudioFocusRequest(audioFocusRequest!!)
        else
            audioManager.abandonAudioFocus(null)

        started = false
    }

    /**
     * This mapping keeps EARPIECE only if the hardware has one and keeps BLUETOOTH, while
     * everything else becomes SPEAKER_PHONE. For example, WIRED_HEADSET becomes SPEAKER_PHONE here
     * and is turned back into WIRED_HEADSET by updateAudioRoute while a headset is plugged.
     */
    fun selectDevice(device: AudioDevice) {
        var device = device
        when (device) {
            AudioDevice.EARPIECE -> if (!AudioUtils.hasEarpiece(context))
                device = AudioDevice.SPEAKER_PHONE
            AudioDevice.BLUETOOTH -> run { }
            else -> device = AudioDevice.SPEAKER_PHONE
        }
        selectedDevice = device
        updateAudioRoute()
    }

    fun updateAudioRoute() {
        var isActiveDeviceChanged = false
        var isAvailableDevicesChanged = false
        if (bluetoothManager.isHeadsetAvailable() || bluetoothManager.state == JCBluetoothManager.State.HEADSET_UNAVAILABLE || bluetoothManager.state == JCBluetoothManager.State.SCO_DISCONNECTING)
            bluetoothManager.updateDevice()

        // A wired headset replaces speaker and earpiece in the list. For example, with a headset
        // plugged and a Bluetooth headset available, the set is {BLUETOOTH, WIRED_HEADSET}.
        val newAudioDevices: MutableSet<AudioDevice> = HashSet<AudioDevice>()
        if (bluetoothManager.isScoActive() || bluetoothManager.isHeadsetAvailable())
            newAudioDevices.add(AudioDevice.BLUETOOTH)

        if (this.wiredHeadsetPlugged) newAudioDevices.add(AudioDevice.WIRED_HEADSET)
        else {
            newAudioDevices.add(AudioDevice.SPEAKER_PHONE)
            if (AudioUtils.hasEarpiece(context))
                newAudioDevices.add(AudioDevice.EARPIECE)
        }

        isAvailableDevicesChanged = availableDevices != newAudioDevices
        availableDevices = newAudioDevices

        // A Bluetooth choice is dropped once the headset is gone, so routing falls through to the
        // next priority.
        if (bluetoothManager.state == JCBluetoothManager.State.HEADSET_UNAVAILABLE && selectedDevice === AudioDevice.BLUETOOTH) {
            selectedDevice = AudioDevice.NONE
        }

        if (wiredHeadsetPlugged && selectedDevice === AudioDevice.SPEAKER_PHONE) {
            selectedDevice = AudioDevice.WIRED_HEADSET
        }

        if (!wiredHeadsetPlugged && selectedDevice === AudioDevice.WIRED_HEADSET) {
            selectedDevice = AudioDevice.SPEAKER_PHONE
        }
        // This is true when SCO audio is running but the user explicitly picked a device other
        // than Bluetooth, and in that case SCO is stopped.
        val needBluetoothSco =
            (bluetoothManager.isScoActive() && selectedDevice !== AudioDevice.NONE && selectedDevice !== AudioDevice.BLUETOOTH)
        if (needBluetoothSco
        ) {
            bluetoothManager.stopScoAudio()
            bluetoothManager.updateDevice()
        }
        // SCO is started only when a headset is available, the user chose Bluetooth or nothing,
        // and SCO was not just stopped. Because of short-circuiting, startScoAudio runs only when
        // all of that holds, and if it fails Bluetooth is removed from the list.
        if (bluetoothManager.isHeadsetAvailable() && (selectedDevice === AudioDevice.NONE || selectedDevice === AudioDevice.BLUETOOTH) &&
            !needBluetoothSco &&
            !bluetoothManager.startScoAudio()
        ) {
            availableDevices.remove(AudioDevice.BLUETOOTH)
            isAvailableDevicesChanged = true
        }

        // Priority: connected SCO, then wired headset, then the user's speaker or earpiece choice,
        // then defaultDevice.
        val newAudioDevice =
            if (bluetoothManager.state == JCBluetoothManager.State.SCO_CONNECTED)
                AudioDevice.BLUETOOTH
            else
                if (this.wiredHeadsetPlugged)
                    AudioDevice.WIRED_HEADSET
                else if (selectedDevice === AudioDevice.SPEAKER_PHONE || selectedDevice === AudioDevice.EARPIECE)
                    // The non-null assertion holds because selectedDevice was just compared equal
                    // to a non-null value.
                    selectedDevice!!
                else
                    defaultDevice

        // Kotlin's or does not short-circuit, so both runIf calls are always made, and
        // setActiveDevice runs only when the combined result is true.
        if (runIf(newAudioDevice != activeDevice) { deviceNotifier.onAudioDeviceChanged(newAudioDevice) } or
            runIf(isAvailableDevicesChanged) { deviceNotifier.onAudioDevicesChanged(availableDevices) }) {
            isActiveDeviceChanged = true
        }

        runIf(isActiveDeviceChanged) {
            setActiveDevice(newAudioDevice)
        }
    }

    /**
     * Only the speakerphone flag is driven here: it is on for SPEAKER_PHONE and NONE and off for
     * the other devices. activeDevice feeds isBluetoothActive and the next change comparison.
     */
    private fun setActiveDevice(audioDevice: AudioDevice) {
        setSpeakerphone(
            when (audioDevice) {
                AudioDevice.SPEAKER_PHONE -> true
                AudioDevice.EARPIECE, AudioDevice.WIRED_HEADSET, AudioDevice.BLUETOOTH -> false
                else -> true
            }
        )

        activeDevice = audioDevice
    }

    /**
     * xor is true only when the current state differs from the requested one, so nothing is
     * written when they already match. For example, on=true and value=true gives false, so there
     * is no write.
     */
    fun setSpeakerphone(value: Boolean) {
        if (audioManager.isSpeakerphoneOn.xor(value)) {
            audioManager.isSpeakerphoneOn = value
        }
    }

    fun setMicrophoneMuted(value: Boolean) {
        if (audioManager.isMicrophoneMute.xor(value)) {
            audioManager.isMicrophoneMute = value
        }
    }

    fun hasBluetoothHeadset(): Boolean {
        return bluetoothManager.isHeadsetAvailable() || bluetoothManager.isScoActive()
    }

    fun isBluetoothActive(): Boolean {
        return activeDevice == AudioDevice.BLUETOOTH
    }

    /**
     * Passing false disables Bluetooth in the manager and then selects defaultDevice, which is the
     * earpiece, or the speaker if the device has no earpiece.
     */
    fun setUseBluetooth(value: Boolean) {
        if (value)
            selectDevice(AudioDevice.BLUETOOTH)
        else {
            bluetoothManager.setBluetoothDisabled(true)
            selectDevice(defaultDevice)
        }
    }

    companion object {
        /**
         * These are the values of the HEADSET_PLUG "state" extra.
         */
        private const val UNPLUGGED_STATE = 0
        private const val PLUGGED_STATE = 1
        private const val DEFAULT_ROUTE = PLUGGED_STATE
    }
}

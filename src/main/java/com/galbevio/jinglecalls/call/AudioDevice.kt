package com.galbevio.jinglecalls.call

/**
 * Audio outputs a call can be routed to; NONE means no choice yet.
 */
enum class AudioDevice {
    NONE, EARPIECE, SPEAKER_PHONE, WIRED_HEADSET, BLUETOOTH
}

/*
 * Callbacks for starting, sending and cancelling a voice recording; startRecording reports whether
 * recording may begin.
 */
package com.lanlaria.composer.listeners

interface VoiceRecordListener {
  fun startRecording(): Boolean
  fun sendRecording()
  fun cancelRecording()
}

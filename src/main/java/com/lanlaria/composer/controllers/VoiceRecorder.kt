/*
 * Drives the voice-recording UI. It asks the listener whether recording may begin, then vibrates,
 * shows the recording group and updates an on-screen timer every half second. Send and cancel both
 * reset the UI and stop the timer before forwarding to the listener. A send of at most half a
 * second is passed on as a cancel. The recording flag guards every entry point, so a repeated
 * start, send or cancel does nothing.
 */
package com.lanlaria.composer.controllers

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.support.constraint.Group
import android.view.View
import android.widget.TextView
import com.lanlaria.base.helpers.TimerTaskFactory
import com.lanlaria.composer.R
import com.lanlaria.composer.listeners.VoiceRecordListener
import kotlinx.android.extensions.LayoutContainer
import java.util.Timer
import java.util.TimerTask

class VoiceRecorder(override val containerView: View, var listener: VoiceRecordListener?)
  : LayoutContainer, VoiceRecordListener {

  private val context = containerView.context
  private val vibratorLazy = lazy { context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator? }

  private val mainHandler = Handler(Looper.getMainLooper())
  private lateinit var timer: Timer
  private var timerTask: TimerTask? = null
  private var elapsedSeconds: Float = 0f
  private var recording = false

  override fun startRecording(): Boolean {
    // Recording starts only if it is not already running and the listener returns true; a null
    // listener counts as false.
    if (!recording && listener?.startRecording() == true) {
      recording = true
      vibrate()
      elapsedSeconds = 0f

      containerView.findViewById<TextView>(R.id.record_time).setText(R.string.record_timer_reset)
      val group: Group = containerView.findViewById(R.id.record_group)
      group.visibility = View.VISIBLE

      timerTask = TimerTaskFactory.createTask(mainHandler) {
        // Each tick adds half a second and toInt truncates, so 125.5 elapsed seconds shows as 2
        // minutes 5 seconds.
        elapsedSeconds += .5f
        val displayMinutes = elapsedSeconds.toInt() / 60
        val displaySeconds = elapsedSeconds.toInt() % 60
        val recordText: TextView = containerView.findViewById(R.id.record_time)
        recordText.text = context.getString(R.string.record_timer, displayMinutes, displaySeconds)
      }
      // A new timer is created for each recording and cancelled when the recording ends.
      timer = Timer()
      timer.schedule(timerTask, 500, 500)
      return true
    }
    return false
  }

  @Suppress("DEPRECATION")
  private fun vibrate() {
    // The service is fetched lazily on first use; if there is none, nothing vibrates.
    vibrator?.also {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        vibrator?.vibrate(VibrationEffect.createOneShot(RECORD_VIBES, VibrationEffect.DEFAULT_AMPLITUDE))
      } else {
        vibrator?.vibrate(RECORD_VIBES)
      }
    }
  }

  private fun resetRecording() {
    recording = false
    containerView.findViewById<Group>(R.id.record_group).visibility = View.GONE
    timerTask?.cancel()
    // Removes the cancelled task from the timer queue, then stops the timer thread.
    timer.purge()
    timer.cancel()
  }

  override fun sendRecording() {
    if (recording) {
      resetRecording()
      // With zero or one tick elapsed (0.5 s at most), the recording counts as too short and is
      // cancelled rather than sent.
      if (elapsedSeconds <= .5f) {
        listener?.cancelRecording()
      } else {
        listener?.sendRecording()
      }
    }
  }

  override fun cancelRecording() {
    if (recording) {
      resetRecording()
      vibrate()
      listener?.cancelRecording()
    }
  }

  companion object {
    /**
     * Vibration length in milliseconds, used when recording starts and when it is cancelled.
     */
    const val RECORD_VIBES = 100L
  }

  private val vibrator by vibratorLazy
}

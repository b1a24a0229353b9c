/*
 * Runs the screen for one VoIP call held by CallActivity2: it wakes and unlocks the device, checks
 * microphone and camera permissions, and then either starts an outgoing call or rings for an
 * incoming one. State changes arrive in onCallUpdated, which shifts previousState and currentState
 * and sends RINGING, ANSWERED, ESTABLISHED and TERMINATED to the matching show method. showEnded
 * stops any tone, releases the video renderers and the media session, clears the call and closes
 * the screen two seconds later. A media session lets a headset button answer or hang up, and on
 * video calls a Timer hides the controls two seconds after the last reset.
 */
package com.lanlaria.voip

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.KeyguardManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.os.VibrationEffect
import android.os.Vibrator
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.constraint.Group
import android.support.constraint.Placeholder
import android.support.v4.content.ContextCompat
import android.support.v4.media.session.MediaButtonReceiver
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Chronometer
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.lanlaria.base.common.EventName
import com.lanlaria.base.dialogs.AppResources
import com.lanlaria.base.dialogs.ImageLoadCallback
import com.google.firebase.analytics.FirebaseAnalytics
import com.lanlaria.R
import com.galbevio.callcontrols.CallControlButton
import com.galbevio.jinglecalls.JingleCalls
import com.galbevio.jinglecalls.activity.CallActivity2
import com.galbevio.jinglecalls.call.AudioDevice
import com.galbevio.jinglecalls.common.Call
import com.galbevio.jinglecalls.util.createTimerTask
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Timer
import java.util.TimerTask
import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer

class CallActivity : CallActivity2() {

    /**
     * Kept only here and pushed to JingleCalls on each toggle; it starts false and is never read
     * back from JingleCalls.
     */
    private var speakerOn: Boolean = false
    /**
     * Seeded in startCall and shifted in onCallUpdated; showEnded reads both states to decide
     * whether a ringtone or ringback may still be sounding.
     */
    private var currentState: Call.State? = null
    private var previousState: Call.State? = null
    private lateinit var vibrator: Vibrator
    /**
     * Constraints cloned from the answered layout in onCreate; updateCallUi applies them to
     * callLayout.
     */
    private var constraintSet: ConstraintSet? = null
    /**
     * Non-null only while ringback loops, so playRingback can use null to avoid starting a second
     * player on a repeated RINGING update.
     */
    private var ringbackPlayer: MediaPlayer? = null
    /**
     * Created in setupMediaSession, which onCreate calls before anything else touches the session.
     */
    private lateinit var mediaSession: MediaSessionCompat
    /**
     * Runs the delayed finish and is handed to createTimerTask for the controls-hiding task.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * One Timer shared by every hide task; onDestroy cancels it.
     */
    private val hideTimer = Timer()

    override fun onDestroy() {
        hideTimer.cancel()
        super.onDestroy()
    }
    /**
     * The pending hide task, kept so cancelHideTimer can cancel it before a new one is scheduled.
     */
    private var hideTimerTask: TimerTask? = null
    /**
     * Reused for both the paused state set in setupMediaSession and the playing state set in
     * startCall.
     */
    private val playbackStateBuilder = PlaybackStateCompat.Builder()
    /**
     * Waveform timings: 800 ms off, then 800 ms on; with repeat index 0 it cycles until
     * vibrator.cancel().
     */
    private val vibrationPattern = longArrayOf(800, 800)
    /**
     * Assigned only on API 26+, and startRingtone reads it only on the same API levels.
     */
    private lateinit var vibrationEffect: VibrationEffect
    /**
     * Ringtone usage, shared by the ringtone and the ringing vibration.
     */
    private val audioAttributes = AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
        .build()
    /**
     * Resolved on first use, which is the first startRingtone or stopRingtone call; outgoing calls
     * never reach either.
     */
    private val defaultRingtone by lazy {
        val uri = RingtoneManager.getActualDefaultRingtoneUri(
            this,
            RingtoneManager.TYPE_RINGTONE
        )
        val r = RingtoneManager.getRingtone(this, uri)
        r.audioAttributes = audioAttributes
        r
    }

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // CallActivity2 has already called finish() when there is no current call.
        if (call == null) return

        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrationEffect = VibrationEffect.createWaveform(vibrationPattern, 0)

        }

        // requestWindowFeature has to come before setContentView below, or the framework throws.
        if (call?.videoEnabled == true) {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        // These flags let the call screen turn the display on, stay on, and appear over the lock
        // screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)

        // On API 26+ the keyguard is dismissed by request, and if the user cancels that prompt the
        // call is hung up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val km = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            km.requestDismissKeyguard(this, object : KeyguardManager.KeyguardDismissCallback() {
                override fun onDismissCancelled() {
                    hangUp()
                }
            })
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        }

        setContentView(R.layout.activity_call)

        // An outgoing video call shows its renderers at once; an incoming one reveals them only
        // when answering animates the layout.
        if (call?.type == Call.Type.OUTGOING) {
            if (call?.videoEnabled == true) {
                findViewById<Group>(R.id.renderGroup).visibility = View.VISIBLE
            }
        }

        // clone reads the answered layout's constraints without inflating it; applyTo matches them
        // by view id, so both layouts need the same ids.
        val answeredConstraintSet = ConstraintSet()
        val layout =
            if (call?.videoEnabled == true) R.layout.activity_call_video_answered else R.layout.activity_call_answered
        answeredConstraintSet.clone(
            this,
            layout
        )
        constraintSet = answeredConstraintSet

        setClickListeners()

        // This must come before the setFlags call below and before startCall, because both use the
        // lateinit mediaSession.
        setupMediaSession()

        // Renderers are initialised here so they are ready before attachSinks or detachSinks
        // receive them.
        if (call?.videoEnabled == true) {
            findViewById<CallControlButton>(R.id.ansBtn).setImageResource(
                R.drawable.bg_videoanswerbtn
            )
            initVideoRenderers()
        }

        // The name falls back to R.string.unknown; the default picture is swapped out only when
        // loading reports success, so an empty or failed URL keeps it.
        call?.interlocutor?.let { interlocutor ->
            findViewById<TextView>(R.id.interlocName).text = interlocutor.displayName
                ?: getString(R.string.unknown)
            interlocutor.picUrl?.let { pic ->
                if (pic.isNotEmpty()) {
                    AppResources.getInstance().loadImageWithListener(
                        pic,
                        findViewById(R.id.profileImg),
                        object : ImageLoadCallback {
                            override fun onLoaded() {
                                findViewById<CircleImageView>(R.id.profileImg).visibility =
                                    View.VISIBLE
                                findViewById<ImageView>(R.id.defaultProfileImg).visibility =
                                    View.GONE
                            }
                        }
                    )
                }
            }
        }

        // Runtime permissions apply from API 23. The microphone is always needed, and the camera
        // only for video. Request code 420 falls into the else branch of
        // onRequestPermissionsResult, which calls startCall.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // session flags: media buttons and transport controls
            @Suppress("DEPRECATION")
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)

            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED &&
                (call?.videoEnabled != true || ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED)
            ) {
                startCall()
            } else {
                val permissions = mutableListOf(Manifest.permission.RECORD_AUDIO)
                if (call?.videoEnabled == true) permissions.add(Manifest.permission.CAMERA)
                requestPermissions(permissions.toTypedArray(), 420)
            }
        } else {
            startCall()
        }
    }

    /**
     * Outgoing path: plays the nosound clip, jumps to the answered layout with no animation,
     * passes the renderers to detachSinks for video, then starts the timer and logs the event.
     * Incoming path: rings and enables the close button. Both paths then record the state and mark
     * the session as playing.
     */
    private fun startCall() {
        if (call?.type == Call.Type.OUTGOING) {
            playNoSoundTone()
            updateCallUi(false)

            if (call!!.videoEnabled) {
                call!!.detachSinks(
                    findViewById(R.id.remoteVideoRender),
                    findViewById(R.id.localVideoRender)
                )

            } else call!!.detachSinks()
            refreshAudioButtons()

            findViewById<Chronometer>(R.id.chronometer).start()
            FirebaseAnalytics.getInstance(this)
                .logEvent(EventName.START_VOIP.eventName, null)
        } else {
            startRingtone()
            findViewById<CallControlButton>(R.id.closeBtn).isEnabled = true
            findViewById<TextView>(R.id.statusText).text =
                getString(R.string.call_incoming)
        }

        // Seeds currentState so the first onCallUpdated moves it into previousState.
        currentState = call?.state
        mediaSession.setActive(true)
        val playbackState = playbackStateBuilder
            .setState(PlaybackStateCompat.STATE_PLAYING, 0, 1f)
            .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE.toLong())
            .build()
        mediaSession.setPlaybackState(playbackState)
    }

    /**
     * Both audio-device callbacks only refresh the Bluetooth button's enabled state and tint.
     */
    override fun onAudioDeviceChanged(currentDevice: AudioDevice) {
        refreshAudioButtons()
    }

    override fun onAudioDevicesChanged(devices: Set<AudioDevice>) {
        refreshAudioButtons()
    }

    /**
     * hangUp terminates the call and runs showEnded right away.
     */
    override fun onHangUp() {
        hangUp()
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // Prevent closing call on back press
    }

    override fun onCallCreated(call: Call) {

    }

    /**
     * The button stays enabled on API 23+ while the BLUETOOTH permission is missing, so a tap can
     * reach the permission request in toggleBluetooth. It is tinted green when Bluetooth audio is
     * on and white otherwise.
     */
    @SuppressLint("ResourceType")
    private fun refreshAudioButtons() {
        findViewById<ImageButton>(R.id.btBtn).isEnabled =
            JingleCalls.isBluetoothAvailable || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED)
        if(JingleCalls.isBluetoothOn) findViewById<ImageButton>(R.id.btBtn).setColorFilter(getColor(R.color.system_green))
        else findViewById<ImageButton>(R.id.btBtn).setColorFilter(
            getColor(android.R.color.white))
    }

    /**
     * A one-shot player with voice-communication usage; it is not kept in a field and releases
     * itself when playback completes.
     */
    private fun playNoSoundTone() {
        val audioAttributes2 = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
            .build()
        val player2 = MediaPlayer.create(this, R.raw.nosound, audioAttributes2, 0)
        player2.setOnCompletionListener { it.release() }
        player2.start()
    }

    /**
     * Both renderers share JingleCalls.eglContext. The local view is mirrored and set as a media
     * overlay so it draws above the remote surface.
     */
    private fun initVideoRenderers() {
        findViewById<org.webrtc.SurfaceViewRenderer>(R.id.remoteVideoRender).apply {
            init(JingleCalls.eglContext, null)
            setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
            setEnableHardwareScaler(true)
            setMirror(false)
        }
        findViewById<org.webrtc.SurfaceViewRenderer>(R.id.localVideoRender).apply {
            init(JingleCalls.eglContext, null)
            setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
            setEnableHardwareScaler(true)
            setZOrderMediaOverlay(true)
            setMirror(true)
        }
    }

    /**
     * Tapping the background shows the controls only on video calls that are answered, established
     * or terminated.
     */
    private fun setClickListeners() {
        findViewById<ConstraintLayout>(R.id.callLayout).setOnClickListener {
            if (call?.videoEnabled == true && (call?.state == Call.State.ANSWERED || call?.state == Call.State.ESTABLISHED || call?.state == Call.State.TERMINATED)) {
                showControls()
            }
        }
        findViewById<CallControlButton>(R.id.ansBtn).setOnClickListener {
            answerCall()
        }
        findViewById<CallControlButton>(R.id.closeBtn).setOnClickListener {
            hangUp()
        }
        findViewById<ImageButton>(R.id.voiceBtn).setOnClickListener {
            toggleSpeaker()
        }
        findViewById<ImageButton>(R.id.btBtn).setOnClickListener {
            toggleBluetooth()
        }
    }

    /**
     * The session is tied to MediaButtonReceiver and starts paused with only PLAY_PAUSE allowed;
     * startCall later moves it to playing.
     */
    private fun setupMediaSession() {
        val mediaButtonEventReceiver = ComponentName(
            packageName,
            MediaButtonReceiver::class.java.name
        )
        mediaSession = MediaSessionCompat(
            this@CallActivity, "Sample Voip Call",
            mediaButtonEventReceiver, null
        )
        mediaSession.setCallback(MediaButtonHandler())
        val playbackState = playbackStateBuilder
            .setState(PlaybackStateCompat.STATE_PAUSED, 0, 0f)
            .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE.toLong())
            .build()
        mediaSession.setPlaybackState(playbackState)
    }

    /**
     * On API 23+ without the permission, this asks with code 421, and a grant re-enters
     * toggleBluetooth. Otherwise it flips Bluetooth only when it is available. The button is
     * refreshed in every case.
     */
    @SuppressLint("ResourceType")
    private fun toggleBluetooth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED
        ) requestPermissions(arrayOf(Manifest.permission.BLUETOOTH), 421)
        else if(JingleCalls.isBluetoothAvailable) JingleCalls.setBluetoothOn(!JingleCalls.isBluetoothOn)
        refreshAudioButtons()
    }

    @SuppressLint("ResourceType")
    private fun toggleSpeaker() {
        speakerOn = !speakerOn
        JingleCalls.setSpeakerOn(speakerOn)
        findViewById<ImageButton>(R.id.voiceBtn).setColorFilter(
            getColor(if (speakerOn) R.color.system_green else android.R.color.white))
    }

    /**
     * Applies the answered constraints to callLayout. With animate, a video call uses a
     * ChangeBounds transition whose block, passed to SimpleTransitionListener, moves the local
     * renderer into localPlaceHolder and starts one more delayed transition.
     */
    private fun updateCallUi(animate: Boolean) {
        if (call?.videoEnabled == true) {
            findViewById<ConstraintLayout>(R.id.callLayout).setBackgroundColor(Color.BLACK)
        }
        // Close-button animations are switched off before the layout changes.
        findViewById<CallControlButton>(R.id.closeBtn).enabledAnimations = false
        constraintSet?.applyTo(findViewById<ConstraintLayout>(R.id.callLayout))
        if (animate) {
            val transition =
                if (call?.videoEnabled == true) ChangeBounds().apply {
                    addListener(SimpleTransitionListener {
                        findViewById<Placeholder>(R.id.localPlaceHolder).setContentId(
                            R.id.localVideoRender)
                        TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.callLayout))
                    })
                } else null
            TransitionManager.beginDelayedTransition(
                findViewById<ConstraintLayout>(R.id.callLayout),
                transition
            )
            // This reveals the renderers on the incoming-answer path, the only caller that passes
            // true.
            if (call?.videoEnabled == true) findViewById<Group>(R.id.renderGroup).visibility =
                View.VISIBLE
        }
    }

    /**
     * The ringtone stops first. The layout then animates to the answered state, the sinks attach
     * (with renderers for video), the hide countdown starts for video, and the timer starts.
     */
    private fun answerCall() {
        stopRingtone()
        updateCallUi(true)

        if (call?.videoEnabled == true) {
            call?.attachSinks(
                findViewById(R.id.remoteVideoRender),
                findViewById(R.id.localVideoRender)
            )
            resetHideTimer()
        } else call!!.attachSinks()
        refreshAudioButtons()
        findViewById<Chronometer>(R.id.chronometer).start()
        FirebaseAnalytics.getInstance(this).logEvent(EventName.ANSWER_VOIP.eventName, null)
    }

    /**
     * Each tap shows the controls and restarts the two-second hide countdown.
     */
    private fun showControls() {
        findViewById<Group>(R.id.uiGroup).visibility = View.VISIBLE
        resetHideTimer()
    }

    /**
     * showEnded sets call to null, so a later TERMINATED update for this call fails the identity
     * check in onCallUpdated and does not run showEnded twice.
     */
    private fun hangUp() {
        call?.terminate()
        showEnded()
        FirebaseAnalytics.getInstance(this).logEvent(EventName.CLOSE_VOIP.eventName, null)
    }

    /**
     * This reads call.videoEnabled, so it must run before showEnded clears call.
     */
    private fun releaseRenderers() {
        if (call?.videoEnabled == true) {
            findViewById<org.webrtc.SurfaceViewRenderer>(R.id.remoteVideoRender).release()
            findViewById<org.webrtc.SurfaceViewRenderer>(R.id.localVideoRender).release()
        }
    }

    /**
     * The two-second delay keeps the ended status on screen before the activity finishes.
     */
    private fun scheduleFinish() {
        val runnable = object : Runnable {
            override fun run() {
                finish()
            }
        }
        mainHandler.postDelayed(runnable, 2000)
    }

    /**
     * The vibration repeats from index 0 until stopRingtone cancels it; the ringtone plays from
     * defaultRingtone.
     */
    private fun startRingtone() {
        defaultRingtone.play()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(vibrationEffect, audioAttributes)
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(vibrationPattern, 0, audioAttributes)
        }
    }

    /**
     * The vibrator is cancelled even when the ringtone had already stopped.
     */
    private fun stopRingtone() {
        if (defaultRingtone.isPlaying) {
            defaultRingtone.stop()
        }
        vibrator.cancel()
    }

    /**
     * Loops the R.raw.call clip with voice-communication usage until stopRingback.
     */
    private fun playRingback() {
        if (ringbackPlayer == null) {
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .build()
            val player = MediaPlayer.create(this, R.raw.call, audioAttributes, 0)
            player.isLooping = true
            player.start()
            ringbackPlayer = player
        }
    }

    /**
     * With no player this only clears the field.
     */
    private fun stopRingback() {
        ringbackPlayer?.let {
            it.stop()
            it.release()
        }

        ringbackPlayer = null
    }

    /**
     * Only outgoing calls play ringback; incoming calls are already ringing from startRingtone.
     */
    private fun showRinging() {
        if (call?.type == Call.Type.OUTGOING) playRingback()
        findViewById<TextView>(R.id.statusText).text =
            getString(R.string.call_ringing)
    }

    /**
     * Stops the outgoing ringback. For video it moves the local renderer into its placeholder with
     * a transition and starts the hide countdown.
     */
    private fun showAnswered() {
        if (call?.type == Call.Type.OUTGOING) stopRingback()
        if (call?.videoEnabled == true) {
            findViewById<Placeholder>(R.id.localPlaceHolder).setContentId(
                R.id.localVideoRender)
            TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.callLayout))
            resetHideTimer()
        }
        findViewById<CallControlButton>(R.id.closeBtn).isEnabled = true
        findViewById<TextView>(R.id.statusText).text =
            getString(R.string.call_answered)
    }

    /**
     * Stops a tone only if ringing could still be sounding. Example: an outgoing call goes from
     * RINGING to TERMINATED, so previous is RINGING and current is TERMINATED, and stopRingback
     * runs. A local hang-up while ringing leaves current at RINGING. From ANSWERED to TERMINATED
     * no tone is stopped, because answering already stopped it.
     */
    private fun showEnded() {
        if (currentState == Call.State.RINGING || (previousState == Call.State.RINGING && currentState == Call.State.TERMINATED)) {
            if (call?.type == Call.Type.INCOMING) stopRingtone()
            else stopRingback()
        }
        findViewById<Chronometer>(R.id.chronometer).stop()
        // A 50 ms buzz marks the end of the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(50)
        }
        findViewById<CallControlButton>(R.id.closeBtn).isEnabled = false
        findViewById<TextView>(R.id.statusText).text =
            getString(R.string.call_ended)

        // Order matters: releaseRenderers needs call, and clearing call makes later updates
        // ignored before the session is released and finish is scheduled.
        releaseRenderers()
        call = null
        mediaSession.release()
        scheduleFinish()
    }

    private fun showEstablished() {
        findViewById<TextView>(R.id.statusText).text =
            getString(R.string.call_established)

    }

    /**
     * Code 421 returns to toggleBluetooth. Every other code, including 420 from onCreate, goes to
     * startCall. Any denial shows the error dialog.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults, from an interrupted request, counts as not granted.
        val allGranted = grantResults.isNotEmpty() &&
            grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        if (allGranted) {
            when(requestCode) {
                421 -> toggleBluetooth()
                else -> startCall()
            }

        } else {
            showPermissionError()
        }
    }

    /**
     * The dialog's only button finishes the activity, so a denied permission ends the call screen.
     */
    private fun showPermissionError() {
        AlertDialog.Builder(this)
            .setMessage("Error")
            .setPositiveButton("Ok", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    finish()
                }

            })
            .show()
    }

    /**
     * Updates are moved onto the UI thread. Updates for another call, or any that arrive after
     * showEnded cleared call, are dropped. The state is read from this activity's call, and states
     * other than the four listed are ignored.
     */
    override fun onCallUpdated(call: Call) {
        runOnUiThread(object : Runnable {
            override fun run() {
                if (call == this@CallActivity.call) {
                    previousState = currentState
                    currentState = this@CallActivity.call?.state
                    currentState?.let {
                        when (it) {
                            Call.State.RINGING -> showRinging()
                            Call.State.ANSWERED -> showAnswered()
                            Call.State.ESTABLISHED -> showEstablished()
                            Call.State.TERMINATED -> showEnded()
                            else -> {}
                        }
                    }
                }
            }
        })
    }

    /**
     * Acts only on ACTION_MEDIA_BUTTON intents that carry a KeyEvent, and only on key down, so one
     * press gives one action. It still returns true for key up. A ringing incoming call is
     * answered; any other state hangs up.
     */
    private inner class MediaButtonHandler : MediaSessionCompat.Callback() {

        override fun onMediaButtonEvent(intent: Intent?): Boolean {
            val intentAction = intent?.action

            if (Intent.ACTION_MEDIA_BUTTON != intentAction) {
                return false
            }

            val event: KeyEvent? =
                intent?.getParcelableExtra<Parcelable>(Intent.EXTRA_KEY_EVENT) as? KeyEvent
            val action: Int = event?.action ?: return false

            if (action == KeyEvent.ACTION_DOWN) {
                if (call?.type == Call.Type.INCOMING && call?.state == Call.State.RINGING)
                    answerCall()
                else hangUp()
            }

            return true
        }
    }

    /**
     * Each call replaces the pending task, so the countdown restarts. Example: taps at 0 s and 1.5
     * s hide the controls at 3.5 s.
     */
    private fun resetHideTimer() {
        cancelHideTimer()
        hideTimerTask = createTimerTask(mainHandler) {
            TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.callLayout))
            findViewById<Group>(R.id.uiGroup).visibility = View.GONE
        }
        hideTimer.schedule(hideTimerTask, 2000)
    }

    /**
     * purge removes cancelled tasks from the Timer's queue.
     */
    private fun cancelHideTimer() {
        hideTimerTask?.cancel()
        hideTimerTask = null
        hideTimer.purge()
    }
}

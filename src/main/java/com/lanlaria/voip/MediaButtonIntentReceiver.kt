/*
 * Receives media-button broadcasts and forwards each key-down to an optional MediaButtonListener.
 */
package com.lanlaria.voip

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.KeyEvent

class MediaButtonIntentReceiver(private val callback: MediaButtonListener? = null) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (Intent.ACTION_MEDIA_BUTTON != intent.action) {
            return
        }

        val event: KeyEvent? = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_KEY_EVENT) as? KeyEvent
        event?.let {
            if (KeyEvent.ACTION_DOWN == it.action) {
                callback?.onMediaButtonPressed()
            }
            // Runs on both down and up events, so neither reaches lower-priority receivers of an
            // ordered broadcast; a missing or non-KeyEvent extra skips it.
            abortBroadcast()
        }

    }
}

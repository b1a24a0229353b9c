/*
 * Callback that MediaButtonIntentReceiver invokes on each media-button key-down.
 */
package com.lanlaria.voip

interface MediaButtonListener {
    fun onMediaButtonPressed()
}

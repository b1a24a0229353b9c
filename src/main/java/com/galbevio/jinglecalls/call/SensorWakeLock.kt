/*
 * Holds a proximity wake lock that turns the screen off while the phone is near the user's face,
 * and it is created only when first used.
 */
package com.galbevio.jinglecalls.call

import android.content.Context
import android.os.PowerManager

class SensorWakeLock(context: Context) {
    private val powerManager: PowerManager =
        context.getSystemService(Context.POWER_SERVICE) as PowerManager
    private val wakeLock by lazy {
        powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "in_call")
    }

    /**
     * The isHeld checks keep repeated calls from stacking holds on the reference-counted lock.
     */
    fun acquire(): Boolean {
        return getWakeLock()?.apply {
            if (!isHeld)
                acquire()
        } != null
    }

    fun release() {
        getWakeLock()?.run {
            if (isHeld)
                release()
        }
    }

    @JvmName("heldWakeLock")
    private fun getWakeLock(): PowerManager.WakeLock? {
        return wakeLock
    }
}

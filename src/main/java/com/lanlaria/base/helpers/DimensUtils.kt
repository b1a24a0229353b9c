package com.lanlaria.base.helpers

import android.content.res.Resources

/**
 * Unit conversions with the screen density of the device.
 */
object DimensUtils {
    /**
     * Rounded to the nearest pixel, for example 10dp at density 2 gives 20.
     */
    fun dpToPx(dp: Int): Int = Math.round(dp * Resources.getSystem().displayMetrics.density)
}

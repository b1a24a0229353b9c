/*
 * Tab icon that shows its drawable in grayscale until selected; setting select to true clears the
 * color filter so the original colors appear, and false puts the gray filter back.
 */
package com.lanlaria.composer.popups.keyboard.views

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.util.AttributeSet
import android.widget.ImageView

class TabImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                             defStyleAttr: Int = 0): ImageView(context, attrs, defStyleAttr) {

    /**
     * Saturation 0 drops all color; this one filter is built once and reused on each deselect.
     */
    private val grayFilter = ColorMatrix().run {
        setSaturation(0f)
        ColorMatrixColorFilter(this)
    }

    var select: Boolean = false
        set(select) {
            field = select
            colorFilter = if (select) null else grayFilter
        }

    init {
        colorFilter = grayFilter
    }
}

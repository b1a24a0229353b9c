/*
 * A button that draws its text in the typeface AppResources returns for the font name in init, and
 * is always as tall as it is wide.
 */
package com.lanlaria.base.views

import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet
import com.lanlaria.base.dialogs.AppResources

class ButtonAwesome @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : AppCompatButton(context, attrs, defStyle){

    init {
        setTypeface(AppResources.getInstance().getTypeface("fontawesome-webfont", context))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Height comes from the measured width and ignores the height spec; for example, a
        // 48px-wide measure gives a 48x48 view.
        val w = measuredWidth

        // make the view square, using the measured width
        setMeasuredDimension(w, w)
    }
}

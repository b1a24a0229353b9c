/*
 * A text view that, on creation, switches its typeface to the one AppResources returns for the
 * font name given in init.
 */
package com.lanlaria.base.views

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import com.lanlaria.base.dialogs.AppResources

class TextAwesome @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : AppCompatTextView(context, attributeSet, defStyle) {
    init {
        setTypeface(AppResources.getInstance().getTypeface("fontawesome-webfont", context))
    }
}

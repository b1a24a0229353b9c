/*
 * Circular text view whose constructors replace the typeface with the one AppResources returns for
 * the name fontawesome-webfont. JvmOverloads gives Java callers and layout inflation all three
 * constructor forms.
 */
package com.lanlaria.views

import android.content.Context
import android.util.AttributeSet

import com.lanlaria.base.dialogs.AppResources
import com.lanlaria.base.views.CircularTextView

/**
 * A [com.lanlaria.base.views.CircularTextView] with the Font Awesome typeface.
 */
class CircularTextAwesome : CircularTextView {

    @JvmOverloads
    constructor(context: Context,
                attrs: AttributeSet? = null,
                defStyleAttr: Int = 0): super(context, attrs, defStyleAttr) {

        setTypeface(AppResources.getInstance().getTypeface("fontawesome-webfont", context))
    }

}

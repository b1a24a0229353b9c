package com.lanlaria.activities.pings

import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets

object MarginInsetsListener : View.OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            setMargins(
                    leftMargin,
                    topMargin,
                    rightMargin,
                    bottomMargin + insets.systemWindowInsetBottom)
        }.also { view.layoutParams = it }
        return insets
    }
}

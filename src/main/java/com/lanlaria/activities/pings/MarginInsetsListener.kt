/*
 * Shared insets listener that sets a view's bottom margin to its first seen margin plus the bottom
 * system window inset, leaving the other margins and the insets unchanged.
 */
package com.lanlaria.activities.pings

import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import java.util.WeakHashMap

object MarginInsetsListener : View.OnApplyWindowInsetsListener {

    private val initialBottomMargins = WeakHashMap<View, Int>()

    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            // The first seen margin is kept per view, so dispatches don't stack: a 16 margin with
            // a 48 inset gives 64, and a later dispatch gives 64 again, not 112.
            val baseBottomMargin = initialBottomMargins.getOrPut(view) { bottomMargin }
            setMargins(
                    leftMargin,
                    topMargin,
                    rightMargin,
                    baseBottomMargin + insets.systemWindowInsetBottom)
        }.also { view.layoutParams = it }
        return insets
    }
}

/*
 * Shared show and hide logic for views shown inside a container. Showing attaches the view and
 * makes the container visible, and hiding reverses both. Each step is skipped when the overlay is
 * already in that state.
 */
package com.lanlaria.composer.popups.overlay

import android.view.View
import android.view.ViewGroup

interface Overlay {

    var isVisible: Boolean

    val container: ViewGroup

    fun show() {
        if (!isVisible) {
            if (this is View) {
                container.addView(this)
            }

            isVisible = true

            container.visibility = View.VISIBLE
        }
    }

    fun hide() {
        if (isVisible) {
            container.visibility = View.GONE

            isVisible = false

            if (this is View) {
                container.removeView(this)
            }
        }
    }
}

package com.lanlaria.helper

import android.view.View

/**
 * Holds information needed for circular reveal animation
 */
class TransitionData(
    val rootLayout: View,
    val revealX: Int,
    val revealY: Int
)

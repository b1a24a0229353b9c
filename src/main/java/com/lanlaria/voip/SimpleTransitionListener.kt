package com.lanlaria.voip

import android.transition.Transition

/**
 * Transition listener that runs the given block when the transition ends.
 */
class SimpleTransitionListener(private val onEnd: () -> Unit) : Transition.TransitionListener {

    override fun onTransitionStart(transition: Transition) {}

    override fun onTransitionEnd(transition: Transition) {
        onEnd()
    }

    override fun onTransitionCancel(transition: Transition) {}

    override fun onTransitionPause(transition: Transition) {}

    override fun onTransitionResume(transition: Transition) {}
}

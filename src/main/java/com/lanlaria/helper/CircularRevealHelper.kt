@file:JvmName("CircularRevealHelper")

package com.lanlaria.helper

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.AccelerateInterpolator

/**
 * Starts an activity with circular reveal animation from a specified starting point.
 *
 * @receiver The source activity initiating the transition
 * @param startView The view serving as the animation start point
 * @param endActivity The Activity class to be launched
 */
fun Activity.startCircularReveal(
    startView: View,
    endActivity: Class<out Activity>
) {
    // Configure the transition animation
    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
        this, startView, "transition")

    // Calculate the center of the starting view where reveal will emanate from
    val startX = (startView.x + startView.width / 2.0).toInt()
    // Center of startView in its parent's coordinates; x and y include translation.
    val startY = (startView.y + startView.height / 2.0).toInt()

    // Create the intent with information about the circular reveal starting position
    val intent = Intent(startView.context, endActivity).apply {
        // Keys must match those read in createTransitionData.
        putExtra("circular_reveal_x", startX)
        putExtra("circular_reveal_y", startY)
    }

    // Start the activity with the configured animation
    ActivityCompat.startActivity(this, intent, options.toBundle())
}

/**
 * Creates a TransitionData object for performing circular reveal animations.
 * This object stores information about the starting position for the reveal effect.
 *
 * @receiver The current activity
 * @param rootLayout The activity's root view that will be animated
 * @return TransitionData object containing reveal position information
 */
fun Activity.createTransitionData(
    rootLayout: View
): TransitionData {
    // Defaults to 0, so a launch without the extras reveals from the top-left corner.
    val startX = intent.getIntExtra("circular_reveal_x", 0)
    val startY = intent.getIntExtra("circular_reveal_y", 0)

    return TransitionData(rootLayout, startX, startY)
}

/**
 * Shows the current activity's content with a circular reveal animation.
 *
 * @receiver The current activity
 * @param transitionData Data about the reveal position
 * @param onRevealComplete Optional callback executed when animation completes
 */
fun Activity.showCircularReveal(
    transitionData: TransitionData,
    onRevealComplete: (() -> Unit)? = null
) {
    // Circular reveal needs API 21; older devices just show the layout.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Calculate the maximum radius needed to reveal the entire root layout
        val finalRadius = (
            maxOf(transitionData.rootLayout.width, transitionData.rootLayout.height)
            * 1.1
            ).toFloat()

        // The radius is widened by 10% so the circle covers the corners, e.g. a 1080x1920 root
        // gives 2112.
        val anim = ViewAnimationUtils.createCircularReveal(
            transitionData.rootLayout,
            transitionData.revealX,
            transitionData.revealY,
            0f,
            finalRadius
        )

        anim.duration = 400
        anim.interpolator = AccelerateInterpolator()

        anim.addListener(object : AnimatorListenerAdapter() {
            // The root should start hidden, otherwise the content shows before the reveal begins.
            override fun onAnimationStart(animation: Animator?) {
                // Ensure the root layout is visible before animation starts
                transitionData.rootLayout.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator?) {
                // Not called on pre-Lollipop devices.
                onRevealComplete?.invoke()
            }
        })

        anim.start()
    } else {
        // For older devices, make the layout visible without animation.
        transitionData.rootLayout.visibility = View.VISIBLE 
    }
}

/**
 * Closes the current activity with a circular reveal exit animation.
 *
 * @receiver The current activity
 * @param transitionData Data about the reveal position
 */
fun Activity.finishWithCircularReveal(
    transitionData: TransitionData
) {
    // Must use the same reveal point as the entry so the circle shrinks back to where it grew
    // from.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Calculate the initial radius (full screen)
        val initialRadius = (
                maxOf(transitionData.rootLayout.width, transitionData.rootLayout.height)
                * 1.1
                ).toFloat()

        // Animate from full screen to zero (circle disappears)
        val anim = ViewAnimationUtils.createCircularReveal(
            transitionData.rootLayout,
            transitionData.revealX,
            transitionData.revealY,
            initialRadius,
            0f
        )

        anim.duration = 400
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Hidden before finish so the collapsed content does not flash back during the
                // exit.
                transitionData.rootLayout.visibility = View.INVISIBLE
                finish()
            }
        })

        anim.start()
    } else {
        finish()
    }
}

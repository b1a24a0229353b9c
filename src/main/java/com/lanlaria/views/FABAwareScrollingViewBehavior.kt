/*
 * CoordinatorLayout behavior for scrolling content under an AppBarLayout that also hides and shows
 * floating action buttons. Declaring every FloatingActionButton sibling a dependency makes it
 * reachable through getDependencies. Vertical nested scrolls are always accepted. After the parent
 * behavior handles each scroll, a downward consumed scroll hides those buttons and an upward one
 * shows them.
 */
package com.lanlaria.views

import android.content.Context
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.FloatingActionButton
import android.util.AttributeSet
import android.view.View

class FABAwareScrollingViewBehavior : AppBarLayout.ScrollingViewBehavior {

    /**
     * CoordinatorLayout creates behaviors named in layout XML through this (Context, AttributeSet)
     * constructor.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun layoutDependsOn(parent: CoordinatorLayout,
                   child: View,
                   dependency: View): Boolean {

        return super.layoutDependsOn(parent, child, dependency) || dependency is FloatingActionButton
    }

    /**
     * axes is compared for equality, so a scroll that reports both axes falls back to the parent's
     * decision.
     */
    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout,
                      child: View,
                      directTargetChild: View,
                      target: View,
                      axes: Int,
                      type: Int): Boolean {

        // Ensure we react to vertical scrolling
        return axes == View.SCROLL_AXIS_VERTICAL
                || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type)
    }

    override fun onNestedScroll(coordinatorLayout: CoordinatorLayout,
                              child: View,
                              target: View,
                              dxConsumed: Int,
                              dyConsumed: Int,
                              dxUnconsumed: Int,
                              dyUnconsumed: Int,
                              type: Int) {

        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed, type)
        // The sign of the consumed vertical distance picks the action; a scroll that consumed
        // nothing vertically leaves the buttons as they are.
        if (dyConsumed > 0) {
            // User scrolled down -> hide the FAB
            val dependencies = coordinatorLayout.getDependencies(child)

            // Only dependencies that are FloatingActionButtons are touched; the app bar and other
            // dependencies are left alone.
            dependencies
                .filterIsInstance(FloatingActionButton::class.java)
                    .forEach { it.hide() }
        } else if (dyConsumed < 0) {
            // User scrolled up -> show the FAB
            val dependencies = coordinatorLayout.getDependencies(child)

            dependencies
                .filterIsInstance(FloatingActionButton::class.java)
                    .forEach { it.show() }
        }
    }
}

/*
 * Base for walkthrough pages: it releases the view binding a subclass registers, and after a
 * permission prompt the helper accepts, it logs an analytics event chosen by the concrete page
 * class and moves the host activity one page on.
 */
package com.lanlaria.activities.main.walkthrough

import android.support.v4.app.Fragment

import butterknife.Unbinder

import com.lanlaria.base.common.EventName
import com.lanlaria.permission.PermissionHelper
import com.google.firebase.analytics.FirebaseAnalytics

open class BaseWalkthroughFragment : Fragment() {

    private var unbinder: Unbinder? = null

    /**
     * Subclasses must call this before their view is destroyed, because onDestroyView dereferences
     * the unbinder without a null check.
     */
    protected fun setUnbinder(unbinder: Unbinder) {
        this.unbinder = unbinder
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unbinder!!.unbind()
    }

    protected fun navigateNext() {
        (activity as RegWalkthroughActivity).nextPage()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // A false result from the helper stops here, so no event is logged and the page does not
        // advance.
        if (!PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            return
        }

        // Get the event name, for analytics
        val eventName: EventName? = when (javaClass.name) {
            // Matching uses the exact runtime class name, so any other page, including a subclass
            // of these three, gets null, logs nothing and still advances.
            WalkthroughLocFragment::class.java.name -> EventName.WALK_LOC
            WalkthroughCalFragment::class.java.name -> EventName.WALK_CALENDAR
            WalkthroughVoipFragment::class.java.name -> EventName.WALK_VOIP
            else -> null
        }

        // Check that the activity exists before continuing
        val activity = this.activity
        if (activity == null || activity.isFinishing) {
            return
        }

        // Log the analytics event
        if (eventName != null) {
            FirebaseAnalytics.getInstance(context!!).logEvent(eventName.eventName, null)
        }

        // Go to the next page
        navigateNext()
    }
}

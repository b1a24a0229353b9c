package com.lanlaria.activities.main

import android.support.v4.app.Fragment
import com.lanlaria.h.Selectable

/**
 * Base for the main tabs. Subclasses report whether they consumed a back press.
 */
abstract class CachedViewFragment() : Fragment(), Selectable {

    /**
     * called when the fragment is displayed to the user.
     */
    protected abstract fun onTabShown()

    /**
     * @return whether the back press was handled
     */
    abstract fun handleBackPress(): Boolean

}

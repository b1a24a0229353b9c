package com.lanlaria.activities.main

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanlaria.R
import com.lanlaria.activities.settings.BackPressHandler
import com.lanlaria.activities.settings.FragmentNavigator
import com.lanlaria.activities.settings.MainSettingsFragment

class ProfileFragment() : CachedViewFragment(), FragmentNavigator {

    private var currentFragment: Fragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tab_profile,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A view made again for this same fragment keeps the screen it showed. A fragment the
        // framework restored has screens without a navigator (Builder sets it; MainActivity is
        // none), so it starts again from a new root.
        if (currentFragment == null) {
            childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            val fragment = MainSettingsFragment.Builder()
                                .setParent(this)
                                .build()
            // The root settings screen is not added to the back stack, so an empty stack means the
            // root is showing.
            showSettingsFragment(fragment, false);
        }
    }

    override fun showFragment(fragment: Fragment) {
        showSettingsFragment(fragment, true)
    }

    fun showSettingsFragment(fragment: Fragment, addToBackStack: Boolean) {
        currentFragment = fragment
        childFragmentManager.beginTransaction().apply {
            replace(R.id.settingsContainer, currentFragment!!);
            if (addToBackStack) {
                addToBackStack(null);
            }
            commit();
        }
    }

    override fun handleBackPress(): Boolean {
        // With no back stack entries, the back press is left to the caller.
        if (childFragmentManager.backStackEntryCount == 0) {
            // we can't go back farther from this fragment.
            return false;
        }
        (childFragmentManager.findFragmentById(R.id.settingsContainer)?.let {  it as? BackPressHandler})?.let {
            if (it.handleBackPress()) {
                popBackStack();
            }
        } ?: popBackStack();
        // Reports the press as handled whenever back stack entries exist, even if nothing was
        // popped.
        return true;
    }

    private fun popBackStack() {
        childFragmentManager.popBackStack();
    }

    /**
     * Activity results are forwarded to the currently shown settings fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        childFragmentManager.findFragmentById(R.id.settingsContainer)?.let {
            it.onActivityResult(requestCode, resultCode, data);
        }
    }

    override fun onTabSelected() {
    }

    override fun onTabShown() {
    }

}

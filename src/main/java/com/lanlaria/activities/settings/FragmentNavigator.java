/*
 * Lets a fragment ask its host to display another fragment; SettingsActivity adds it to the back
 * stack.
 */
package com.lanlaria.activities.settings;

import android.support.v4.app.Fragment;

public interface FragmentNavigator {
    void showFragment(Fragment fragment);
}

/*
 * Fragment base requiring subclasses to implement refresh and an isActive check.
 */
package com.lanlaria.callback;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

    public abstract void refresh();

    public abstract boolean isActive();

}

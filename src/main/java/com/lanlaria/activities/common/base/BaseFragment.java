package com.lanlaria.activities.common.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * One step of a BaseActivity. next moves forward; navigateBack, which the host calls on Back while
 * isBackEnabled is true, leaves the host by default.
 */
public abstract class BaseFragment extends Fragment {

    public abstract void next();

    public void navigateBack() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public boolean isBackEnabled() {
        return true;
    }
}

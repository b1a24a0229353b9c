/*
 * Static walkthrough page that only inflates the ping2 layout, without attaching it to the
 * container; it keeps no state and handles no input.
 */
package com.lanlaria.activities.pings.walkthrough;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlaria.R;

public class PingStepTwoFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ping2, container, false);
    }
}

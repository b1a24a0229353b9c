/*
 * Static first walkthrough page that only inflates layout_1. Unlike the other pages it extends
 * Fragment directly and has no bindings or click handlers.
 */
package com.lanlaria.activities.main.walkthrough;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlaria.R;

public class WalkthroughIntroFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_1, container, false);
    }


}

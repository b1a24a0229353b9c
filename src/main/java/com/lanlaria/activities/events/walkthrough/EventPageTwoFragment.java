/*
 * Supplies the second event walkthrough page by inflating the event_2 layout; attachToRoot is
 * false because the pager, not this fragment, adds the view.
 */
package com.lanlaria.activities.events.walkthrough;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlaria.R;

public class EventPageTwoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.event_2, container, false);
    }

}

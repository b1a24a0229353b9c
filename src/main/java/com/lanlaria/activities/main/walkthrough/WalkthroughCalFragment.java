/*
 * Walkthrough page that inflates layout_4 and, when its button is tapped, asks PermissionHelper to
 * request the calendar permission for this fragment.
 */
package com.lanlaria.activities.main.walkthrough;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanlaria.R;
import com.lanlaria.permission.PermissionHelper;

public class WalkthroughCalFragment extends BaseWalkthroughFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_4,container,false);
        // The Unbinder is kept through setUnbinder. The generated binding wires bottoneCalendario
        // to btnCalendarClick.
        setUnbinder(ButterKnife.bind(this, v));
        return v;
    }

    /**
     * The annotation names no id; the click is connected by WalkthroughCalFragment_ViewBinding.
     */
    @OnClick
    void btnCalendarClick() {
        PermissionHelper.requestCalendar(this);
    }
}

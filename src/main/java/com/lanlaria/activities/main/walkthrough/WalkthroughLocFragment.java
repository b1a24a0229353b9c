/*
 * Walkthrough page that inflates layout_3 and, on its button tap, asks PermissionHelper to request
 * the location permission for this fragment.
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

public class WalkthroughLocFragment extends BaseWalkthroughFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_3,container,false);
        // The generated binding wires bottoneLocation to bntLocationClick; the returned Unbinder
        // is kept through setUnbinder.
        setUnbinder(ButterKnife.bind(this, v));
        return v;
    }

    /**
     * The annotation has no id; the binding class supplies bottoneLocation.
     */
    @OnClick
    void bntLocationClick() {
        PermissionHelper.requestLocation(this);
    }
}

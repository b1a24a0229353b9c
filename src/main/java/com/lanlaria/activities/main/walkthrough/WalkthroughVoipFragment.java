/*
 * Walkthrough page that inflates walkthrough_voip and, on its button tap, asks PermissionHelper to
 * request the phone-state permission for this fragment.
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

public class WalkthroughVoipFragment extends BaseWalkthroughFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.walkthrough_voip,container,false);
        // The Unbinder from ButterKnife is stored through setUnbinder; the click wiring lives in
        // the generated binding.
        setUnbinder(ButterKnife.bind(this, v));
        return v;
    }

    /**
     * No id in the annotation; the binding class chooses the view.
     */
    @OnClick
    void btnVoipClick() {
        PermissionHelper.requestPhoneState(this);
    }
}

/*
 * Final page of the ping walkthrough. It inflates ping5 and binds its start button through
 * ButterKnife. Tapping the button sets result code 1010 on the host activity, sets the tour-ping
 * preference to true and finishes the activity; the Unbinder is released in onDestroyView.
 */
package com.lanlaria.activities.pings.walkthrough;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanlaria.R;
import com.lanlaria.base.AppPreferences;

public class LayoutFivePing extends Fragment {
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ping5, container, false);
        unbinder = ButterKnife.bind(this, view);


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding after super.onDestroyView() clears the button's click listener; a second call throws.
        unbinder.unbind();
    }

    @OnClick(R.id.bottonestartping)
    void btnStartPingClick(){
        // The result is set before finish() so that whichever activity started this one receives
        // 1010.
        getActivity().setResult(1010);
        AppPreferences.getInstance().setTourPing(true);
        getActivity().finish();
    }

}

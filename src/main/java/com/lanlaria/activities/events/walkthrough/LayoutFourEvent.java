/*
 * Provides the last event walkthrough page, whose create button sets the tour-event preference to
 * true, opens the event creation screen and closes the walkthrough activity. Bindings are made in
 * onCreateView and released in onDestroyView, so the click handler is wired only while the view
 * exists.
 */
package com.lanlaria.activities.events.walkthrough;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanlaria.R;
import com.lanlaria.activities.events.EventCreateActivity;
import com.lanlaria.base.AppPreferences;

public class LayoutFourEvent extends Fragment {

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.event_4, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick
    void btnCreateClick() {
        AppPreferences.getInstance().setTourEvent(true);
        startActivity(new Intent(getActivity(), EventCreateActivity.class));
        getActivity().finish();
    }

}

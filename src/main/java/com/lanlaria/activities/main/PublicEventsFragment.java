/*
 * Events tab that keeps the behaviour of TabEventi and adds an options-menu item; choosing that
 * item starts EventSearchActivity, while any other item is passed on to TabEventi.
 */
package com.lanlaria.activities.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.lanlaria.R;
import com.lanlaria.activities.events.EventSearchActivity;

/**
 * The events tab of MainActivity: the user's events, plus a menu item that opens the search of
 * public events.
 */
public class PublicEventsFragment extends TabEventi {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the menu callbacks below are never invoked, so the search item would
        // not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_events_tab, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_public_events) {
            startActivity(new Intent(getActivity(), EventSearchActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Hosts the settings screens in one container. It starts with MainSettingsFragment and lets
 * fragments push further screens through FragmentNavigator.showFragment, which adds each one to
 * the back stack. Back presses pop that stack, first asking a fragment that implements
 * BackPressHandler whether it may be left, and fall through to normal activity behaviour once the
 * stack is empty. Activity results are forwarded to whichever fragment currently fills the
 * container.
 */
package com.lanlaria.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlaria.R;

public class SettingsActivity extends AppCompatActivity implements FragmentNavigator{

    @BindView(R.id.toolbar) Toolbar toolbar;

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        // Kept in a field for onActivityResult; the other methods fetch the manager again.
        fragmentManager = getSupportFragmentManager();
        // The first fragment is not added to the back stack, so a back press while it is shown
        // reaches super.onBackPressed.
        if (savedInstanceState == null) {
            FragmentTransaction transaction=fragmentManager.beginTransaction();
            transaction.replace(R.id.settings_container, new MainSettingsFragment());
            transaction.commit();
        }
    }

    @Override
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // Last fragment on the stack, act as usual.
            super.onBackPressed();
        } else {
            final Fragment current = getSupportFragmentManager().findFragmentById(R.id.settings_container);
            // A false result from handleBackPress keeps the current fragment in place and swallows
            // the press.
            if (current instanceof BackPressHandler) {

                // The fragment wants to handle the back pressed event.
                if (((BackPressHandler) current).handleBackPress()) popBackStack();
            } else {
                // Don't override the behaviour and pop out the fragment.
                popBackStack();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the fragment currently in the container receives the result; fragments lower on the
        // back stack do not.
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.settings_container);
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void popBackStack() {
        getSupportFragmentManager().popBackStack();
    }
}

package com.lanlaria.activities.common.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows one BaseFragment at a time in the content view, starting with createFragment; Back goes
 * to the shown fragment.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private BaseFragment currentFragment;

    protected abstract BaseFragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            showFragment(createFragment(), FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        } else {
            currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    public void showFragment(BaseFragment fragment) {
        showFragment(fragment, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    }

    public void showPreviousFragment(BaseFragment fragment) {
        showFragment(fragment, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
    }

    private void showFragment(BaseFragment fragment, int transition) {
        currentFragment = fragment;
        getSupportFragmentManager().beginTransaction()
                .setTransition(transition)
                .replace(android.R.id.content, fragment)
                .commit();
    }

    /**
     * The fragments start activities through this activity, so their results are handed on to the
     * shown fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (currentFragment == null) {
            super.onBackPressed();
        } else if (currentFragment.isBackEnabled()) {
            currentFragment.navigateBack();
        }
    }
}

/*
 * Builds the registration walkthrough pager from an intro page, a login page, one page for each
 * runtime permission still missing, and a final completion page. Each permission already held adds
 * one to grantedCount. So does VoIP when the manufacturer is unsupported. That many trailing page
 * indicators are then hidden, so the dots match the shorter page list. pagerAdapter and indicators
 * are used right after super.onCreate, so the parent must have set them up by then.
 */
package com.lanlaria.activities.main.walkthrough;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.lanlaria.activities.walkthrough.WalkthroughActivity;
import com.lanlaria.permission.PermissionHelper;
import com.lanlaria.voip.VoipManager;

public class RegWalkthroughActivity extends WalkthroughActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts at zero, so when no permission is held every indicator stays visible.
        int grantedCount = 0;


        pagerAdapter.addFragment(new WalkthroughIntroFragment());
        pagerAdapter.addFragment(new WalkthroughFBFragment());

        // The intro and login pages are always added first, so permission pages can only appear
        // from position two on.
        if (!PermissionHelper.checkLocation(this)) {
            pagerAdapter.addFragment(new WalkthroughLocFragment());
        } else {
            grantedCount++;
        }

        if (!PermissionHelper.checkCalendar(this)) {
            pagerAdapter.addFragment(new WalkthroughCalFragment());
        } else {
            grantedCount++;
        }

        // Check if we need to request StatePhone permission
        if (!PermissionHelper.checkPhoneState(this) && VoipManager.instance.isManufacturerSupported())
            pagerAdapter.addFragment(new WalkthroughVoipFragment());
        else {
            grantedCount = grantedCount + 1;
        }

        // hide one trailing indicator for each permission page that was skipped
        for (int i = 0; i < grantedCount; i++) {
            // Counts back from the end. For example, with six indicators and grantedCount 2, i=0
            // hides index 5 and i=1 hides index 4. grantedCount must not exceed indicators.size(),
            // or the index goes negative.
            int selectedIndicator = indicators.size()-1-i;
            ButterKnife.apply(indicators.get(selectedIndicator),hideAction);
        }

        // Added after the permission checks, so the completion page always comes after whichever
        // permission pages were kept.
        pagerAdapter.addFragment(new WalkthroughCompleteFragment());
        // One notification after all additions lets the pager see the final page list at once.
        pagerAdapter.notifyDataSetChanged();

        // Opens the walkthrough on the intro page.
        goToPage(0);
    }

    @Override
    public void nextPage() {
        super.nextPage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}

/*
 * Ping walkthrough screen that reuses WalkthroughActivity's pager. It fills the pager with the
 * four static step pages followed by LayoutFivePing, whose button ends the flow.
 */
package com.lanlaria.activities.pings.walkthrough;

import android.os.Bundle;

import com.lanlaria.activities.walkthrough.WalkthroughActivity;

public class PingWalkthroughActivity extends WalkthroughActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pagerAdapter.addFragment(new PingStepOneFragment());
        pagerAdapter.addFragment(new PingStepTwoFragment());
        pagerAdapter.addFragment(new PingStepThreeFragment());
        pagerAdapter.addFragment(new PingStepFourFragment());
        pagerAdapter.addFragment(new LayoutFivePing());
        // The adapter is refreshed once, after all five additions, before page 0 is requested.
        pagerAdapter.notifyDataSetChanged();
        goToPage(0);
    }
}

/*
 * Fills the inherited walkthrough screen with four event pages after super.onCreate returns, hides
 * surplus page indicators, refreshes the pager and opens the first page.
 */
package com.lanlaria.activities.events.walkthrough;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.lanlaria.activities.walkthrough.WalkthroughActivity;

public class EventWalkthroughActivity extends WalkthroughActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pagerAdapter.addFragment(new EventPageOneFragment());
        pagerAdapter.addFragment(new EventPageTwoFragment());
        pagerAdapter.addFragment(new EventPageThreeFragment());
        pagerAdapter.addFragment(new LayoutFourEvent());

        // Hides indicators from the end: with six indicators and four pages, i runs 0 and 1,
        // hiding indices 5 and 4.
        for (int i = 0; i < indicators.size() - pagerAdapter.getCount(); i++) {
            ButterKnife.apply(indicators.get(indicators.size() - 1 - i), hideAction);
        }

        pagerAdapter.notifyDataSetChanged();
        goToPage(0);
    }

}

/*
 * Backs a ViewPager with a plain list of fragments. addFragment appends in call order and returns
 * the adapter for chaining, and each pager position indexes straight into that list.
 */
package com.lanlaria.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class EventTabsAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();

    public EventTabsAdapter(FragmentManager fm) {
        super(fm);
    }

    public EventTabsAdapter addFragment(Fragment fragment)
    {
        fragments.add(fragment);
        return this;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions follow insertion order one to one, and an index at or past getCount throws
        // IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}

/*
 * Feeds a ViewPager from fragments registered in insertion order, so page position n is the n-th
 * fragment added.
 */
package com.elderex.hasantravels.views.custom;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public FragmentListAdapter(FragmentManager fm) {
        super(fm);
    }

    // fragment shown at the given page position
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Each title is kept in a parallel list at the same index as its fragment, but this adapter
     * never reads the titles.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    // number of pages
    @Override
    public int getCount() {
        return fragments.size();
    }
}

package com.elderex.hasantravels.views.custom;

import android.support.v4.a.h;
import android.support.v4.a.m;
import android.support.v4.a.q;

import java.util.ArrayList;
import java.util.List;

public class FragmentListAdapter extends q {

    /**
     * Both lists grow together in addFragment, so index i in each belongs to the same page.
     */
    private final List<h> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public FragmentListAdapter(m fm) {
        super(fm);
    }

    // fragment shown at the given page position
    @Override
    public h a(int position) {
        // Throws IndexOutOfBoundsException for a position that is negative or not below the number
        // of added fragments.
        return fragments.get(position);
    }

    public void addFragment(h fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    // number of pages
    @Override
    public int b() {
        return fragments.size();
    }
}

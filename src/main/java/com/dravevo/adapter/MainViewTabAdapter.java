/*
 * Serves pages to a FragmentStatePagerAdapter straight from a fragment list that the caller
 * supplies and this class keeps by reference: page i is element i of the list, and a null list
 * reports zero pages.
 */
package com.dravevo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class MainViewTabAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> viewTabList;

    public MainViewTabAdapter(final FragmentManager fm,
                              List<Fragment> viewTabList) {
        super(fm);
        this.viewTabList = viewTabList;
    }

    @Override
    public Fragment getItem(int position) {
        return viewTabList.get(position);
    }

    @Override
    public int getCount() {
        return  viewTabList == null ? 0 : viewTabList.size();
    }

}

/*
 * Gives BaseNavFragment a two-tab layout, with home at position 0 and customer at position 1. It
 * keeps the base class's empty resetIM, since there is no message tab.
 */
package com.dravevo.ui.fragment;

import android.support.v4.app.Fragment;

import com.dravevo.enterplorer.R;
import com.dravevo.model.MainExtraBean;

/**
 * Navigation for companies without contacts: only home and me, no messages or contacts.
 */
public class NoContactsNavigationFragment extends BaseNavFragment {

    public static NoContactsNavigationFragment newInstance(MainExtraBean mainExtraBean) {
        NoContactsNavigationFragment fragment = new NoContactsNavigationFragment();
        fragment.setArguments(createArgs(mainExtraBean));
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_no_contacts_navigation;
    }

    @Override
    protected int[] getTabIds() {
        // Two ids, so BaseNavFragment creates positions 0 and 1 only.
        return new int[]{R.id.tv_nav_home, R.id.tv_nav_customer};
    }

    @Override
    protected Fragment createTabFragment(int position) {
        if (position == 0) {
            return HomeFragment.newInstance(mMainExtraBean);
        }
        // Every position other than 0 gets the customer page; with two tabs that is position 1.
        return CustomerFragment.newInstances(getString(R.string.nav_customer), mMainExtraBean.getUserInfo());
    }
}

/*
 * Hosts a tab bar whose subclasses supply the layout, the tab view ids and one child fragment per
 * position. onCreateView binds each tab view with its index as tag. onViewCreated adds the missing
 * children under tags built from that index. selectTab shows one child, hides the rest and
 * recolours the bar. The current index is kept in the saved state, and tab changes can also arrive
 * as TabChangeEvent on the EventBus. A host implementing NavigationInteractionListener is told on
 * every switch whether to lock its drawers.
 */
package com.dravevo.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravevo.common.manager.EnterConfig;
import com.dravevo.enterplorer.R;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.YspEvent;

import io.rong.eventbus.EventBus;

/**
 * Bottom navigation of the main screen: one child fragment per tab, added once and switched by
 * hide/show. Tab 0 is always the home page, so the drawers are only unlocked there.
 */
public abstract class BaseNavFragment extends Fragment implements View.OnClickListener {
    /**
     * Key under which createArgs stores the MainExtraBean. Subclass factories set these arguments
     * and onCreate reads them back.
     */
    protected static final String ARGS_MAIN_DATA = "com.enterplorer.nav.main.data";
    private static final String STATE_CURRENT_TAB = "com.enterplorer.nav.current.tab";
    /**
     * Prefix of child fragment tags: tab i is tagged with this prefix plus i. selectTab and
     * getTabFragment use the same tag to find the child again after recreation.
     */
    private static final String TAG_TAB = "com.enterplorer.nav.tab.";

    protected MainExtraBean mMainExtraBean;
    private NavigationFragment.NavigationInteractionListener mInteractionListener;
    private TextView[] mTabViews;
    /**
     * 0 on a fresh start; onCreate overwrites it from the saved state when there is one.
     */
    private int mCurrentTab = 0;

    protected static Bundle createArgs(MainExtraBean mainExtraBean) {
        Bundle args = new Bundle();
        args.putSerializable(ARGS_MAIN_DATA, mainExtraBean);
        return args;
    }

    /**
     * Layout holding R.id.fl_nav_content and the tab views.
     */
    protected abstract int getLayoutId();

    /**
     * Ids of the tab views, in tab order.
     */
    protected abstract int[] getTabIds();

    /**
     * Called only for positions whose tag is not yet in the child manager, so after recreation the
     * restored children are kept and not rebuilt.
     */
    protected abstract Fragment createTabFragment(int position);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements the listener gets drawer lock changes; otherwise selectTab
        // skips that step.
        if (context instanceof NavigationFragment.NavigationInteractionListener) {
            mInteractionListener = (NavigationFragment.NavigationInteractionListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set through createArgs by a subclass factory. A fragment
        // created without arguments throws here, because getArguments returns null.
        mMainExtraBean = (MainExtraBean) getArguments().getSerializable(ARGS_MAIN_DATA);
        if (savedInstanceState != null) {
            mCurrentTab = savedInstanceState.getInt(STATE_CURRENT_TAB, 0);
        }
        // Registered in onCreate and unregistered in onDestroy, so tab change events still arrive
        // while the view is destroyed and recreated.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        int[] tabIds = getTabIds();
        mTabViews = new TextView[tabIds.length];
        for (int i = 0; i < tabIds.length; i++) {
            mTabViews[i] = (TextView) view.findViewById(tabIds[i]);
            // onClick casts this tag back to an Integer to choose the tab.
            mTabViews[i].setTag(i);
            mTabViews[i].setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every tab is added at once, so the message tab connects the IM even while home is shown.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < mTabViews.length; i++) {
            // After a configuration change the child manager restores its fragments itself.
            // Creating only the tags it cannot find avoids stacking duplicate children over the
            // restored ones.
            if (fm.findFragmentByTag(TAG_TAB + i) == null) {
                ft.add(R.id.fl_nav_content, createTabFragment(i), TAG_TAB + i);
            }
        }
        // commitNow runs the adds synchronously, so the selectTab call right after can already
        // find every child by its tag.
        ft.commitNow();
        selectTab(mCurrentTab);
    }

    @Override
    public void onClick(View v) {
        selectTab((Integer) v.getTag());
    }

    public void selectTab(int position) {
        // Out-of-range indexes are ignored without touching mCurrentTab. For example, an event
        // index of 3 with only two tabs changes nothing.
        if (position < 0 || position >= mTabViews.length) {
            return;
        }
        mCurrentTab = position;
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < mTabViews.length; i++) {
            Fragment fragment = fm.findFragmentByTag(TAG_TAB + i);
            if (fragment != null) {
                if (i == position) {
                    ft.show(fragment);
                } else {
                    ft.hide(fragment);
                }
            }
            mTabViews[i].setSelected(i == position);
            // The selected tab takes EnterConfig's global colour; all others turn gray.
            mTabViews[i].setTextColor(i == position ? EnterConfig.getInstance().getGlobalColor() : Color.GRAY);
        }
        // commitAllowingStateLoss does not throw when a switch comes after onSaveInstanceState,
        // for instance from a late event.
        ft.commitAllowingStateLoss();
        if (mInteractionListener != null) {
            // For example, selecting tab 1 locks the drawers closed, and going back to tab 0
            // unlocks them.
            mInteractionListener.lockDrawer(position == 0 ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    protected Fragment getTabFragment(int position) {
        return getChildFragmentManager().findFragmentByTag(TAG_TAB + position);
    }

    /**
     * Path of the last home page capture, shown as the home entry of the tab drawer.
     */
    public String captureHomeWebView() {
        // The instanceof check also covers a null child, so "" comes back when tab 0 is missing or
        // is not a HomeFragment.
        Fragment fragment = getTabFragment(0);
        if (fragment instanceof HomeFragment) {
            return ((HomeFragment) fragment).getHomeWebViewCaptureURL();
        }
        return "";
    }

    /**
     * Drops the IM session; navigations without messages have none.
     */
    public void resetIM() {
    }

    /**
     * EventBus delivers this on the main thread; the index still goes through selectTab's range
     * check.
     */
    public void onEventMainThread(YspEvent.TabChangeEvent event) {
        selectTab(event.getIndex());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, so the same tab is selected after recreation.
        outState.putInt(STATE_CURRENT_TAB, mCurrentTab);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer holds the detached activity, and selectTab stops
        // calling it.
        mInteractionListener = null;
    }
}

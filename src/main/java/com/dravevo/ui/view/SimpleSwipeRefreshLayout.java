/*
 * Keeps a SwipeRefreshLayout from starting a refresh unless the list on the current ViewPager page
 * is at its top. Lists are registered with setViewGroup, keyed by the integer tag that gives their
 * page. canChildScrollUp then looks up the list for the pager's current item, and falls back to
 * the default check when no pager or no list is registered for that page.
 */
package com.dravevo.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Pull-to-refresh around a ViewPager of lists: a pull starts a refresh only when the list of the
 * page being shown is at its top. Each list is handed in with setViewGroup, tagged with the index
 * of its page.
 */
public class SimpleSwipeRefreshLayout extends SwipeRefreshLayout {

    private ViewPager mViewPager;
    /**
     * Page index to list; registering a second list with the same index replaces the first.
     */
    private final SparseArray<ViewGroup> mViewGroups = new SparseArray<ViewGroup>();

    public SimpleSwipeRefreshLayout(Context context) {
        super(context);
    }

    public SimpleSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        this.mViewPager = viewPager;
    }

    /**
     * The list's tag must be its page index (an Integer); an untagged list counts as page 0.
     */
    public void setViewGroup(ViewGroup viewGroup) {
        Object tag = viewGroup.getTag();
        mViewGroups.put(tag instanceof Integer ? (Integer) tag : 0, viewGroup);
    }

    @Override
    public boolean canChildScrollUp() {
        int page = mViewPager != null ? mViewPager.getCurrentItem() : 0;
        // Without a pager, page 0 is assumed.
        ViewGroup current = mViewGroups.get(page);
        if (current != null) {
            // True while the list can still scroll up, i.e. is not at its top, which keeps the
            // pull from refreshing.
            return current.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }
}

/*
 * Implements all three ViewPager page-change callbacks as no-ops, so a subclass overrides only the
 * callback it needs and the others do nothing.
 */
package com.dravevo.adapter;

import android.support.v4.view.ViewPager;

/**
 * ViewPager.OnPageChangeListener with empty methods, so a caller overrides only the one it needs.
 */
public class PagerChangeAdapter implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

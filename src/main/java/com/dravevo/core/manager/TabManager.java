/*
 * A process-wide singleton keeping an ordered list of TabFragment tabs under a device-dependent
 * cap. Adding past the cap evicts the oldest tab, and the index-based removals go through
 * removeView(TabFragment), which drops the tab from the list and calls release on it. Tabs are
 * found by index or by a prefix match between URLs. The list has no synchronization.
 */
package com.dravevo.core.manager;

import android.os.Build;
import android.text.TextUtils;

import com.dravevo.core.ui.TabFragment;

import java.util.ArrayList;
import java.util.List;

public final class TabManager {
	private List<TabFragment> mTabList = new ArrayList<TabFragment>();

	/**
	 * Holder idiom: the instance is created on the first call, and class initialization makes that
	 * creation thread-safe.
	 */
	public static TabManager getInstance() {
		return SingletonHolder.instance;
	}

	private TabManager() {
	}

	private static final class SingletonHolder {
		private static final TabManager instance = new TabManager();
	}

	/**
	 * The cap is 5 by default, 3 for brand "xiaomi" in any case, and 1 for model GT-I9500.
	 */
	private int getMax() {
		int max = 5;
		if (Build.BRAND.equalsIgnoreCase("xiaomi")) {
			max = 3;
		} else if ("GT-I9500".equals(Build.MODEL)) {
			max = 1;
		}
		return max;
	}

	public void addView(TabFragment tabFragment) {
		// One tab at most is evicted per add, always index 0, the oldest.
		if (mTabList.size() >= getMax()) {
			removeView(0);
		}
		mTabList.add(tabFragment);
	}

	public void destroy() {
		removeAllViews();
	}

	public TabFragment getFragment(int position) {
		if (mTabList.size() == 0 || position >= getSize() || position < 0) {
			return null;

		}
		return mTabList.get(position);
	}

	public int getSize() {
		return mTabList.size();
	}

	public TabFragment getTabFragment(String url) {
		for (TabFragment tabFragment : mTabList) {
			// A tab matches when either URL is a prefix of the other, and the first in list order
			// wins: start "/app" matches "/app/page" and also "/a". An empty url never matches.
			if (!TextUtils.isEmpty(url) && (url.startsWith(tabFragment.getStartURL()) || tabFragment.getStartURL().startsWith(url))) {
				return tabFragment;
			}
		}
		return null;
	}

	/**
	 * 没有标签时返回-1，否则返回0
	 *
	 * @param url
	 */
	public int getTabPosition(String url) {
		if (0 < mTabList.size()) {
			String startURL = mTabList.get(0).getStartURL();
			if (!TextUtils.isEmpty(startURL) && startURL.equals(url))
				return 0;
		} else
			return -1;
		return 0;
	}

	public void removeAllViews() {
		// Going from the end keeps the indices still to be removed from shifting.
		for (int i = mTabList.size() - 1; i >= 0; i--) {
			removeView(i);
		}

	}

	/**
	 * removes all tabs and clears the list
	 */
	public void removeReLoginViews() {
		for (int i = mTabList.size() - 1; i >= 0; i--) {
			removeView(i);
		}
		mTabList.clear();
	}

	/**
	 * 删除View
	 *
	 * @param position
	 *            位置
	 * @return 返回需要显示的位置
	 */
	public int removeView(int position) {
		TabFragment fragment = getFragment(position);
		removeView(fragment);

		// The position to show next is worked out from the count after removal: with 4 tabs,
		// removing position 3 leaves 3, position equals count, so 2 is returned; removing position
		// 1 returns 1, the tab that slid into that slot.
		int totalCount = getSize();
		if (totalCount == 0) {
			return -1;
		} else if (totalCount == 1) {
			return 0;
		} else if (position == 0) {
			return 0;
		}
		if (position == totalCount) {
			return totalCount - 1;
		} else {
			return position;
		}

	}

	public void removeView(TabFragment tabFragment) {
		mTabList.remove(tabFragment);
		// release runs after the tab has left the list.
		tabFragment.release();
	}

}

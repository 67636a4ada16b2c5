/*
 * Gives BaseNavFragment a four-tab layout and builds the home, message, contacts and customer
 * children by position. It also keeps the unread badge: MessageNumEvent sets its count, and
 * MessageCountClearEvent hides it. The listener interface that the base class uses for drawer
 * locking is declared here too.
 */
package com.dravevo.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dravevo.enterplorer.R;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.YspEvent;

import io.rong.app.fragment.ContactsFragment;
import io.rong.imkit.RongIM;

/**
 * Navigation for companies that use contacts: home, messages, contacts and me.
 */
public class NavigationFragment extends BaseNavFragment {

    private TextView mMessageNumTv;

    public static NavigationFragment newInstances(MainExtraBean mainExtraBean) {
        NavigationFragment fragment = new NavigationFragment();
        fragment.setArguments(createArgs(mainExtraBean));
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_navigation;
    }

    @Override
    protected int[] getTabIds() {
        // This order fixes the positions createTabFragment receives: 0 home, 1 message, 2
        // contacts, 3 customer.
        return new int[]{R.id.tv_nav_home, R.id.tv_nav_message, R.id.tv_nav_contacts, R.id.tv_nav_customer};
    }

    @Override
    protected Fragment createTabFragment(int position) {
        switch (position) {
            case 0:
                return HomeFragment.newInstance(mMainExtraBean);
            case 1:
                return MessageFragment.newInstance(mMainExtraBean);
            case 2:
                return ContactsFragment.newInstances(getString(R.string.nav_contacts));
            default:
                // The default branch serves position 3 and any higher index.
                return CustomerFragment.newInstances(getString(R.string.nav_customer), mMainExtraBean.getUserInfo());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Looked up before calling super, so the badge field is set before the base adds the
        // children and selects a tab.
        mMessageNumTv = (TextView) view.findViewById(R.id.tv_nav_message_num);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Logs the IM out, so the next message page connects anew.
     */
    @Override
    public void resetIM() {
        // The "RCSconnectStatus" flag is cleared before logging out; apply writes it
        // asynchronously.
        YspPreferences.getInstance().getSharedPreferences().edit().putBoolean("RCSconnectStatus", false).apply();
        // Checked for null before logout.
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().logout();
        }
    }

    public void onEventMainThread(YspEvent.MessageNumEvent event) {
        int count = event.getCount();
        // Zero or a negative count hides the badge; a count of 3 shows "3".
        if (count > 0) {
            mMessageNumTv.setText(String.valueOf(count));
            mMessageNumTv.setVisibility(View.VISIBLE);
        } else {
            mMessageNumTv.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(YspEvent.MessageCountClearEvent event) {
        mMessageNumTv.setVisibility(View.GONE);
    }

    /**
     * Implemented by the host activity: the side drawers open only over the home tab.
     */
    public interface NavigationInteractionListener {
        /**
         * model is a DrawerLayout lock mode. BaseNavFragment passes LOCK_MODE_UNLOCKED for tab 0
         * and LOCK_MODE_LOCKED_CLOSED for every other tab.
         */
        void lockDrawer(int model);
    }
}

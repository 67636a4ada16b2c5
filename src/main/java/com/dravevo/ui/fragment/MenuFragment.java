/*
 * Wires ten buttons of the menu layout to one click handler and forwards each action to a
 * MenuClickCallBack set by the host. Until setClickCallBack is called, an adapter instance
 * receives the calls. The more panel is toggled by its own button. Any other button first closes
 * an open panel, then runs its action. The panel also closes on a CloseMenuEvent. The host can dim
 * and disable the share and PC buttons.
 */
package com.dravevo.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravevo.enterplorer.R;
import com.dravevo.inter.MenuClickCallBack;
import com.dravevo.inter.MenuClickCallBackAdapter;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.UserInfo;
import com.dravevo.model.YspEvent;

import io.rong.eventbus.EventBus;

/**
 * Bottom menu of the browser: back, forward, home and a "more" panel with refresh, message, PC
 * mode, favourite, share and settings. Every click goes to the host's MenuClickCallBack.
 */
public class MenuFragment extends Fragment implements View.OnClickListener {
    /**
     * Argument key for the UserInfo given to newInstance; onCreate reads it back into mUserInfo.
     */
    private static final String ARGS_USER_INFO = "com.enterplorer.menu.user.info";

    private UserInfo mUserInfo;
    /**
     * A default object, so onClick and hideMoreMenu have a callback to call before the host sets
     * its own.
     */
    private MenuClickCallBack mClickCallBack = new MenuClickCallBackAdapter();
    private View mMoreMenu;
    private View mShareBtn;
    private View mOpenPCBtn;

    public static MenuFragment newInstance(UserInfo userInfo) {
        MenuFragment fragment = new MenuFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGS_USER_INFO, userInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserInfo = (UserInfo) getArguments().getSerializable(ARGS_USER_INFO);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        mMoreMenu = view.findViewById(R.id.ll_menu_more);
        mShareBtn = view.findViewById(R.id.tv_menu_share);
        mOpenPCBtn = view.findViewById(R.id.tv_menu_pc);
        // Every id here must exist in fragment_menu, because the result of findViewById is used
        // without a null check.
        int[] ids = {R.id.tv_menu_back, R.id.tv_menu_forward, R.id.tv_menu_home, R.id.tv_menu_more,
                R.id.tv_menu_refresh, R.id.tv_menu_message, R.id.tv_menu_pc, R.id.tv_menu_collect,
                R.id.tv_menu_share, R.id.tv_menu_settings};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
        // The message tab only exists when the company uses contacts.
        if (!YspPreferences.getInstance().getSharedPreferences().getBoolean("ysp_has_contacts_func", false)) {
            view.findViewById(R.id.tv_menu_message).setVisibility(View.GONE);
        }
        return view;
    }

    public void setClickCallBack(MenuClickCallBack clickCallBack) {
        mClickCallBack = clickCallBack;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_menu_more) {
            // A visible panel passes true and is hidden; a hidden panel passes false and is shown.
            // The return keeps the switch below from running for this button.
            hideMoreMenu(isMoreMenuVisible());
            return;
        }
        // For example, tapping share with the panel open first hides the panel and reports
        // onMoreMenuHide(true), then calls share.
        if (isMoreMenuVisible()) {
            hideMoreMenu(true);
        }
        switch (id) {
            case R.id.tv_menu_back:
                mClickCallBack.goBack();
                break;
            case R.id.tv_menu_forward:
                mClickCallBack.goForward();
                break;
            case R.id.tv_menu_home:
                mClickCallBack.home();
                break;
            case R.id.tv_menu_refresh:
                mClickCallBack.refresh();
                break;
            case R.id.tv_menu_message:
                mClickCallBack.message();
                break;
            case R.id.tv_menu_pc:
                mClickCallBack.openPC();
                break;
            case R.id.tv_menu_collect:
                mClickCallBack.addCollection();
                break;
            case R.id.tv_menu_share:
                // Only share is given the clicked view.
                mClickCallBack.share(v);
                break;
            case R.id.tv_menu_settings:
                mClickCallBack.settings();
                break;
        }
    }

    public boolean isMoreMenuVisible() {
        // The null check makes this false before onCreateView has run.
        return mMoreMenu != null && mMoreMenu.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides (true) or shows (false) the "more" panel and tells the host, which then enables the
     * share and PC mode entries for the current page.
     */
    public void hideMoreMenu(boolean isHide) {
        // Needs the view from onCreateView, since mMoreMenu is null before then.
        mMoreMenu.setVisibility(isHide ? View.GONE : View.VISIBLE);
        // Reported on every call, whether or not the visibility actually changed.
        mClickCallBack.onMoreMenuHide(isHide);
    }

    public void setShareBtnEnable(boolean enable) {
        mShareBtn.setEnabled(enable);
        // A disabled button is drawn at 40% opacity, so it looks inactive as well as ignoring
        // taps.
        mShareBtn.setAlpha(enable ? 1f : 0.4f);
    }

    public void setOpenPCBtnEnable(boolean enable) {
        mOpenPCBtn.setEnabled(enable);
        mOpenPCBtn.setAlpha(enable ? 1f : 0.4f);
    }

    public void onEventMainThread(YspEvent.CloseMenuEvent event) {
        // Only closes; a panel that is already closed does not cause another onMoreMenuHide.
        if (isMoreMenuVisible()) {
            hideMoreMenu(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy, pairing with the register in onCreate.
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Shows the open-tab overview: a grid whose first entry is the home page, followed by one entry
 * per TabManager tab, with a count label and a clear-all button. The host activity supplies the
 * home screenshot path, handles item clicks and closes all tabs through
 * OnLabelInteractionListener. onRefresh rebuilds the list on each call and uses views created in
 * onCreateView, so it must run after the view exists. Tab titles come from the tab's web view or
 * from the app list in MainExtraBean.
 */
package com.dravevo.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dravevo.adapter.TabListAdapter;
import com.dravevo.core.manager.TabManager;
import com.dravevo.core.ui.TabFragment;
import com.dravevo.core.utils.CommonUtils;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.HomeAppsBean;
import com.dravevo.model.LabelListModel;
import com.dravevo.model.MainExtraBean;
import com.dravevo.ui.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class LabelFragment extends Fragment implements View.OnClickListener {
    private static final String ARGS_MAIN_EXTRA_BEAN = "com.dravevo.enterplorer.main_extra";
    private Context mContext;
    private OnLabelInteractionListener mLabelInteractionListener;
    private GridView gridView;
    private TabListAdapter tabListAdapter;
    private TextView clearAll;
    private TextView totalNum;
    /**
     * Value of the "leader" preference; "1" together with BrowserFragment.isShowOA being false
     * makes onRefresh skip the first tab.
     */
    private String isLeader = "0";
    private MainExtraBean mMainExtraBean;
    /**
     * A single list reused across refreshes and handed to the adapter, so clearing and refilling
     * it plus notifying the adapter updates the grid.
     */
    private List<LabelListModel> mLabelListModels = new ArrayList<>();

    public static LabelFragment newInstances(MainExtraBean mainExtraBean) {
        LabelFragment labelFragment = new LabelFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGS_MAIN_EXTRA_BEAN, mainExtraBean);
        labelFragment.setArguments(bundle);
        return labelFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener stays null unless the host activity implements the interface, and
        // onRefresh, the confirm dialog and item clicks all call it.
        if (context instanceof OnLabelInteractionListener) {
            mLabelInteractionListener = (OnLabelInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mLabelInteractionListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mMainExtraBean = (MainExtraBean) getArguments().getSerializable(ARGS_MAIN_EXTRA_BEAN);
        isLeader = YspPreferences.getInstance().getSharedPreferences().getString("leader", "0");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browser_tab, container, false);
        gridView = (GridView) view.findViewById(R.id.browser_tabs_gv);
        clearAll = (TextView)view.findViewById(R.id.clear_all_tabs);
        clearAll.setOnClickListener(this);
        totalNum = (TextView)view.findViewById(R.id.tab_total_num);
        // The initial label counts tabs plus one for the home page without the leader rule, which
        // only onRefresh applies.
        totalNum.setText(getResources().getString(R.string.opend_label_count,TabManager.getInstance().getSize()+1));
        if (TabManager.getInstance().getSize() == 0){
            clearAll.setEnabled(false);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_all_tabs: {
                //这里做二次确认
                DialogHelper.clearAllTabDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int index) {
                        alertDialog.dismiss();
                        mLabelInteractionListener.closeAllTabs();
                    }
                });
                break;
            }
        }
    }

    public interface OnLabelInteractionListener {
        void onTabHistoryItemClick(boolean isClickCloseBtn, int index);

        void closeAllTabs();
        String getHomeWebViewCaptureURL();
    }

    /**
     * Puts the home entry first, with the home screenshot path, before any tabs, so grid positions
     * are offset by one from the tab list.
     */
    public void onRefresh(int currentActiveTab) {
        TabManager tabManager = TabManager.getInstance();
        mLabelListModels.clear();
        mLabelListModels.add(new LabelListModel("首页", mLabelInteractionListener.getHomeWebViewCaptureURL()));
        int totalnum = 0;
        int num = 0;
        // With leader "1", isShowOA false and 3 tabs, totalnum is 2 and the loop adds tabs 1 and
        // 2, so the label shows 3. Otherwise 3 tabs give totalnum 3 and a label of 4.
        if ("1".equals(isLeader) && !BrowserFragment.isShowOA) {
            if (tabManager.getSize() > 1){
                totalnum = tabManager.getSize() - 1;
            }
            num = 1;
        }else{
            totalnum = tabManager.getSize();

        }

        for (int i = num; i < tabManager.getSize(); i++) {
            TabFragment tabFragment = tabManager.getFragment(i);
            LabelListModel labelListModel = new LabelListModel(getTopWebViewTitle(tabFragment), tabFragment.getTabAvatarName());
            mLabelListModels.add(labelListModel);
        }
        // The adapter is created once; later calls only notify it with the new active position.
        if (tabListAdapter == null) {
            tabListAdapter = new TabListAdapter(mContext, mLabelListModels, currentActiveTab);
            tabListAdapter.setItemClickListener(new TabItemClickListener());
            gridView.setAdapter(tabListAdapter);
        } else {
            tabListAdapter.notifyDataSetChanged(currentActiveTab);
        }
        totalNum.setVisibility(View.VISIBLE);
        totalNum.setText(getResources().getString(R.string.opend_label_count,totalnum+1));

        // Enabling depends on the raw tab count, not on the leader-adjusted total.
        if (tabManager.getSize() == 0){
            clearAll.setEnabled(false);
        }else{
            clearAll.setEnabled(true);
        }
    }

    /**
     * Uses the web view title when the top item is not in adapter mode. Otherwise it matches the
     * "_ysp_appid" of the top URL against the home apps; without one, it finds the parent app by
     * the start URL's id and matches the top URL against that app's children. The default title is
     * returned when nothing matches.
     */
    private String getTopWebViewTitle(TabFragment tabFragment) {
        List<HomeAppsBean> mHomeApps = mMainExtraBean.getHomeApps();

        String title = "无标题";

        if (!tabFragment.isTopWebViewAdapter()) {
            title = tabFragment.getTopItemWebViewTitle();
        } else {
            if (mHomeApps != null) {
                String mUrl = tabFragment.getTopItemOriginUrl();
                String appid = CommonUtils.getUrlParams(mUrl, "_ysp_appid");
                if (!TextUtils.isEmpty(appid)) {
                    for (HomeAppsBean homeAppsBean : mHomeApps) {
                        if (appid.equals(homeAppsBean.getAppId())) {
                            title = homeAppsBean.getAppName();
                            return title;
                        }
                    }
                } else {
                    String appParendId = CommonUtils.getUrlParams(tabFragment.getStartURL(), "_ysp_appid");
                    if (!TextUtils.isEmpty(appParendId)) {
                        for (HomeAppsBean homeAppsBean : mHomeApps) {
                            if (appParendId.equals(homeAppsBean.getAppId())) {
                                List<HomeAppsBean> homeAppsBeanList = homeAppsBean.getHomeAppsBeans();
                                if (homeAppsBeanList != null) {
                                    for (HomeAppsBean mHomeApp : homeAppsBeanList) {
                                        if (mUrl.equals(mHomeApp.getAppURL())) {
                                            title = mHomeApp.getAppName();
                                            return title;
                                        }
                                    }
                                }
                                // Once the parent app is found, the search stops here even if no
                                // child URL matched.
                                return title;
                            }
                        }
                    }
                }
            }
        }
        return title;
    }

    private class TabItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The adapter stores the position as the view tag, and the cast needs an Integer
            // there.
            int position = (int) v.getTag();
            switch (v.getId()) {
                case R.id.thumb:
                // Thumbnail and title clicks mark that position active and select it; a close
                // click passes true so the host closes it instead.
                case com.dravevo.core.R.id.title: {
                    tabListAdapter.notifyDataSetChanged(position);
                    mLabelInteractionListener.onTabHistoryItemClick(false, position);
                }
                break;
                case R.id.close: {
                    mLabelInteractionListener.onTabHistoryItemClick(true, position);
                }
                break;
            }
        }
    }
}

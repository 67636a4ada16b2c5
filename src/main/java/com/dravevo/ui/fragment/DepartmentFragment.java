/*
 * Lists a department's groups and members in a ListView, fetching the data from the server and
 * turning members into RongIM user records. A true creation argument makes onCreate request the
 * top department using ids from preferences; otherwise loads come through setDepartmentId. The
 * adapter may be created in onCreateView or by the response handler, whichever runs first. A
 * ContactsRefreshCallBack, if set, receives the list view and is notified after a load that
 * returns data or one that fails.
 */
package com.dravevo.ui.fragment;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dravevo.adapter.MyListViewAdapter;
import com.dravevo.base.BaseSubscriberAdapter;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.enterplorer.R;
import com.dravevo.inter.ContactsRefreshCallBack;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.FrequentContacts;
import com.dravevo.model.ListAndGroup;
import com.dravevo.model.UserInfo;

import io.rong.app.model.UserInfoByUserId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 部门界面fragment
 */
@SuppressLint("ValidFragment")
public class DepartmentFragment extends Fragment {
    private static final String ARGS_DATA_BOOL = "com.enterplorer.data.bool";
    private MyListViewAdapter adapter;
    private ListView listview;
    private ContactsRefreshCallBack callBack;
    private String parentName;
    private boolean isFirstCreate = true;

    /**
     * The flag is read back in onCreate to decide whether to load the top department right away.
     */
    public static DepartmentFragment newInstances(boolean bool) {
        DepartmentFragment departmentFragment = new DepartmentFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARGS_DATA_BOOL, bool);
        departmentFragment.setArguments(bundle);
        return departmentFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstCreate = getArguments().getBoolean(ARGS_DATA_BOOL);
        fetchDepartmentData();
    }

    public void fetchDepartmentData() {
        SharedPreferences sp = YspPreferences.getInstance().getSharedPreferences();
        // When isFirstCreate is true the request is sent even if these fall back to empty strings.
        String departId = sp.getString("topId", "");
        String companyId = sp.getString("companyId", "");
        if (isFirstCreate) {
            setDepartmentId(departId, companyId, "全公司");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, container, false);
        listview = (ListView) view.findViewById(R.id.listView1);
        // The response may already have created the adapter, so it is reused rather than replaced,
        // keeping any loaded rows.
        if (adapter == null) {
            adapter = new MyListViewAdapter(getActivity(), parentName);
        }
        listview.setAdapter(adapter);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // lastVisible is one past the last visible position, e.g. first 3 with 10 visible
                // gives 13.
                System.out.println("firstVisibleItem = " + firstVisibleItem + "     visibleItemCount =" + visibleItemCount
                        + "totalItemCount" + totalItemCount + "\n lastVisible=" + (firstVisibleItem + visibleItemCount));
            }
        });
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The callback must be set before this point to receive the list, which is tagged with 1.
        if (callBack != null) {
            listview.setTag(1);
            callBack.setChildFragmentListView(listview);
        }
    }

    public void setDepartmentId(String departId, String companyId, String parent) {
        // parentName is set before the request so an adapter created by the response gets it; the
        // fetch completes asynchronously.
        parentName = parent;
        HttpMethods.getInstance().fetchDepartment(departId, companyId, new DepartmentSubscriber());
    }


    public MyListViewAdapter getAdapter() {
        return adapter;
    }

    public void setRefreshCallBack(ContactsRefreshCallBack callBack) {
        this.callBack = callBack;
    }

    private class DepartmentSubscriber extends BaseSubscriberAdapter<FrequentContacts> {
        @Override
        public void onNext(FrequentContacts frequentContact) {
            ListAndGroup listAndGroup = frequentContact.getData();
            // A reply with no data changes nothing and, unlike the error path, does not signal the
            // callback.
            if (listAndGroup != null) {
                if (adapter == null) {
                    adapter = new MyListViewAdapter(getActivity(), parentName);
                }
                adapter.updateListView(listAndGroup);
                //将部门数据的UserInfo刷新成融云需要的UserInfo
                List<UserInfo> members = frequentContact.getData().getMembers();
                int size = members.size();
                Map<String, io.rong.imlib.model.UserInfo> map = new HashMap<String, io.rong.imlib.model.UserInfo>();
                // Each member becomes a RongIM user with no portrait, keyed by uuid; a repeated
                // uuid keeps the later member.
                for (int i = 0; i < size; i++) {
                    io.rong.imlib.model.UserInfo user = new io.rong.imlib.model.UserInfo(members.get(i).getUuid(), members.get(i).getName(), null);
                    map.put(members.get(i).getUuid(), user);
                }
                UserInfoByUserId.getInstance().insertUserInfo(map);
                if (callBack != null) {
                    callBack.setDepartmentRefreshFinished(true);
                }
            }
        }

        @Override
        public void onError(String message) {
            if (callBack != null) {
                callBack.setDepartmentRefreshFinished(true);
            }
        }
    }


}

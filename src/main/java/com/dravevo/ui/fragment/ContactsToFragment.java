/*
 * Lists frequent contacts sorted by pinyin, with a group entry at row 0 above them, and opens the
 * contact detail or group list on a tap. onCreate registers for bus events and starts the
 * colleague fetch. onCreateView sets up the list, the letter side bar and the adapter over
 * groupTabAndContact. ContactsToSubscriber then replaces the contact list with sorted models,
 * refreshes the adapter, stores an IM user-info map and reports completion. Avatar-change events
 * patch one contact in place, and refresh events fetch the list again. A parent can supply a
 * ContactsRefreshCallBack, which receives the list view and the refresh-finished signal.
 */
package com.dravevo.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevo.EnterApplication;
import com.dravevo.adapter.SortAdapter;
import com.dravevo.base.BaseSubscriberAdapter;
import com.dravevo.common.PinyinComparator;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.enterplorer.R;
import com.dravevo.inter.ContactsRefreshCallBack;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.FrequentContacts;
import com.dravevo.model.GroupInfoTab;
import com.dravevo.model.GroupTabAndContact;
import com.dravevo.model.SortModel;
import com.dravevo.model.UserInfo;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.activity.DetailContactsActivity;
import com.dravevo.ui.activity.GroupListActivity;
import com.dravevo.ui.view.SideBar;
import com.dravevo.utils.CharacterParser;

import io.rong.app.model.UserInfoByUserId;
import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class ContactsToFragment extends Fragment implements CustomerInfoFragment.AvatarUpdateInterface {

    private SortAdapter adapter;
    private ListView sortListView;
    private PinyinComparator pinyinComparator;
    /**
     * Holds the group tab and the sorted contacts. The adapter, the click handler, the avatar
     * update and the subscriber all read or replace its list.
     */
    private GroupTabAndContact groupTabAndContact;
    /**
     * Set through setRefreshCallBack. It must be in place before onActivityCreated for the list to
     * be handed over.
     */
    private ContactsRefreshCallBack callBack;

    public static ContactsToFragment newInstances() {
        return new ContactsToFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment parent = getParentFragment();
        parent.getTag();
        // Lets the onEventMainThread methods receive avatar and refresh events until onDestroy
        // unregisters this fragment.
        EventBus.getDefault().register(this);
        // Starts the network fetch. Its result reaches the list through
        // ContactsToSubscriber.onNext.
        getUsualUserList();
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_listview_sort_main, container, false);
        // 按拼音排序的比较器
        pinyinComparator = new PinyinComparator();
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (v.getId()) {
                    case R.id.sidrbar:
                        Toast.makeText(EnterApplication.getApp(),"contactToFragment", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Toast.makeText(EnterApplication.getApp(),"1234567890", Toast.LENGTH_LONG).show();
                        break;
                }
                // Returning true makes the root view consume every touch it receives.
                return true;
            }
        });
        SideBar sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        TextView dialog = (TextView) view.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // The adapter gives -1 when no contact starts with the touched letter, so the list
                // does not move.
                if (position != -1) {
                    // The list shows the group entry above the contacts, so a contact index is
                    // shifted by one header row.
                    sortListView.setSelection(position + 1);
                }
            }
        });
        sortListView = (ListView) view.findViewById(R.id.country_lvcountry);

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Intent intent = new Intent();
                // Row 0 is the group entry, so a contact row maps to index position - 1. For
                // example, row 3 opens the contact at list index 2.
                if (position != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("userInfo", groupTabAndContact.getmSortList().get(position - 1).getUserInfo());
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), DetailContactsActivity.class);
                    startActivity(intent);
                } else if (YspPreferences.getInstance().getSharedPreferences().getBoolean("RCSconnectStatus", false)) {
                    intent.setClass(getActivity(), GroupListActivity.class);
                    startActivity(intent);

                } else {
                    Toast.makeText(getActivity(), "IM功能不可用", Toast.LENGTH_SHORT).show();
                }
            }
        });

        List<SortModel> sourceDateList = new ArrayList<SortModel>();

        GroupInfoTab groupTab = new GroupInfoTab("", getActivity().getResources().getString(R.string.de_actionbar_sub_group));
        // The holder is created only once. When the view is recreated later, the existing contact
        // list is kept and not replaced by the empty list.
        if (groupTabAndContact == null) {
            groupTabAndContact = new GroupTabAndContact();
            groupTabAndContact.setmSortList(sourceDateList);
            groupTabAndContact.setGroupTab(groupTab);
        }
        new FrequentContacts();

        // 根据a-z进行排序源数据
        Collections.sort(groupTabAndContact.getmSortList(), pinyinComparator);

        // The adapter is also reused across view recreations and gets a refresh instead of being
        // rebuilt.
        if (adapter == null) {
            adapter = new SortAdapter(getActivity(), groupTabAndContact);
        } else {
            adapter.notifyDataSetChanged();
        }
        sortListView.setAdapter(adapter);
        return view;

    }

    /**
     * Builds one SortModel per member in member order. Each is grouped by the uppercased first
     * letter of its converted name, so a name converting to "zhang" goes under "Z", while one
     * converting to "3li" or to nothing goes under "#".
     */
    private List<SortModel> filledData(FrequentContacts frequentContacts) {
        List<SortModel> mSortList = new ArrayList<SortModel>();

        int contactsTo = frequentContacts.getData().getMembers().size();

        for (int i = 0; i < contactsTo; i++) {
            SortModel sortModel = new SortModel();
            sortModel.setUserInfo(frequentContacts.getData().getMembers().get(i));
            //汉字转换成拼音
            String pinyin = CharacterParser.getInstance().getSelling(frequentContacts.getData().getMembers().get(i).getName());
            // An empty converted name goes under "#".
            String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            mSortList.add(sortModel);
        }

        return mSortList;

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 将列表交给父fragment
        if (callBack != null) {
            sortListView.setTag(0);
            // The list goes to the parent only when a callback was set before this point.
            callBack.setChildFragmentListView(sortListView);
        }

    }

    public void getUsualUserList() {
        YspPreferences pref = YspPreferences.getInstance();
        SharedPreferences sp = pref.getSharedPreferences();
        // Uses the department id, falls back to the top id when no department id is stored, and
        // uses an empty string when neither is stored.
        String deptId = sp.getString("departmentId", sp.getString("topId", ""));
        String companyId = sp.getString("companyId", "");
        String uuid = sp.getString("uuid", "");
        HttpMethods.getInstance().getColleagues(companyId,uuid, deptId, new ContactsToSubscriber() );
    }


    /**
     * Updates only the first contact whose uuid matches, and refreshes the adapter even when no
     * contact matched.
     */
    @Override
    public void avatarUpdateEvent(String uuid,String uriStr) {
        // 监听到头像更改  更新本地
        if (groupTabAndContact.getmSortList() != null) {
            for (int i = 0; i < groupTabAndContact.getmSortList().size(); i++) {
                if (groupTabAndContact.getmSortList().get(i).getUserInfo().getUuid().equals(uuid)) {
                    groupTabAndContact.getmSortList().get(i).getUserInfo().setAvatar(uriStr);
                    break;
                }
            }
            adapter.updateListView(groupTabAndContact);
        }
    }
    /**
     * The bus delivers this on the main thread, so the list can be touched directly.
     */
    public void onEventMainThread(YspEvent.UserAvatarChangedEvent event) {
        avatarUpdateEvent(event.getUuid(),event.getData());
    }

    public void onEventMainThread(YspEvent.RefreshCommonContact commonContact) {
        // A refresh event repeats the same fetch as onCreate and replaces the whole list when the
        // result arrives.
        getUsualUserList();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so no events reach a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    public void setRefreshCallBack(ContactsRefreshCallBack callBack) {
        this.callBack = callBack;
    }
    /**
     * Receives the colleague response. Success and failure both report completion to the callback
     * so the parent's refresh can end, but only success changes the list.
     */
    private class ContactsToSubscriber extends BaseSubscriberAdapter<FrequentContacts> {

        @Override
        public void onNext(FrequentContacts frequentContact) {

            // Replaces the list before sorting, so the side bar letters and the row offsets match
            // the new data.
            groupTabAndContact.setmSortList(filledData(frequentContact));
            Collections.sort(groupTabAndContact.getmSortList(), pinyinComparator);
            adapter.updateListView(groupTabAndContact);
            List<UserInfo> userinfoTo = frequentContact.getData().getMembers();
            int number = userinfoTo.size();
            // The map is keyed by uuid with no portrait, so a repeated uuid keeps only its last
            // member's name.
            Map<String, io.rong.imlib.model.UserInfo> usersInfo = new HashMap<>();
            for (int j = 0; j < number; j++) {
                io.rong.imlib.model.UserInfo userInfo = new io.rong.imlib.model.UserInfo(userinfoTo.get(j).getUuid(),
                        userinfoTo.get(j).getName(), null);
                usersInfo.put(userinfoTo.get(j).getUuid(), userInfo);
            }
            // Stores the names so they can later be looked up by user id.
            UserInfoByUserId.getInstance().insertUserInfo(usersInfo);
            if (callBack != null) {
                callBack.setContactsToRefreshFinished(true);
            }
        }

        @Override
        public void onError(String message) {
            if (callBack != null) {
                callBack.setContactsToRefreshFinished(true);
            }
        }
    }
}

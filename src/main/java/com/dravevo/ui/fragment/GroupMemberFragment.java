/*
 * Shows a group's member heads in a grid and lets the user open a member's contact, add members or
 * start removing them. onStart turns the member id string in mApiResult into at most gridSize
 * heads, with the creator first. It also gives the adapter a flag that is true only when the
 * creator id matches the stored uuid preference. Adding and deleting both go through
 * FriendListActivity: added ids come back in onActivityResult, while removals and quits arrive as
 * EventBus events that rebuild the list and push the updated info to GroupMainPageActivity. The
 * fragment listens to EventBus from onCreate to onDestroy, and mApiResult must be set before
 * onStart.
 */
package com.dravevo.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dravevo.common.Globals;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.enterplorer.R;
import com.dravevo.model.HeadName;
import com.dravevo.model.QuitGroupModel;
import com.dravevo.model.UserInfo;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.activity.DetailContactsActivity;
import com.dravevo.ui.view.widget.MyGridView;

import io.rong.app.DemoContext;
import io.rong.app.activity.FriendListActivity;
import io.rong.app.activity.GroupMainPageActivity;
import io.rong.app.adapter.ImageAdapter;
import io.rong.app.model.GroupCreateInfo;
import io.rong.app.utils.StringUtilSub;
import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 群组成员详情
 */
public class GroupMemberFragment extends Fragment {

    /**
     * Request code shared by the add and delete flows; results that carry any other code are
     * ignored.
     */
    private static final int REQUSET = 1;

    private SharedPreferences mySharedPreferences;

    private MyGridView gridView;
    private List<HeadName> data;
    private ImageAdapter imageAdapter;
    private GroupCreateInfo mApiResult;
    /**
     * Passed to ImageAdapter, and true only when the current user created the group.
     */
    private boolean groupState = true;
    /**
     * Created by getAvatarList, which onStart calls, so member clicks depend on onStart having
     * run.
     */
    private DatabaseUtil dataUtil;

    /**
     * 设置创建群组的信息
     */
    public void setGroupCreateInfo(GroupCreateInfo gci) {
        this.mApiResult = gci;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mySharedPreferences = getActivity().getSharedPreferences("ysp_rongCloud", Activity.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_member_fragment, null);
        gridView = (MyGridView) view.findViewById(R.id.avatar_grid);
        return view;

    }

    private String groupCreateId = "";

    @Override
    public void onStart() {
        //创建群组的用户id
        groupCreateId = mApiResult.getCreate_user_id();
        // mApiResult must already be set through setGroupCreateInfo or setUserData, or this call
        // fails.
        data = getAvatarList(mApiResult.getGourpMembers(), groupCreateId);
        // The stored uuid preference identifies the current user, and a null creator id makes the
        // flag false.
        if (groupCreateId != null && groupCreateId.equals(mySharedPreferences.getString("uuid", ""))) {
            groupState = true;
        } else {
            groupState = false;
        }
        imageAdapter = new ImageAdapter(getActivity(), data, groupState);
        // A transparent selector hides the grid's default press highlight.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                onItemClickListner(arg0, arg1, arg2, arg3);
            }
        });
        super.onStart();
    }

    /**
     * 群组成员点击操作
     */
    private void onItemClickListner(AdapterView<?> lastView, View arg1, int arg2, long arg3) {
        ImageAdapter adapter = ((ImageAdapter) gridView.getAdapter());
        // Positions are compared with adapter.getSize(). With 5 members, position 5 either leaves
        // remove mode or starts an add, and position 6 starts a delete when getState() is true.
        // Positions 0 to 4 open that member unless remove mode is on.
        if (arg2 == adapter.getSize() + 1 && adapter.getState()) {
            deleteGroupMember();
        } else if (arg2 == adapter.getSize()) {
            if (adapter.getRemoveState()) {
                adapter.setRemoveState(false);
                adapter.notifyDataSetChanged();
            } else {
                addNewmember();
            }
        } else if (arg2 < adapter.getSize() && !adapter.getRemoveState()) {
            //查看成员信息
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // A member with no local UserInfo record opens nothing.
            UserInfo userInfo = dataUtil.queryUserInfoByid(adapter.getData().get(arg2).getUuid());
            if (userInfo != null) {
                bundle.putSerializable("userInfo", userInfo);
                intent.putExtras(bundle);
                intent.setClass(getActivity(), DetailContactsActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * 群组成员的删除
     */
    private void deleteGroupMember() {
        Intent intent = new Intent(getActivity(), FriendListActivity.class);
        // Sends the current member ids, state 3 in the from bundle and the group id, and the
        // picker's result returns under REQUSET.
        intent.putExtra("uuids", mApiResult.getGourpMembers());
        Bundle bundle = new Bundle();
        bundle.putInt("state", 3);
        intent.putExtra("from", bundle);
        intent.putExtra("gid", mApiResult.getId());
        startActivityForResult(intent, REQUSET);
    }

    /**
     * 群组成员的新增
     */
    public void addNewmember() {
        // Adding is blocked once the member count reaches Globals.GROUPMAX, and a toast names the
        // limit.
        if (mApiResult.getNumber() < Globals.GROUPMAX) {
            Intent intent = new Intent(getActivity(), FriendListActivity.class);
            intent.putExtra("uuids", mApiResult.getGourpMembers());
            Bundle bundle = new Bundle();
            // This intent differs from the one in deleteGroupMember only in this state value, 2
            // instead of 3.
            bundle.putInt("state", 2);
            intent.putExtra("from", bundle);
            intent.putExtra("gid", mApiResult.getId());
            startActivityForResult(intent, REQUSET);
        } else {
            Toast.makeText(getActivity(), "群组成员上限为" + Globals.GROUPMAX + "人", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Also the ceiling that onActivityResult fills the grid up to. A value of 0 turns off the cap
     * in getAvatarList.
     */
    private int gridSize = 18;//群成员默认个数

    /**
     * 把字符串的uuid 转换为 headName
     *
     * @return list<HeadName>
     */
    public List<HeadName> getAvatarList(String originalStr, String groupCreateId) {
        List<HeadName> list = new ArrayList<>();
        dataUtil = new DatabaseUtil();
        try {
            // The member string is parsed as a JSON array of ids. On a JSONException, the heads
            // collected so far, possibly none, are returned.
            JSONArray groupMemIdArray = new JSONArray(originalStr);
            int length = groupMemIdArray.length();
            // For example, 25 ids with gridSize 18 means only the first 18 are read. Ids with no
            // local user are skipped, so the list can hold fewer than that.
            if (gridSize != 0 && length > gridSize) {
                length = gridSize;
            }
            for (int i = 0; i < length; i++) {
                HeadName hName = new HeadName();
                io.rong.imlib.model.UserInfo userInfo = dataUtil.queryByUuid(groupMemIdArray.getString(i));
                if (userInfo != null) {
                    hName.setUuid(userInfo.getUserId());
                    hName.setName(userInfo.getName());
                    if (userInfo.getPortraitUri() != null) {
                        hName.setAvatarUri(userInfo.getPortraitUri().toString());
                    }
                    if (!TextUtils.isEmpty(userInfo.getUserId()) && userInfo.getUserId().equals(groupCreateId)) {
                        // The creator goes to the front of the list wherever its id appears in the
                        // array.
                        list.add(0, hName);
                    } else {
                        list.add(hName);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void setUserData(GroupCreateInfo userData) {
        this.mApiResult = userData;
    }

    public void onEventMainThread(QuitGroupModel quitGroupModel) {
        if (quitGroupModel != null) {
            // The group is reloaded from DemoContext by its id, the adapter is refilled from that
            // group's members, and the activity receives the new info.
            mApiResult = DemoContext.getInstance(getActivity()).getOneResult(quitGroupModel.getGroupId());
            imageAdapter = ((ImageAdapter) gridView.getAdapter());
            imageAdapter.clear();
            imageAdapter.add(getAvatarList(mApiResult.getGourpMembers(), mApiResult.getCreate_user_id()));
            ((GroupMainPageActivity) getActivity()).setGroupCreateInfo(mApiResult);

        }
    }

    /**
     * 删除群成员的结果
     */
    public void onEventMainThread(YspEvent.DeleteGroupMember event) {
        // The new member string replaces the old one before the grid is rebuilt. The count given
        // to the activity is the number of comma-separated parts.
        mApiResult.setGourpMembers(event.getUuids());
        data = getAvatarList(event.getUuids(), event.getGid());
        imageAdapter.clear();
        imageAdapter.add(data);
        ((GroupMainPageActivity) getActivity()).setGroupCreateInfo(mApiResult);
        ((GroupMainPageActivity) getActivity()).setGroupNember(mApiResult.getGourpMembers().split(",").length);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != REQUSET)
            return;
        switch (resultCode) {
            // -1 is Activity.RESULT_OK; any other result code leaves the group unchanged.
            case -1:
                Map<String, List<String>> gMap = new HashMap<String, List<String>>();
                String newUuids = data.getStringExtra("newUuids");
                String newAmount = data.getStringExtra("newAmount");
                // newUuids is a comma-separated list of added ids, and each one is appended to the
                // member string through StringUtilSub.addNewMemberUuid.
                String[] uuids = newUuids.split(",");
                List<String> list = Arrays.asList(uuids);
                System.out.println("uuids-Length" + uuids.length);
                List<HeadName> headName = new ArrayList<>();
                for (String str : list) {
                    DatabaseUtil dataUtil = new DatabaseUtil();
                    HeadName hName = new HeadName();
                    // queryByUuid may return null here. Such a member is still added to the group
                    // but gets no head in the grid.
                    io.rong.imlib.model.UserInfo userInfo = dataUtil.queryByUuid(str);
                    if (userInfo != null) {
                        hName.setUuid(userInfo.getUserId());
                        hName.setName(userInfo.getName());
                        if (userInfo.getPortraitUri() != null) {
                            hName.setAvatarUri(userInfo.getPortraitUri().toString());
                        }
                    }
                    String result = StringUtilSub.addNewMemberUuid(mApiResult.getGourpMembers(), str);//添加新成员
                    mApiResult.setGourpMembers(result);
                    if (userInfo != null) {
                        headName.add(hName);
                    }
                }
                int imageAdapterSize = imageAdapter.getData().size();
                // The grid is filled only up to gridSize. With 15 heads shown and 5 new ones, 18 -
                // 15 = 3 is less than 5, so the first 3 are added. With 2 new ones, both are
                // added, and with 18 already shown, none are.
                if (imageAdapterSize < gridSize && gridSize - imageAdapterSize < headName.size()) {
                    imageAdapter.add(headName.subList(0, gridSize - imageAdapterSize));
                } else if (imageAdapterSize < gridSize) {
                    imageAdapter.add(headName);
                }
                ((GroupMainPageActivity) getActivity()).setGroupNember(mApiResult.getGourpMembers().split(",").length);
                break;
        }
    }


    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate, so the fragment stops receiving events once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

/*
 * Group settings screen. It reads a GroupCreateInfo from the "INTENT_GROUP" extra, hands it to the
 * avatar and member fragments, shows the group name and member count, and checks whether the
 * "uuid" preference matches the group's creator. Taps open the rename screen, the full member list
 * or message search, or ask to quit the group. A rename comes back through onActivityResult and is
 * pushed to the fragment, DemoContext, EventBus and RongIM's cache. A successful quit, handled in
 * QuitGroupSubscriber, removes the group from DemoContext, RongIM and the local database, then
 * finishes with result 1005. The activity is registered on EventBus from onCreate until onDestroy.
 */
package io.rong.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevo.base.BaseActivity;
import com.dravevo.base.BaseSubscriberAdapter;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.enterplorer.R;
import com.dravevo.model.ClearGroupNumber;
import com.dravevo.model.EventModelObject;
import com.dravevo.model.HeadName;
import com.dravevo.ui.activity.SeekContactsActivity;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.fragment.GroupAvatarFragment;
import com.dravevo.ui.fragment.GroupMemberFragment;

import io.rong.app.DemoContext;
import io.rong.app.model.GroupCreateInfo;
import io.rong.app.ui.LoadingDialog;
import io.rong.app.utils.StringUtilSub;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMainPageActivity extends BaseActivity implements View.OnClickListener {
    private GroupAvatarFragment mFragment;
    private EnterplorerTitleBar mTitleBar;
    private TextView groupMemberTotal, groupName, quitLayout;
    private LinearLayout changeGroupName, searchMessage;
    public final static String GROUPNAME = "group_name";
    public final static String GID = "gid";
    /**
     * Caps how many entries getAvatarList builds; 0 removes the cap. It changes only through
     * setGridSize.
     */
    private int gridSize = 18;
    /**
     * Request code for RefreshGroupNameActivity; onActivityResult accepts a rename only under this
     * code.
     */
    private static final int REQUESTCODE = 2;
    private static final int REQUESTDELETE = 3;
    /**
     * Intent action used when opening SeekContactsActivity for the full member list.
     */
    public final static String ALL_GROUP = "ysp_group_all";

    private GroupMemberFragment groupMemberFragment;
    private DatabaseUtil dataUtil;
    /**
     * True when the current user created the group. It keeps the default true when no
     * "INTENT_GROUP" extra arrives.
     */
    private boolean groupState = true; // 群组状态


    private String groupCreateId;
    private GroupCreateInfo mApiResult;
    private ScrollView scrollView;
    private LoadingDialog mDialog;
    /**
     * Supplies the "uuid" and "companyId" values used for the creator check, for quitting and for
     * filtering ClearGroupNumber events.
     */
    private SharedPreferences mySharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so onEventMainThread receives events only while
        // this activity exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.group_main_page);
        // Must be loaded before initData, which compares the group creator with the stored "uuid".
        mySharedPreferences = getSharedPreferences("ysp_rongCloud", MODE_PRIVATE);
        // initView has to run first, because initData writes into the fragments and text views
        // that initView looks up.
        initView();
        initData();
    }

    protected void initView() {
        mTitleBar = (EnterplorerTitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle("会话设置");
        changeGroupName = (LinearLayout) findViewById(R.id.change_group_name);
        mDialog = new LoadingDialog(GroupMainPageActivity.this);
        scrollView = (ScrollView) findViewById(R.id.src);
        // Posting defers the scroll until the view has been laid out, so the page opens at its
        // top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
        groupMemberTotal = (TextView) findViewById(R.id.group_member_total);
        groupName = (TextView) findViewById(R.id.group_name);
        quitLayout = (TextView) findViewById(R.id.group_quit);
        searchMessage = (LinearLayout) findViewById(R.id.search_messges);
        changeGroupName.setOnClickListener(this);
        groupMemberTotal.setOnClickListener(this);
        quitLayout.setOnClickListener(this);
        searchMessage.setOnClickListener(this);
        // Both fragments are taken from the layout by id, and initData calls into them without a
        // null check.
        mFragment = (GroupAvatarFragment) getFragmentManager().findFragmentById(
                R.id.avatar_fragment);
        groupMemberFragment = (GroupMemberFragment) getFragmentManager()
                .findFragmentById(R.id.group_member);
    }

    protected void initData() {
        if (DemoContext.getInstance(GroupMainPageActivity.this) != null) {
            if (getIntent().hasExtra("INTENT_GROUP")) {
                mApiResult = (GroupCreateInfo) getIntent().getSerializableExtra("INTENT_GROUP");
                mFragment.setmApiResult(mApiResult);
                groupMemberFragment.setGroupCreateInfo(mApiResult);
                groupCreateId = mApiResult.getCreate_user_id();
                // A missing "uuid" compares against "", and a null creator id counts as not the
                // creator.
                if (groupCreateId != null && groupCreateId.equals(mySharedPreferences.getString("uuid", ""))) {
                    groupState = true;
                } else {
                    groupState = false;
                }
            }
            // Without the extra, mApiResult stays null and the name and count keep their layout
            // defaults.
            if (mApiResult != null) {
                // The name is shortened through SubStringAddCH with 10 here, while the rename path
                // in onActivityResult passes 8.
                groupName.setText(StringUtilSub.getInstance().SubStringAddCH(0,
                        mApiResult.getName().toString(), 10));
                groupMemberTotal.setText("全部群成员(" + mApiResult.getNumber() + ")");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both back ids close the screen.
            case io.rong.sight.R.id.back:
            case R.id.upClass:
                GroupMainPageActivity.this.finish();
                break;
            case R.id.group_member_total:
                allGroup();
                break;
            case R.id.change_group_name:
                changeGroupName();
                break;
            case R.id.search_messges:
                // The GroupCreateInfo is wrapped in a Bundle, and that Bundle is stored under the
                // same "groupInfo" key. The receiving screen has to read the Bundle first.
                Intent intent1 = new Intent();
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("groupInfo", mApiResult);
                intent1.putExtra("groupInfo", bundle1);
                intent1.setClass(GroupMainPageActivity.this,
                        SearchGroupMessageActivity.class);
                startActivity(intent1);
                break;
            case R.id.group_quit:
                // The quit request is sent only after the user confirms. It always passes isActive
                // true and the current user's own uuid.
                DialogHelper.showQuitGroup(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        quitGroup(true, mySharedPreferences.getString("uuid", ""), new QuitGroupSubscriber());
                    }
                });
                break;
        }
    }

    /**
     * Sends the group id and current name. The new name comes back in onActivityResult under
     * REQUESTCODE.
     */
    private void changeGroupName() {
        Intent intent = new Intent(GroupMainPageActivity.this, RefreshGroupNameActivity.class);
        intent.putExtra(GID, mApiResult.getId());
        intent.putExtra(GROUPNAME, mApiResult.getName());
        startActivityForResult(intent, REQUESTCODE);

    }

    /**
     * Passes the member count and the member data from mApiResult for SeekContactsActivity to
     * display.
     */
    private void allGroup() {
        Intent  seekIntent = new Intent(ALL_GROUP);
        seekIntent.putExtra("groupAcount", mApiResult.getNumber());
        seekIntent.putExtra("groupMembers",mApiResult.getGourpMembers());
        seekIntent.setClass(GroupMainPageActivity.this,
                SeekContactsActivity.class);
        startActivity(seekIntent);
    }

    /**
     * 退出群组
     */
    public void quitGroup(boolean isActive, String quitUuid, BaseSubscriberAdapter<JSONObject> baseSubscriber ) {
        // When DemoContext has no instance, neither the dialog nor the request happens. The dialog
        // is shown only if it is not already up, and the subscriber passed in must dismiss it. The
        // request sends the stored "companyId", quitUuid and this group's id.
        if (DemoContext.getInstance(GroupMainPageActivity.this) != null) {
            if (mDialog != null && !mDialog.isShowing()) {
                mDialog.show();
            }
            HttpMethods
                    .getInstance()
                    .quitIMGroup(isActive, mySharedPreferences.getString("companyId", ""), quitUuid, mApiResult.getId(),
                            baseSubscriber);
        }
    }


    /**
     * Turns a JSON array of member uuids into HeadName entries for uuids found in the local
     * database, with the creator first. Example: 25 ids with gridSize 18 gives only the first 18
     * lookups. If 2 of those ids are unknown and one of the rest is the creator, the list holds 16
     * entries with the creator at index 0.
     */
    public List<HeadName> getAvatarList(String originalStr, String groupCreateId) {
        List<HeadName> list = new ArrayList<HeadName>();
        // A new DatabaseUtil replaces the field on every call.
        dataUtil = new DatabaseUtil();
        try {
            JSONArray groupMemIdArray = new JSONArray(originalStr);

            int length = groupMemIdArray.length();
            // The cap applies to ids looked up, not to entries returned, so skipped ids leave the
            // list shorter than gridSize.
            if (gridSize != 0 && length > gridSize) {
                length = gridSize;
            }
            for (int i = 0; i < length; i++) {
                HeadName hName = new HeadName();
                UserInfo userInfo = dataUtil
                        .queryByUuid(groupMemIdArray.getString(i));
                // Ids without a local user record are dropped silently.
                if (userInfo != null) {
                    hName.setUuid(userInfo.getUserId());
                    hName.setName(userInfo.getName());
                    if (userInfo.getPortraitUri() != null) {
                        hName.setAvatarUri(userInfo.getPortraitUri().toString());
                    }
                    // The creator is inserted at the front and everyone else is appended, keeping
                    // the array order.
                    if (!TextUtils.isEmpty(userInfo.getUserId()) && userInfo.getUserId().equals(groupCreateId)) {
                        list.add(0, hName);
                    } else {
                        list.add(hName);
                    }
                }
            }
        } catch (JSONException e) {
            // After a parse error the entries built so far are returned. An unparseable string
            // yields an empty list.
            e.printStackTrace();
        }
        return list;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes must match. Leaving the rename screen without saving returns a different
        // result code, so nothing changes.
        if (requestCode == REQUESTCODE && resultCode == RefreshGroupNameActivity.RESULTCODE) {
            String groupNameStr = data
                    .getStringExtra(RefreshGroupNameActivity.NEWGROUPNAME);
            groupName.setText(StringUtilSub.getInstance().SubStringAddCH(0,
                    groupNameStr, 8));
            // This must come before refreshGroupInfo, because the Group below is built from
            // mApiResult.getName() and needs the new name.
            setGroupName(groupNameStr);
            DemoContext.getInstance(GroupMainPageActivity.this).updateGroupInfoById(mApiResult.getId(), groupNameStr, 2);
            EventBus.getDefault().post(new EventModelObject(groupNameStr));
            // An empty portrait string becomes a null Uri instead of being parsed.
            refreshGroupInfo(new Group(mApiResult.getId(), mApiResult.getName(),
                    TextUtils.isEmpty(mApiResult.getPortraitUri()) ? null : Uri.parse(mApiResult.getPortraitUri())));
        }
    }


    public void setGroupName(String groupNameStr) {
        mApiResult.setName(groupNameStr);
        mFragment.setGroupName(groupNameStr);
    }

    /**
     * Throws on a null group. It quietly skips the cache refresh when RongIM has no instance.
     */
    private void refreshGroupInfo(Group group) {
        if (group == null)
            throw new IllegalArgumentException();
        if (RongIM.getInstance() != null)
            RongIM.getInstance().refreshGroupInfoCache(group);
    }

    /**
     * A value of 0 lets getAvatarList build an entry for every id in the array.
     */
    public void setGridSize(int MaxSize) {
        gridSize = MaxSize;
    }

    /**
     * EventBus calls this on the main thread. It closes the screen with result 1005 only when the
     * event names the current user.
     */
    public void onEventMainThread(ClearGroupNumber clearGroupNumber) {
        if (clearGroupNumber != null && clearGroupNumber.getUserId().equals(mySharedPreferences.getString("uuid", "")) ) {
            Intent intent = new Intent();
            intent.setClass(GroupMainPageActivity.this, DemoActivity.class);
            setResult(1005, intent);
            GroupMainPageActivity.this.finish();
        }
    }

    /**
     * Updates only the label; mApiResult's member count is left unchanged.
     */
    public void setGroupNember(int size) {
        groupMemberTotal.setText("全部群成员(" + size + ")");
    }

    /**
     * Replaces the group data without refreshing the views or the fragments.
     */
    public void setGroupCreateInfo(GroupCreateInfo groupCreateInfo) {
        this.mApiResult = groupCreateInfo;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, EventBus would keep delivering events to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Handles the quit response. Every path dismisses the loading dialog that quitGroup showed.
     */
    private class QuitGroupSubscriber extends BaseSubscriberAdapter<JSONObject> {

        @Override
        public void onNext(JSONObject jsonObject) {
            mDialog.dismiss();
            try {
                // A missing "status" makes getInt throw, which is caught below, so the toast
                // branch runs only for a status of 0. Any other status just closes the dialog.
                if (jsonObject.getInt("status") == 1) {
                    Map<String, Group> groupMap = DemoContext.getInstance(
                            GroupMainPageActivity.this).getGroupMap();
                    Map<String, Group> groupMapClone = new HashMap<String, Group>();
                    List<GroupCreateInfo> mResultList = DemoContext
                            .getInstance(GroupMainPageActivity.this).getResult();
                    // Rebuilds the group map without this group, keying each entry by its group
                    // id.
                    for (Map.Entry<String, Group> entry : groupMap.entrySet()) {
                        if (!entry.getValue().getId().equals(mApiResult.getId())) {
                            groupMapClone.put(entry.getValue().getId(), entry.getValue());
                        }
                    }
                    List<GroupCreateInfo> newResultList = new ArrayList<GroupCreateInfo>();
                    // Builds a new list that keeps every group except the one being left.
                    for (GroupCreateInfo groupCI : mResultList) {
                        if (!groupCI.getId().equals(mApiResult.getId())) {
                            newResultList.add(groupCI);
                        }
                    }
                    DemoContext.getInstance(GroupMainPageActivity.this)
                            .setGroupMap(groupMapClone);
                    DemoContext.getInstance(GroupMainPageActivity.this)
                            .setResult(newResultList);
                    // Posts the Integer 1 to EventBus subscribers after DemoContext has been
                    // updated.
                    EventBus.getDefault().post(1);
                    // Removes the RongIM conversation and its messages, then the local database
                    // record for the group.
                    RongIM.getInstance().getRongIMClient().removeConversation(
                            Conversation.ConversationType.GROUP, mApiResult.getId());
                    RongIM.getInstance().clearMessages(Conversation.ConversationType.GROUP, mApiResult.getId());
                    new DatabaseUtil().delateGroup(mApiResult.getId());
                    Intent intent = new Intent();
                    // Finishes with result 1005 so the caller can tell the group was left.
                    GroupMainPageActivity.this.setResult(
                            1005, intent);
                    GroupMainPageActivity.this.finish();
                } else if (jsonObject.optInt("status", 0) == 0) {
                    Toast.makeText(GroupMainPageActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String errorMessage) {
            mDialog.dismiss();
            // Shows the error text and leaves the screen open.
            Toast.makeText(GroupMainPageActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

}

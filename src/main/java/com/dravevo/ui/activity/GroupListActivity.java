/*
 * Lists the groups returned by DatabaseUtil.queryGroups in a ListView and works in one of two
 * modes, chosen by the intent action "share". In share mode, tapping a row fills a ShareModel for
 * that group and opens a ShareUtil dialog. When the send succeeds, onClick() sets result 2 and
 * finishes. Otherwise, a row or item button opens a RongIM group chat, but only for ids found in
 * mGroupMap. Typing in the search box runs SearchTask, which filters mResultList by name. The
 * group broadcast and result codes 1004/1005 reload the list through initData, which replaces
 * mResultList, cloneResultList and the adapter each time.
 */
package com.dravevo.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dravevo.base.BaseActivity;
import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.enterplorer.R;
import com.dravevo.model.ShareInfoModel;
import com.dravevo.model.ShareItemEnum;
import com.dravevo.model.ShareModel;
import com.dravevo.utils.CharacterParser;
import com.dravevo.utils.ShareUtil;

import io.rong.app.DemoContext;
import io.rong.app.adapter.GroupListAdapter;
import io.rong.app.model.GroupCreateInfo;
import io.rong.app.ui.WinToast;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, ShareUtil.OnSendMessageSuccessListener {
    private ListView mGroupListView;
    /**
     * The list the adapter was last built from and the list SearchTask scans for matches; initData
     * and updateAdapter both replace it.
     */
    private List<GroupCreateInfo> mResultList;
    private GroupListAdapter mDemoGroupListAdapter;
    /**
     * Ids of the groups whose chat may be opened; click handlers check membership here. It is
     * assigned from DemoContext in onResume or from intent extras in updateAdapter.
     */
    private Map<String, Group> mGroupMap;
    private Message forwardMessage;
    private UpdateGroupBroadcastReciver mBroadcastReciver;
    private ShareInfoModel shareInfoModel;
    private EditText searchEdit; //群组搜索Widget
    /**
     * Copy taken whenever the list is loaded, so an empty search can restore every group after the
     * adapter's contents have been cleared by a filter.
     */
    private List<GroupCreateInfo> cloneResultList;//群组展示原数据
    private EnterplorerTitleBar mTitleBar;
    /**
     * The last clicked group, shared by all the click handlers.
     */
    private GroupCreateInfo result;
    /**
     * Preferences holding the "RCSconnectStatus" flag, which initData's item button reads before
     * it opens a chat.
     */
    private SharedPreferences mySharedPreferences=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        mySharedPreferences = this.getSharedPreferences("ysp_rongCloud", Context.MODE_PRIVATE);
        initView();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_demo_group_message");
        if (mBroadcastReciver == null) {
            mBroadcastReciver = new UpdateGroupBroadcastReciver();
        }
        // Registered for the one action added above and unregistered in onDestroy; each matching
        // broadcast reloads the list through initData.
        registerReceiver(mBroadcastReciver, intentFilter);
        mGroupListView.setOnItemClickListener(this);

        // initData has to run before onResume, because onResume calls notifyDataSetChanged on the
        // adapter created there.
        initData();
        // The TextWatcher is added once here, so one keystroke starts a single SearchTask.
        initSearchEvent();

    }

    private void initView() {
        searchEdit = (EditText) findViewById(R.id.share_search);
        mTitleBar = (EnterplorerTitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(getResources().getString(R.string.main_group));
        mGroupListView = (ListView) findViewById(R.id.de_group_list);
        mGroupListView.setItemsCanFocus(false);
        // The empty view appears whenever the adapter has no rows, either from an empty query or
        // from a search that matched nothing.
        mGroupListView.setEmptyView(findViewById(R.id.group_list_empty));
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("GroupListActivity", "onResume");
        // The group map from DemoContext is kept afterwards, because initData never touches
        // mGroupMap.
        mGroupMap = DemoContext.getInstance(this).getGroupMap();
        mResultList = DemoContext.getInstance(this).getResult();
        cloneResultList = new ArrayList<>(mResultList);//克隆一份result
        mDemoGroupListAdapter.notifyDataSetChanged();
        // initData replaces the list and copy assigned just above with a fresh database query and
        // builds a new adapter.
        initData();

    }

    private void initData() {
        // Share mode expects a "shareInfoModel" bundle extra holding the serialized model and a
        // "forward_message" parcelable; the message is attached to the model.
        if ("share".equals(getIntent().getAction())) {//如果是分享
            searchEdit.setVisibility(View.VISIBLE);
            Bundle bundle = getIntent().getBundleExtra("shareInfoModel");
            shareInfoModel = (ShareInfoModel) bundle.getSerializable("shareInfoModel");
            forwardMessage = bundle.getParcelable("forward_message");
            shareInfoModel.setForwardMessage(forwardMessage);
        }
        mResultList = new ArrayList<>();
        if (DemoContext.getInstance(this) != null) {
            mResultList = new DatabaseUtil().queryGroups();
            cloneResultList = new ArrayList<>(mResultList);//克隆一份result
            // A new adapter is built on every call, so any search filter applied to the previous
            // adapter is dropped.
            mDemoGroupListAdapter = new GroupListAdapter(this, mResultList);
            mGroupListView.setAdapter(mDemoGroupListAdapter);
            mDemoGroupListAdapter.setOnItemButtonClick(new GroupListAdapter.OnItemButtonClick() {
                @Override
                public boolean onButtonClick(int position, View v) {
                    result = mDemoGroupListAdapter.getItem(position);
                    if (result != null) {
                        // The chat opens only if the group id is in mGroupMap and the stored
                        // connect flag is true; the flag counts as false when unset. The activity
                        // then finishes.
                        if (mGroupMap.containsKey(result.getId()) && mySharedPreferences.getBoolean("RCSconnectStatus",false)) {
                            RongIM.getInstance().startGroupChat(GroupListActivity.this, result.getId(), result.getName());
                            finish();
                        } else {
                            Toast.makeText(GroupListActivity.this, "IM功能暂时不可用", Toast.LENGTH_LONG).show();
                        }
                        // Returns true when the adapter has a group at this position, and false
                        // when getItem gives null.
                        return true;
                    }
                    return false;
                }
            });
            mDemoGroupListAdapter.notifyDataSetChanged();
        }

    }

    private void initSearchEvent() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 根据输入的内容更新群组列表
                SearchTask searchTask = new SearchTask();
                // Filtering runs off the main thread; the task's onPostExecute replaces the
                // adapter contents with the matches.
                searchTask.execute(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick() {
        // Callback from ShareUtil after the share message is sent; result code 2 goes back to the
        // caller before the activity closes.
        setResult(2);
        finish();
        Toast.makeText(this, "已发送", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        if (mDemoGroupListAdapter != null) {
            // Clearing the field makes a SearchTask that finishes later skip its update, since
            // onPostExecute returns early on a null adapter.
            mDemoGroupListAdapter = null;
        }

        if (mBroadcastReciver != null)
            unregisterReceiver(mBroadcastReciver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getIntent() != null && "share".equals(getIntent().getAction())) {
            shareInfoModel = (ShareInfoModel) getIntent().getBundleExtra("shareInfoModel").getSerializable("shareInfoModel");
            ShareModel shareModel = new ShareModel();
            // The group is taken from the adapter attached to the list, so it matches the filtered
            // row actually shown.
            result = (GroupCreateInfo) parent.getAdapter().getItem(position);
            // Copies the group's number, id, portrait, name and GROUP item type into the model
            // that the share dialog sends.
            shareModel.setNember(result.getNumber());
            shareModel.setTargetId(result.getId());
            shareModel.setAvator(result.getPortraitUri());
            shareModel.setName(result.getName());
            shareModel.setItemType(ShareItemEnum.GROUP);
            shareInfoModel.setShareModel(shareModel);
            shareInfoModel.setType(Conversation.ConversationType.GROUP);
            ShareUtil shareUtil = new ShareUtil(this);
            shareUtil.setData(shareInfoModel);
            shareUtil.setOnDefineClickLisenter(this);
            shareUtil.showDialog();
        } else {
            // Ignores positions that fall outside mResultList before reading the adapter.
            if (mResultList == null || position == -1 || position >= mResultList.size()) {
                return;
            }
            result = mDemoGroupListAdapter.getItem(position);
            // Unlike the item button, a row tap does not check the connect flag and leaves the
            // activity open.
            if (result != null && mGroupMap.containsKey(result.getId())) {
                RongIM.getInstance().startGroupChat(this, result.getId(), result.getName());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Switches on resultCode, not requestCode. Both codes rebuild from extras and then from
        // the database, so the adapter and list set by updateAdapter are replaced again, while its
        // mGroupMap stays.
        switch (resultCode) {
            case 1004:
            case 1005:
                Toast.makeText(this, "onActivityResult---status", Toast.LENGTH_SHORT).show();
                updateAdapter();
                initData();
                break;

        }

    }

    private void updateAdapter() {
        Log.e("", "------updateAdapter------");
        if (mDemoGroupListAdapter != null) {
            Intent intent = getIntent();
            // The group map and list are read from this activity's own launch extras under
            // "result1" and "result2".
            Bundle bundle = intent.getExtras();
            HashMap<String, Group> globalGroups = new HashMap<String, Group>();
            List<GroupCreateInfo> sourcesList = new ArrayList<GroupCreateInfo>();
            globalGroups = (HashMap<String, Group>) bundle.get("result1");
            sourcesList = (List<GroupCreateInfo>) bundle.get("result2");

            mGroupMap = globalGroups;
            mResultList = sourcesList;

            mDemoGroupListAdapter = new GroupListAdapter(this, sourcesList);
            mGroupListView.setAdapter(mDemoGroupListAdapter);
            mDemoGroupListAdapter.setOnItemButtonClick(new GroupListAdapter.OnItemButtonClick() {
                @Override
                public boolean onButtonClick(int position, View v) {
                    result = mDemoGroupListAdapter.getItem(position);

                    if (result != null) {
                        // This button opens a chat without the connect check and does not finish.
                        // For a group missing from mGroupMap, a toast appears only when
                        // DemoContext exists and getNumber() equals 500. It returns true in every
                        // case.
                        if (mGroupMap.containsKey(result.getId())) {
                            RongIM.getInstance().startGroupChat(GroupListActivity.this, result.getId(), result.getName());
                        } else if (DemoContext.getInstance(GroupListActivity.this) != null) {
                            if (result.getNumber() == 500) {
                                WinToast.toast(GroupListActivity.this, "群组人数已满");

                            }
                        }
                    }

                    return true;
                }
            });

        } else {
            mDemoGroupListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Every view id, including the default, closes the activity.
        switch (v.getId()) {
            case io.rong.sight.R.id.back:
            case R.id.upClass:
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * 更新广播接收器
     */
    private class UpdateGroupBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A match reloads the whole list from the database, so an active search filter is
            // dropped.
            if (intent.getAction().equals("action_demo_group_message")) {
                initData();
                Log.e("GroupListActivity", "---push----UpdateGroupBroadcastReciver---");
            }
        }
    }

    /**
     * Filters groups in the background and then swaps the matches into the adapter on the main
     * thread.
     */
    private class SearchTask extends AsyncTask<String, Void, List<GroupCreateInfo>> {
        @Override
        protected List<GroupCreateInfo> doInBackground(String... params) {
            String searchKey = params[0];
            List<GroupCreateInfo> filterDateList = new ArrayList<>();
            if (TextUtils.isEmpty(searchKey)) {
                // An empty key restores the full copy rather than mResultList.
                filterDateList.addAll(new ArrayList<>(cloneResultList));
            } else {
                filterDateList.clear();
                for (GroupCreateInfo result : mResultList) {
                    String name = result.getName();
                    // Groups with empty names are skipped, and verdictSame keeps only the first
                    // group with each id.
                    if (!TextUtils.isEmpty(name) && compare(name, searchKey.toString())
                            && !verdictSame(filterDateList, result)) {
                        filterDateList.add(result);
                    }
                }
            }
            return filterDateList;
        }

        @Override
        protected void onPostExecute(List<GroupCreateInfo> filterDateList) {
            if (mDemoGroupListAdapter == null) {
                return;
            }
            // The adapter is refilled in place rather than rebuilt, so its item button listener
            // stays attached.
            mDemoGroupListAdapter.clear();
            mDemoGroupListAdapter.addCollection(filterDateList);
            mDemoGroupListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 判断名称（或其拼音）是否匹配搜索关键字，不区分大小写
     */
    private boolean compare(String str1, String str2) {
        // Both sides are uppercased for a case-insensitive match. For example, the name "ab" with
        // key "b" gives "AB".indexOf("B") = 1, which is a match. Failing that, the getSelling form
        // of the uppercased name must start with the key.
        str1 = str1.toUpperCase();
        str2 = str2.toUpperCase();
        if (str1.indexOf(str2.toString()) != -1
                || CharacterParser.getInstance().getSelling(str1)
                .startsWith(str2.toString())) {
            return true;
        }
        return false;
    }

    /**
     * 验证列表中是否已有相同id的群组
     */
    private boolean verdictSame(List<GroupCreateInfo> contactList, GroupCreateInfo contactsInfo) {
        // A linear scan over the matches found so far, so the whole filter grows quadratically
        // with the number of matches.
        int length = contactList.size();
        for (int i = 0; i < length; i++) {
            if (contactList.get(i).getId().equals(contactsInfo.getId())) {
                return true;
            }
        }
        return false;
    }

}

/*
 * Shows contacts from the local database as a pinyin-sorted, searchable checklist and acts on the
 * checked people according to an integer state passed in the starting intent. State 1 opens a
 * private chat or creates a group, 2 adds members to an existing group, 3 removes group members,
 * and 4 hands their phone numbers to the SMS app. Loading runs on a pool thread: initData queries
 * the database, filterData(int) shapes the list for the state, and only then does the UI thread
 * build the adapter and attach the click, side-bar and search handlers. Checked rows live in
 * hadCheckedList whether the full list or a search result is showing, and the title-bar button
 * reads that set when it acts. Server calls go through HttpMethods with inner subscriber classes
 * that close the shared progress dialog.
 */
package io.rong.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevo.adapter.SeekContactAdapter;
import com.dravevo.adapter.SeekFriendPinYinComparator;
import com.dravevo.base.BaseActivity;
import com.dravevo.base.BaseSubscriberAdapter;
import com.dravevo.common.Globals;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.core.utils.NetUtils;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.enterplorer.R;
import com.dravevo.model.SortModel;
import com.dravevo.model.UserInfo;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.activity.GroupListActivity;
import com.dravevo.ui.dialog.CreateGroupDialog;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.view.SideBar;
import com.dravevo.utils.CharacterParser;
import com.dravevo.utils.ClearEditText;
import com.dravevo.utils.StringUtil;
import com.dravevo.utils.ThreadUtils;
import com.dravevo.utils.ToastUtils;

import io.rong.app.DemoContext;
import io.rong.app.model.GroupCreateInfo;
import io.rong.app.model.SortModelHaveCheck;
import io.rong.app.ui.WinToast;
import io.rong.app.utils.StringUtilSub;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListActivity extends BaseActivity implements View.OnClickListener {


    private ListView sortListView;
    /**
     * dialog is the letter bubble the side bar shows while it is touched; defineButton is the
     * title-bar action whose label carries the checked count.
     */
    private TextView dialog, defineButton;
    private SideBar sideBar;
    private ClearEditText mClearEditText;
    private SeekContactAdapter adapter;
    private CharacterParser characterParser;
    /**
     * The full wrapped list built by filledData; list positions refer to it while no search text
     * is entered.
     */
    private List<SortModelHaveCheck> sourceDateList;
    /**
     * The latest search result, which the adapter shows once filterData(String) has run; positions
     * refer to it while status is false.
     */
    private List<SortModelHaveCheck> sortedList;
    private DatabaseUtil dbUtil;
    /**
     * True while the full list is shown (empty search text) and false while a filtered result is
     * shown; itemClick and removeChecked use it to choose which list a position indexes.
     */
    private boolean status = true;
    private Dialog mDialog;
    private SeekFriendPinYinComparator seekFriendPinYinComparator;
    private List<UserInfo> list;
    private EnterplorerTitleBar mTitleBar;
    public static final String STATE = "state";
    public static final String FROMHERE = "from";
    public static final String NEWAMOUNT = "newAmount";
    public static final String NEWUUIDS = "newUuids";
    private SharedPreferences mySharedPreferences;
    private String uuid;
    /**
     * Mode read from the intent bundle: 1 chat or create group, 2 add members, 3 delete members, 4
     * send SMS.
     */
    private int state;
    /**
     * Member ids handed in by the caller; state 2 hides these users, state 3 parses the string as
     * a JSON array to list them, and DeleteGruopSubscriber rewrites it after removals.
     */
    private String uuids;
    /**
     * NewMembers and newAmount are filled by addMemberToGroup and sent back to the caller by
     * AddGroupMemberSubscriber.
     */
    private String NewMembers;
    private int newAmount = 0;
    private String gid = "";
    private TextView emptyContent = null;
    /**
     * Checked rows kept across searches, so a check made in a filtered view survives clearing the
     * search text.
     */
    private Set<SortModelHaveCheck> hadCheckedList = new HashSet<SortModelHaveCheck>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.de_ui_list_test);
        // The logged-in user's id, used to pre-check or exclude that user and as the creator id
        // for new groups.
        mySharedPreferences = getSharedPreferences("ysp_rongCloud", Context.MODE_PRIVATE);
        uuid = mySharedPreferences.getString("uuid", "");
        initView();
        initData();
    }


    private void initView() {
        emptyContent = (TextView) findViewById(R.id.empty_content);
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        mTitleBar = (EnterplorerTitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(getResources().getString(R.string.main_group));
        defineButton = (TextView) mTitleBar.findViewById(R.id.extras_title);
        defineButton.setVisibility(View.VISIBLE);
        defineButton.setOnClickListener(this);
        sideBar = (SideBar) findViewById(R.id.sidrbar1);
        dialog = (TextView) findViewById(R.id.dialog1);
        sideBar.setTextView(dialog);
        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
    }


    private void initData() {
        characterParser = CharacterParser.getInstance();
        seekFriendPinYinComparator = new SeekFriendPinYinComparator();
        dbUtil = new DatabaseUtil();
        // The mode sits in a nested bundle under FROMHERE, not in a top-level extra.
        state = getIntent().getBundleExtra(FROMHERE).getInt(STATE);
        uuids = getIntent().getStringExtra("uuids");
        gid = getIntent().getStringExtra("gid");
        list = new ArrayList<UserInfo>();
        // The wait dialog stays up until the background load hands its result to the UI thread.
        final Dialog waitDialog = DialogHelper.getWaitDialog(this, getString(R.string.loading));
        waitDialog.show();

        ThreadUtils.getShortPool().execute(new Runnable() {
            @Override
            public void run() {
                // Admins are dropped before the copy below, and filterData must fill
                // sourceDateList before the sort reorders it for the letter sections.
                list = dbUtil.queryAll();
                removeUserIsAdmin(list);
                // The copy-on-write list lets filterData call list.remove inside its iterator
                // loops, because such iterators walk a snapshot and do not throw on concurrent
                // change.
                list = new CopyOnWriteArrayList<UserInfo>(list);
                FriendListActivity.this.filterData(state);
                Collections.sort(sourceDateList, seekFriendPinYinComparator);

                // Runnables that filterData posted (button label, pre-checking the user) were
                // queued earlier, so they run on the UI thread before this one.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        waitDialog.dismiss();

                        // The adapter is created only here, so the side-bar and search handlers
                        // that use it are attached after it exists.
                        adapter = new SeekContactAdapter(FriendListActivity.this, sourceDateList);
                        sortListView.setAdapter(adapter);
                        sortListView.setEmptyView(emptyContent);
                        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                itemClick(parent, view, position, id);

                            }
                        });

                        setSideBarEvent();
                        setSearchViewEvent();

                        // The list already falls back to emptyContent when the adapter is empty;
                        // this only sets its text.
                        if(sourceDateList.size() == 0){
                            emptyContent.setText("暂无数据");
                        }
                    }
                });

            }
        });

    }

    /**
     * 处理数据
     */
    private void filterData(int state) {
        // Cases 2 and 4 remove through list while this iterator keeps walking the earlier
        // snapshot.
        Iterator<UserInfo> iterator = list.iterator();
        switch (state) {
            case 1:
               setFillData();
                break;
            case 2:
                // Users whose ids judgeExist finds in uuids are dropped, leaving only people
                // outside that set to pick.
                while (iterator.hasNext()) {
                    UserInfo userInfo = iterator.next();
                    if (StringUtilSub.judgeExist(userInfo.getUuid(), uuids)) {
                        list.remove(userInfo);
                    }
                }
               setFillData();
                break;
            case 3:
                //删除列表
                list.clear();
                try {
                    // State 3 ignores the loaded contacts and builds the list from the JSON ids,
                    // skipping ids with no local record and the current user, so the user cannot
                    // be offered for deletion.
                    JSONArray jsonArray = new JSONArray(uuids);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        UserInfo userInfo = dbUtil.queryUserInfoByid(jsonArray.optString(i));
                        if (userInfo != null) {
                            // 将自己 过滤掉
                            if (!userInfo.getUuid().equals(uuid)) {
                                list.add(userInfo);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // If uuids is not valid JSON the list stays empty and the screen shows no
                    // rows.
                    e.printStackTrace();
                }
                // State 3 skips setFillData, so nobody is pre-checked and the button starts at a
                // delete count of zero.
                sourceDateList = filledData(list);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        defineButton.setText("删除(" + getAllCheckedUserInfo().size() + ")");
                    }
                });

                break;
            case 4:
                // Only the current user is removed, stopping at the first match, so setFillData
                // finds no row to pre-check in SMS mode.
                while (iterator.hasNext()) {
                    UserInfo userInfo = iterator.next();
                    if (userInfo != null) {
                        if (userInfo.getUuid().equals(mySharedPreferences.getString("uuid", ""))) {
                            list.remove(userInfo);
                            break;
                        }
                    }
                }
                setFillData();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTitleBar.setTitle(getResources().getString(R.string.add_contacts));
                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * Wraps list into sourceDateList on the calling thread, then on the UI thread pre-checks the
     * current user and writes the checked count on the button; example: in state 1 with the user
     * present, the label starts at one.
     */
    private void setFillData() {
        sourceDateList = filledData(list);
       runOnUiThread(new Runnable() {
           @Override
           public void run() {
               FriendListActivity.this.setMeWithTrue(sourceDateList, mySharedPreferences.getString("uuid", ""));
               defineButton.setText("确认(" + getAllCheckedUserInfo().size() + ")");
           }
       });
    }

    /**
     * 侧边栏绑定事件
     */
    private void setSideBarEvent() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            public void onTouchingLetterChanged(String s) {
                // Jumps to the first row of the touched letter's section; -1 means no row has that
                // letter and the list is left where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });
    }

    /**
     * 搜索框绑定事件
     */
    private void setSearchViewEvent() {
        mClearEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change re-filters from sourceDateList, so deleting a character widens the
                // result again rather than narrowing an earlier one.
                filterData(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // In SMS mode a count above nine means ten are already checked; any tap then shows the
        // limit dialog, a tap meant to uncheck included.
        if (state == 4 && getAllCheckedUserInfo().size() > 9) {
            DialogHelper.showCheckMassTextDialog(FriendListActivity.this);
        } else {
            // Positions index sortedList during a search and sourceDateList otherwise.
            if (!status) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
                if (sortedList.get(position).getStatus() == true) {
                    // A row whose user is flagged selected, the current user marked by
                    // setMeWithTrue, cannot be unchecked; the tap leaves it as is.
                    if (!sortedList.get(position).getSortModel().getUserInfo().isSelecteState()) {
                        sortedList.get(position).setStatus(false);
                        checkBox.setChecked(false);
                        removeChecked(position);
                    }
                } else {
                    sortedList.get(position).setStatus(true);
                    checkBox.setChecked(true);
                    hadCheckedList.add(sortedList.get(position));
                }

            } else {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
                if (sourceDateList.get(position).getStatus() == true) {
                    if (!sourceDateList.get(position).getSortModel().getUserInfo().isSelecteState()) {
                        sourceDateList.get(position).setStatus(false);
                        checkBox.setChecked(false);
                        removeChecked(position);
                    }
                } else {
                    sourceDateList.get(position).setStatus(true);
                    checkBox.setChecked(true);
                    hadCheckedList.add(sourceDateList.get(position));
                }

            }
            // State 3 shows a delete count; every other state shows a confirm count, and both
            // confirm branches write the same value.
            if (state == 3) {
                defineButton.setText("删除(" + getAllCheckedUserInfo().size() + ")");
            } else {
                if (!status && state == 1) {
                    defineButton.setText("确认(" + hadCheckedList.size() + ")");
                } else {
                    defineButton.setText("确认(" + hadCheckedList.size() + ")");
                }
            }
        }


    }

    /**
     * Matches by uuid rather than by object identity.
     */
    private void removeChecked(int position) {
        // Finds the first set entry whose uuid equals the clicked row's uuid and removes it;
        // nothing changes if none matches.
        Iterator<SortModelHaveCheck> iterator = hadCheckedList.iterator();
        SortModelHaveCheck model = null;
        // 未搜索时点击的是完整列表
        List<SortModelHaveCheck> shownList = status ? sourceDateList : sortedList;
        while (iterator.hasNext()) {
            SortModelHaveCheck sortModel = iterator.next();
            if (sortModel.getSortModel().getUserInfo().getUuid()
                    .equals(shownList.get(position).getSortModel().getUserInfo().getUuid())) {
                model = sortModel;
                break;
            }
        }
        if (model != null) {
            hadCheckedList.remove(model);
        }
    }


    private void createGroupEvent() {
        // Example: the user plus one other gives two entries and opens a private chat with the
        // other; the user alone is refused; three or more up to Globals.GROUPMAX open the
        // group-name dialog.
        if (getAllCheckedUserInfo().size() != 0) {
            List<SortModelHaveCheck> list = getAllCheckedUserInfo();
            if (list.size() == 1 && list.get(0).getSortModel().getUserInfo().getUuid().equals(uuid)) {
                showToast(getResources().getString(R.string.group_member_not_only_me));
            } else {
                if (list.size() == 2) {  // 两个表示选中了自己，和另一个人聊
                    // 启动会话 传递用户uuid
                    for (int i = 0; i < list.size(); i++) {
                        if (!list.get(i).getSortModel().getUserInfo().getUuid().equals(uuid)) {
                            // The first checked person who is not the current user gets the chat,
                            // and the screen closes at once.
                            startConversation(list.get(i).getSortModel().getUserInfo().getUuid());
                            finish();
                            break;
                        }
                    }
                } else {
                    if (getAllCheckedUserInfo().size() <= Globals.GROUPMAX)
                        createGroup();
                    else
                        showToast("群组成员上限为" + Globals.GROUPMAX + "人");
                }
            }
        } else {

            showToast(getResources().getString(R.string.group_member_not_empty));

        }
    }

    private void defineClick(View v) {
        // A state-2 selection above Globals.GROUPMAX, like any unknown state, falls to the final
        // else and only shows the limit toast.
        if (state == 1) {
            createGroupEvent();
        } else if (state == 2 && getAllCheckedUserInfo().size() <= Globals.GROUPMAX){
            addMemberToGroup();
        }else if (state == 3){
            // A single empty element after splitting is treated as no selection.
            final String[] oldAndNewUuids = StringUtilSub.splitString(getAllCheckedUserInfo()).split(",");
            if (oldAndNewUuids.length <= 1 && "".equals(oldAndNewUuids[0])){
                showToast("请选择要删除成员");
            }else {
                DialogHelper.deleteGroupMemberDialog(FriendListActivity.this, "你确认要删除已选择的" + getAllCheckedUserInfo().size() + "位群成员？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                        // DeleteGruopSubscriber closes this progress dialog and gets the ids so it
                        // can strip them from uuids on success.
                        showRoundProcessDialog(FriendListActivity.this, R.layout.loading_process_dialog_anim);
                        quitGroup(false, oldAndNewUuids,new DeleteGruopSubscriber(oldAndNewUuids));
                    }
                });
            }
        }else if(state == 4){
            List<SortModelHaveCheck> list = getAllCheckedUserInfo();
            // Phone numbers are joined with a semicolon after each one; example: two contacts give
            // "a;b;".
            StringBuffer sb = new StringBuffer();
            if(list != null ) {
                for (SortModelHaveCheck model : list) {
                    sb.append(model.getSortModel().getUserInfo().getTel());
                    sb.append(";");
                }
                // The recipients go in the "address" extra of an ACTION_VIEW intent typed for the
                // SMS app, and this screen then finishes.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra("address", sb.toString());
                intent.setType("vnd.android-dir/mms-sms");
                startActivity(intent);
                finish();
            }
        }else {
            showToast("群组成员上限为" + Globals.GROUPMAX + "人");
        }
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        // The filter is upper-cased before names and phone numbers are matched.
        filterStr = filterStr.toUpperCase();
        List<SortModelHaveCheck> filterDateList = new ArrayList<SortModelHaveCheck>();
        // status is reset to true only for empty text, so itemClick reads sortedList while any
        // search text is present.
        status = false;
        if (TextUtils.isEmpty(filterStr)) {
            // Empty text reuses sourceDateList itself, so the sort below reorders the full list in
            // place.
            filterDateList = sourceDateList;
            status = true;
        } else {
            filterDateList.clear();
            for (SortModelHaveCheck model : sourceDateList) {
                UserInfo user = model.getSortModel().getUserInfo();
                // A row matches on its name through compare or when its phone number contains the
                // text; example: "om" matches a user named Tom because "TOM" contains "OM".
                if (compare(user.getName(), filterStr) || (user.getTel() != null && user.getTel().contains(filterStr))) {
                    filterDateList.add(model);
                }
            }
        }
        Collections.sort(filterDateList, seekFriendPinYinComparator);
        sortedList = filterDateList;

        // Only the no-match case changes the empty view's text.
        if(sortedList.size() == 0){
            emptyContent.setText("没有匹配结果");
        }

        adapter.updateListView(sortedList);

    }

    private boolean compare(String str1, String str2) {
        // str1 matches if it contains str2 anywhere or if its pinyin from characterParser starts
        // with str2, which lets Latin letters find Chinese names.
        str1 = str1.toUpperCase();
        str2 = str2.toUpperCase();
        if (str1.indexOf(str2.toString()) != -1 || characterParser.getSelling(str1).startsWith(str2.toString())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 为ListView填充数据
     */
    private List<SortModelHaveCheck> filledData(List<UserInfo> listA) {
        // Each UserInfo is wrapped, not copied: the object taken from listA is the one put into
        // the SortModel, so resetting its selected flag changes the caller's objects too.
        List<SortModelHaveCheck> filterDateList = new ArrayList<SortModelHaveCheck>();
        int length = listA.size();
        for (int i = 0; i < length; i++) {
            SortModelHaveCheck sortModelHaveCheck = new SortModelHaveCheck();
            SortModel sortModel = new SortModel();
            UserInfo userInfo = new UserInfo();
            userInfo = listA.get(i);
            userInfo.setSelecteState(false);
            sortModel.setUserInfo(userInfo);
            sortModelHaveCheck.setSortModel(sortModel);
            sortModelHaveCheck.setStatus(false);
            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(listA.get(i).getName());
            // The sort letter is the pinyin's first character upper-cased; example: pinyin
            // starting with z gives Z, while one starting with a digit, or empty pinyin, gives #.
            String sortString = TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModelHaveCheck.getSortModel().setSortLetters(sortString.toUpperCase());
            } else {
                sortModelHaveCheck.getSortModel().setSortLetters("#");
            }
            filterDateList.add(sortModelHaveCheck);
        }
        return filterDateList;
    }

    /*
    * 得到被选中的用户集合
    * */
    public List<SortModelHaveCheck> getAllCheckedUserInfo() {
        // Returns a new list filled from hadCheckedList, so callers can change it without touching
        // the set; its order follows the HashSet, not the display.
        List<SortModelHaveCheck> list = new ArrayList<SortModelHaveCheck>();
        list.addAll(hadCheckedList);
        return list;
    }


    /**
     * 事件
     */
    @Override
    public void onClick(View view) {
        // Only the title-bar action button is handled.
        switch (view.getId()) {
            case R.id.extras_title:
                defineClick(view);
                break;
        }
    }


    /*处理后台返回的json串*/
    public GroupCreateInfo SqlToObj(JSONObject josn, GroupCreateInfo group) {
        try {
            // The group fields sit in a JSON string under "data". If any key is missing, parsing
            // stops there and null is returned.
            JSONObject str = new JSONObject(josn.getString("data"));
            // The group passed in is filled in place and returned; example: data lacking "avatar"
            // yields null even though the earlier fields were already set on that object.
            group.setId(str.getString("id"));
            group.setName(str.getString("name"));
            group.setIntroduce(str.getString("introduce"));
            group.setNumber(str.getInt("number"));
            group.setMax_number(str.getInt("max_number"));
            group.setCreate_user_id(str.getString("create_user_id"));
            group.setCreate_dateTime(str.getString("create_dateTime"));
            group.setPortraitUri(str.getString("avatar"));
            group.setGourpMembers(str.getString("groupMembers"));

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return group;
    }

    /*数据本地化。插入数据库*/
    public void insertNewGroupInfoToSQL(GroupCreateInfo group) {
        DatabaseUtil util = new DatabaseUtil();
        // A failed insert only shows a toast; the caller carries on and finishes anyway.
        boolean res = util.insertGroup(group);
        if (!res) {
            showToast("本地创建群组失败！！！");
        }
    }

    //切换页面
    public void skip() {
        // Opens the group list and closes this screen.
        Intent intent = new Intent();
        intent.setClass(this, GroupListActivity.class);
        startActivity(intent);
        finish();
    }

    /*进度条*/
    public void showRoundProcessDialog(Context mContext, int layout) {
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true marks HOME and SEARCH as handled; every other key, BACK included,
                // gets the default handling.
                if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {// 监听按键
                    return true;
                }
                return false;
            }
        };

        // Each call replaces mDialog, so closeProcessDialog dismisses only the most recently shown
        // dialog.
        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setOnKeyListener(keyListener);
        mDialog.show();
        // 注意此处要放在show之后 否则会报异常
        View view = LayoutInflater.from(mContext).inflate(layout, null);
        mDialog.getWindow().setContentView(view);
    }

    public void closeProcessDialog() {
        mDialog.dismiss();
    }

    // 讲自己之前被选中 的状态，改为true
    public void setMeWithTrue(List<SortModelHaveCheck> list, String uuid) {
        // Checks every row whose uuid equals the given one, flags its user as selected and adds it
        // to hadCheckedList; the selected flag is what stops itemClick from unchecking it, and
        // rows with an empty uuid never match.
        for (SortModelHaveCheck obj : list) {
            String sort_uuid = obj.getSortModel().getUserInfo().getUuid();
            if (!StringUtil.isEmpty(sort_uuid) && sort_uuid.equals(uuid)) {
                obj.setStatus(true);
                obj.getSortModel().getUserInfo().setSelecteState(true);
                hadCheckedList.add(obj);
            }
        }
    }

    /**
     * Handles the create-group reply: closes the progress dialog, parses the group, then registers
     * it in DemoContext, opens the group chat, stores it locally and closes this screen.
     */
    public class NewGroupInfoSubscriber extends BaseSubscriberAdapter<JSONObject> {
        @Override
        public void onNext(JSONObject jsonObject) {
            closeProcessDialog();

            GroupCreateInfo temp = new GroupCreateInfo();
            temp = SqlToObj(jsonObject, temp);
            // An unparsable reply stops here after the dialog is closed, leaving this screen open.
            if (temp == null) {
                return;
            }
            if (DemoContext.getInstance(FriendListActivity.this) != null) {
                // 群组内存化
                DemoContext.getInstance(FriendListActivity.this).addGroupCreateInfo(temp);
                //群组数据加入DemoContext信息群组map中
                Map<String, Group> groupMap = new HashMap<>();
                // The group is registered under its server id and name with no portrait.
                groupMap.put(temp.getId(), new Group(temp.getId(), temp.getName(), null));
                DemoContext.getInstance(FriendListActivity.this).addInfoGroupMap(groupMap);

                if (temp != null) {
                    RongIM.getInstance().startGroupChat(FriendListActivity.this, temp.getId(), temp.getName());
                }
            }
            // The local insert runs even when DemoContext gave no instance and no chat was opened.
            insertNewGroupInfoToSQL(temp);
            finish();

        }

        @Override
        public void onError(String error) {
            closeProcessDialog();
        }
    }

    // 群成员删除回调接口
    private class DeleteGruopSubscriber extends BaseSubscriberAdapter<JSONObject> {
        /**
         * Ids just sent for removal, kept so the success path can strip them from uuids.
         */
        String[] deleteIds;

        public DeleteGruopSubscriber(String[] deleteIds) {
            this.deleteIds = deleteIds;
        }

        @Override
        public void onNext(JSONObject jsonObject) {
            closeProcessDialog();

            try {
                // Status 1 is success and 0 carries a server message to show; any other value
                // shows nothing, and a missing key is only logged.
                if (jsonObject.getInt("status") == 1) {
                    WinToast.toast(FriendListActivity.this, " 删除成功 ");

                    // The event posts, the DemoContext update and finish happen only when uuids is
                    // non-empty; otherwise the screen stays open after the toast.
                    if (!TextUtils.isEmpty(uuids)) {
                        for (int i = 0; i < deleteIds.length && deleteIds.length > 0; i++) {
                            // Each deleted id is taken out of the member string in turn, so uuids
                            // ends up holding the remaining members.
                            uuids = StringUtilSub.removeOldMemberUuid(uuids, deleteIds[i]);
                        }
                        // 通知群组聊天
                        EventBus.getDefault().post(new YspEvent.DeleteGroupMember(uuids,gid));

                        // 通知个人资料界面 刷新数据
                        DemoContext.getInstance(FriendListActivity.this).updateGroupInfoById(gid, uuids);
                        EventBus.getDefault().post(1);
                        finish();
                    }

                } else if (jsonObject.getInt("status") == 0) {
                    WinToast.toast(FriendListActivity.this, jsonObject.getString("message"));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建群组
     */
    private void createGroup() {
        final CreateGroupDialog createGroupDialog = new CreateGroupDialog(this, R.style.cike_alert_dialog);
        createGroupDialog.setRefrimOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name dialog stays open on an empty name or no network so the user can retry;
                // only a request that is sent cancels it before the progress dialog appears.
                String groupNameString = createGroupDialog.getNameEditTextValues();
                if (TextUtils.isEmpty(groupNameString)) {
                    showToast(getResources().getString(R.string.group_name_empty));
                } else if (!NetUtils.isNetworkAvailable(FriendListActivity.this)){
                    // 网络判断
                    ToastUtils.showToast(R.string.net_no_connect);
                }else {

                    Map<String, String> parm = new HashMap<String, String>();
                    String groupName = createGroupDialog.getNameEditTextValues();
                    parm.put("id", uuid);
                    parm.put("name", groupName);
                    parm.put("cids", StringUtilSub.splitString(getAllCheckedUserInfo()));
                    createGroupDialog.cancel();
                    // 进度条
                    showRoundProcessDialog(FriendListActivity.this, R.layout.loading_process_dialog_anim);

                    // 添加群组 IM回调 NewGroupInfoSubscriber
                    HttpMethods.getInstance().addIMGroupMembers(uuid,groupName,StringUtilSub.splitString(getAllCheckedUserInfo()),new NewGroupInfoSubscriber());
                }
            }
        });
        createGroupDialog.setQuitOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createGroupDialog.cancel();
            }
        });

        createGroupDialog.show();
    }

    /**
     * 添加群组成员
     */
    private void addMemberToGroup() {
        String gid = getIntent().getStringExtra("gid");
        // Example: with A and B checked and judgeExist finding A in uuids, newAmount becomes 2 and
        // NewMembers becomes "B", ids joined by commas with none leading.
        String[] oldAndNewUuids = StringUtilSub.splitString(getAllCheckedUserInfo()).split(",");
        List<String> oldAndNewUids = Arrays.asList(oldAndNewUuids);
        newAmount = oldAndNewUids.size();
        StringBuffer sBuffer = new StringBuffer();
        for (String newUuid : oldAndNewUids) {
            if (!StringUtilSub.judgeExist(newUuid, uuids)&&!TextUtils.isEmpty(newUuid)) {
                if(sBuffer.length()==0){
                    sBuffer.append(newUuid);
                }else {
                    sBuffer.append(","+newUuid);
                }

            }
        }



        NewMembers = sBuffer.toString();
        // When every checked id is already in uuids, or none is checked, no request is sent.
        if (TextUtils.isEmpty(NewMembers)) {
            showToast("请添加新成员");
        } else {
            showRoundProcessDialog(FriendListActivity.this, R.layout.loading_process_dialog_anim);

            HttpMethods.getInstance().setupIMGroup(NewMembers,gid,new AddGroupMemberSubscriber());
        }
    }

    /**
     * 添加群组成员回调
     */
    public class AddGroupMemberSubscriber extends BaseSubscriberAdapter<JSONObject>{
        @Override
        public void onNext(JSONObject jsonObject) {
            closeProcessDialog();
            try {
                // On success it sets result -1, Android's RESULT_OK, with the count and new ids as
                // string extras, then finishes and shows the toast.
                if (jsonObject.getInt("status") == 1) {
                    Intent intent = new Intent();
                    intent.putExtra(NEWAMOUNT, newAmount + "");
                    intent.putExtra(NEWUUIDS, NewMembers);
                    setResult(-1, intent);
                    finish();
                    showToast("添加成功");
                } else {
                    showToast("成员添加失败,请重新添加");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String error) {
            closeProcessDialog();
        }
    }

    /**
     * 开启会话
     */
    private void startConversation(String uuid) {
        // Opens a private chat with the given user under a fixed title.
        RongIM.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE, uuid, "聊天标题");
    }

    /**
     * Toast 提示
     */
    private void showToast(String toastContext) {
        Toast.makeText(this, toastContext, Toast.LENGTH_SHORT).show();
    }

    public void quitGroup(boolean single,String[] quitUuid,BaseSubscriberAdapter<JSONObject> baseSubscriberAdapter){
        // The request is sent only when DemoContext returns an instance; the company id comes from
        // the same preferences as the user id and is empty if unset.
        if(DemoContext.getInstance(this) != null) {
            String companyId = mySharedPreferences.getString("companyId", "");
            // 清除群组
            HttpMethods.getInstance().newExitIMGroup(single,companyId,quitUuid,gid,baseSubscriberAdapter);
        }
    }

    private List<UserInfo> removeUserIsAdmin(List<UserInfo> list) {
        // Removes in place through the iterator and returns the same list; Boolean.parseBoolean
        // treats only "true", in any letter case, as admin, so null or other text keeps the user.
        Iterator<UserInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (Boolean.parseBoolean(iterator.next().getIsAdmin())) {
                iterator.remove();
            }
        }
        return list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Shows a searchable contact list sorted by pinyin and acts on the picked contact according to the
 * intent action. onCreate reads the action once, loads the group members for the group actions,
 * builds the adapter and runs an empty search so the list is filled at once. Every text change
 * calls search. It either queries the database by name or filters the in-memory group members,
 * then turns the users into SortModel rows, sorts them and replaces the adapter data. A row click
 * goes to onContactPicked, which branches on the same action; the share branch reports back
 * through onClick as ShareUtil's listener.
 */
package com.dravevo.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevo.adapter.Search_sortAdapter;
import com.dravevo.base.BaseActivity;
import com.dravevo.common.PinyinComparator;
import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.enterplorer.R;
import com.dravevo.model.ShareInfoModel;
import com.dravevo.model.ShareItemEnum;
import com.dravevo.model.ShareModel;
import com.dravevo.model.SortModel;
import com.dravevo.model.UserInfo;
import com.dravevo.utils.CharacterParser;
import com.dravevo.utils.ShareUtil;

import io.rong.app.activity.GroupMainPageActivity;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Searches contacts by name or phone. The intent action sets what a picked contact is for:
 * none opens the contact's details, "share" sends the shared message to the contact (result 2
 * closes ShareActivity too), GroupMainPageActivity.ALL_GROUP lists a group's members and "@"
 * mentions a group member in the open conversation.
 */
public class SeekContactsActivity extends BaseActivity implements ShareUtil.OnSendMessageSuccessListener {

    /**
     * Actions handled besides GroupMainPageActivity.ALL_GROUP; any other action, or none, opens
     * contact details.
     */
    private static final String ACTION_SHARE = "share";
    private static final String ACTION_MENTION = "@";

    private EditText searchEdit;
    private ListView mListView;
    private TextView emptyText;
    private Search_sortAdapter adapter;
    /**
     * Replaced with a new list on every search; the adapter receives it through updateListView.
     */
    private List<SortModel> sortList = new ArrayList<>();
    private DatabaseUtil dbUtil;
    private String action;
    /**
     * Members of the group for the ALL_GROUP and "@" actions; null when all contacts are searched.
     */
    private List<UserInfo> groupMembers;
    private ShareInfoModel shareInfoModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seek_contacts);
        dbUtil = new DatabaseUtil();
        // May be null; every comparison calls equals on the constant, so a null action simply
        // matches no branch.
        action = getIntent().getAction();

        EnterplorerTitleBar mTitleBar = (EnterplorerTitleBar) findViewById(R.id.title_bar);
        searchEdit = (EditText) findViewById(R.id.et_seek_search);
        mListView = (ListView) findViewById(R.id.lv_seek_contacts);
        emptyText = (TextView) findViewById(R.id.tv_seek_empty);
        mListView.setEmptyView(emptyText);

        if (GroupMainPageActivity.ALL_GROUP.equals(action) || ACTION_MENTION.equals(action)) {
            // A missing or empty extra still gives an empty, non-null list, so search keeps
            // filtering members and never falls back to all contacts.
            groupMembers = queryGroupMembers(getIntent().getStringExtra("groupMembers"));
            // The count shown comes from "groupAcount" and falls back to the members found
            // locally, which can be fewer than the group really has.
            mTitleBar.setTitle(ACTION_MENTION.equals(action) ? "选择提醒的人"
                    : "全部群成员(" + getIntent().getIntExtra("groupAcount", groupMembers.size()) + ")");
        } else {
            if (ACTION_SHARE.equals(action)) {
                // The share action needs the "shareInfoModel" bundle; the forwarded Message
                // travels in it separately as a Parcelable and is attached to the model here.
                Bundle bundle = getIntent().getBundleExtra("shareInfoModel");
                shareInfoModel = (ShareInfoModel) bundle.getSerializable("shareInfoModel");
                shareInfoModel.setForwardMessage((Message) bundle.getParcelable("forward_message"));
                mTitleBar.setTitle("选择联系人");
            } else {
                mTitleBar.setTitle("搜索");
            }
        }

        adapter = new Search_sortAdapter(this, sortList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onContactPicked(((SortModel) adapter.getItem(position)).getUserInfo());
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Searches on every keystroke with the whole current text.
                search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // An empty key lists every contact, or every group member, on first display.
        search("");
    }

    /**
     * The group's members are a JSON array of uuids; members missing from the local contacts are
     * left out.
     */
    private List<UserInfo> queryGroupMembers(String membersJson) {
        List<UserInfo> members = new ArrayList<>();
        if (!TextUtils.isEmpty(membersJson)) {
            try {
                JSONArray jsonArray = new JSONArray(membersJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optString gives an empty string for an entry that is not a string.
                    UserInfo userInfo = dbUtil.queryUserInfoByid(jsonArray.optString(i));
                    if (userInfo != null) {
                        members.add(userInfo);
                    }
                }
            } catch (JSONException e) {
                // A malformed array keeps the members read before the error, so the list may be
                // partial.
                e.printStackTrace();
            }
        }
        return members;
    }

    private void search(String key) {
        List<UserInfo> result;
        if (groupMembers == null) {
            // All contacts: the matching is done by DatabaseUtil.queryByName.
            result = dbUtil.queryByName(key);
        } else {
            result = new ArrayList<>();
            // Key and name are both upper-cased, so a member matches regardless of case when the
            // name contains the key; for example the key "ann" matches "Joanne". A member also
            // matches when the pinyin of the name starts with the key.
            String filter = key.toUpperCase();
            for (UserInfo member : groupMembers) {
                String name = member.getName() == null ? "" : member.getName().toUpperCase();
                if (name.contains(filter) || CharacterParser.getInstance().getSelling(name).startsWith(filter)) {
                    result.add(member);
                }
            }
        }
        sortList = filledData(result);
        // The order comes from PinyinComparator over the sort letters set in filledData.
        Collections.sort(sortList, new PinyinComparator());
        adapter.updateListView(sortList);
        // The ListView shows the empty view by itself; only its text changes here, depending on
        // whether a key was typed.
        if (sortList.size() == 0) {
            emptyText.setText(TextUtils.isEmpty(key) ? "暂无联系人" : "未找到与\"" + key + "\"相关的结果");
        }
    }

    private List<SortModel> filledData(List<UserInfo> list) {
        List<SortModel> mSortList = new ArrayList<>();
        for (UserInfo userInfo : list) {
            SortModel sortModel = new SortModel();
            sortModel.setUserInfo(userInfo);
            String pinyin = CharacterParser.getInstance().getSelling(userInfo.getName());
            // Only the first pinyin letter is used, and an empty pinyin gives "#". For example, a
            // pinyin starting with "z" yields "Z", while one starting with a digit becomes "#"
            // after the check below.
            String sortString = TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            sortModel.setSortLetters(sortString.matches("[A-Z]") ? sortString : "#");
            mSortList.add(sortModel);
        }
        return mSortList;
    }

    private void onContactPicked(UserInfo userInfo) {
        if (ACTION_SHARE.equals(action)) {
            ShareModel shareModel = new ShareModel();
            shareModel.setItemType(ShareItemEnum.CONTACT);
            shareModel.setTargetId(userInfo.getUuid());
            shareModel.setName(userInfo.getName());
            shareModel.setAvator(userInfo.getAvatar());
            // A single contact is shared, so the member count is 0 and the target is the contact's
            // uuid in a private conversation.
            shareModel.setNember(0);
            shareInfoModel.setShareModel(shareModel);
            shareInfoModel.setType(Conversation.ConversationType.PRIVATE);
            shareInfoModel.settagetId(userInfo.getUuid());
            // ShareUtil shows the send dialog and calls onClick on this activity once the message
            // has been sent.
            ShareUtil shareUtil = new ShareUtil(this);
            shareUtil.setData(shareInfoModel);
            shareUtil.setOnDefineClickLisenter(this);
            shareUtil.showDialog();
        } else if (ACTION_MENTION.equals(action)) {
            String avatar = userInfo.getAvatar();
            // An empty avatar string becomes a null Uri. The member is handed to
            // RongMentionManager, and then this screen closes.
            RongMentionManager.getInstance().mentionMember(new io.rong.imlib.model.UserInfo(userInfo.getUuid(),
                    userInfo.getName(), TextUtils.isEmpty(avatar) ? null : Uri.parse(avatar)));
            finish();
        } else {
            Intent intent = new Intent(this, DetailContactsActivity.class);
            // The whole UserInfo is passed as an extra.
            intent.putExtra("userInfo", userInfo);
            startActivity(intent);
        }
    }

    /**
     * The shared message was sent.
     */
    @Override
    public void onClick() {
        // The result is set before finish so the caller receives it.
        setResult(ShareActivity.RESPONSE_CODE);
        finish();
        Toast.makeText(this, "已发送", Toast.LENGTH_SHORT).show();
    }
}

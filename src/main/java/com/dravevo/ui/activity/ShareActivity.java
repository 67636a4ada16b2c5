/*
 * Shows a searchable list from which the user picks where to forward a chat file message or a
 * shared page. onCreate reads the payload from the intent. initData then fills shareModels with
 * fixed rows plus the recent group and private conversations that have a local database record,
 * and hands them to the adapter once the RongIM conversation callback returns. Tapping a
 * conversation fills the shared ShareInfoModel and opens a ShareUtil dialog whose success callback
 * closes the activity, while the contact and group rows start a picker for a result. Each edit of
 * the search box runs a SearchTask that filters shareModels off the main thread and replaces the
 * adapter contents.
 */
package com.dravevo.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevo.base.BaseActivity;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.enterplorer.R;
import com.dravevo.model.ShareInfoModel;
import com.dravevo.model.ShareItemEnum;
import com.dravevo.model.ShareModel;
import com.dravevo.ui.adapter.YspConversationListAdapter;
import com.dravevo.utils.CharacterParser;
import com.dravevo.utils.ShareUtil;

import io.rong.app.model.GroupCreateInfo;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Share picker that forwards the Message passed as the "forward_message" extra (or the page passed
 * as the "shareInfo" Bundle) to a recent conversation, or opens the contact or group picker for it. The list always begins with three
 * fixed entries, followed by recent group and private conversations.
 */
public class ShareActivity extends BaseActivity implements ShareUtil.OnSendMessageSuccessListener {

    private EnterplorerTitleBar titleBar;
    private EditText searchView;
    private ListView mListView;
    private TextView emptyText;

    /**
     * Chat message to forward, read from the intent; it stays null when only a page is being
     * shared.
     */
    private Message forwardMessage;
    /**
     * Created in initData; item clicks read rows from it, so a click position matches the
     * adapter's current, possibly filtered, rows rather than shareModels.
     */
    private YspConversationListAdapter yspAdapter;

    /**
     * Request code used for both picker activities; onActivityResult only acts on this code.
     */
    private static final int REQUEST_CODE = 0x01;
    /**
     * Its value is the result code onActivityResult checks for, written there as the literal 2.
     */
    public static final int RESPONSE_CODE = 0x02;

    /**
     * Master list of rows, with the fixed entries first and conversations appended by the
     * callback; SearchTask filters from it.
     */
    private List<ShareModel> shareModels = new ArrayList<>();
    /**
     * Starts as a new instance so the getUrl() check in initView has an object to call even
     * without a shareInfo extra; it is replaced by the Bundle's copy when one is present.
     */
    private ShareInfoModel shareInfoModel = new ShareInfoModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_main);
        // initView must run first, because initData and initSearchEvent use the mListView and
        // searchView it looks up.
        initView();
        initData();
    }

    private void initView() {
        Intent intent = getIntent();
        if (null != intent) {
            forwardMessage = intent.getParcelableExtra("forward_message");
            // A page shared from the browser menu comes as the "shareInfo" Bundle instead.
            Bundle shareInfo = intent.getBundleExtra("shareInfo");
            if (shareInfo != null) {
                shareInfoModel = (ShareInfoModel) shareInfo.getSerializable("shareInfo");
            }
        }
        // finish() does not return, so the rest of initView still runs.
        if (forwardMessage == null && shareInfoModel.getUrl() == null) {
            finish();
        }

        titleBar = (EnterplorerTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("转发");

        emptyText = (TextView) findViewById(R.id.conversation_empty);
        searchView = (EditText) findViewById(R.id.share_search);
        mListView = (ListView) findViewById(R.id.conversation_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read from the adapter, so after a search the position maps to the filtered row
                // that was tapped.
                ShareModel data = yspAdapter.getItem(position);

                ShareUtil shareUtil = new ShareUtil(ShareActivity.this);
                if (forwardMessage != null) {
                    // The forwarded message's content is cast to FileMessage, and its file name
                    // becomes the title carried in the payload.
                    shareInfoModel.setHtmlTitle(((FileMessage) forwardMessage.getContent()).getName());
                }

                // Conversation rows send through a ShareUtil dialog, and the CONTACT and GROUP
                // rows open a picker; the SMALLTITLE header matches no branch, so tapping it does
                // nothing.
                if (data.getItemType() == ShareItemEnum.CONVERSATION) {
                    shareInfoModel.setForwardMessage(forwardMessage);
                    Conversation conversation = (Conversation) data.getItemContent();
                    if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
                        shareInfoModel.setShareModel(data);
                        shareInfoModel.setType(Conversation.ConversationType.GROUP);
                        shareUtil.setData(shareInfoModel);
                    } else if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
                        DatabaseUtil dbUtil = new DatabaseUtil();
                        dbUtil.queryByUuid(conversation.getTargetId());
                        shareInfoModel.setShareModel(data);
                        shareInfoModel.setType(Conversation.ConversationType.PRIVATE);
                        shareUtil.setData(shareInfoModel);
                    }
                    // Runs for both conversation types; the row's target id is the group id or
                    // user id copied into it by initData.
                    shareInfoModel.settagetId(data.getTargetId());
                    // Registers this activity so that onClick below runs after the dialog reports
                    // a successful send.
                    shareUtil.setOnDefineClickLisenter(ShareActivity.this);
                    shareUtil.showDialog();
                } else if (data.getItemType() == ShareItemEnum.CONTACT) {
                    // The payload and the message travel in one Bundle under the extra key
                    // "shareInfoModel"; onActivityResult closes this screen too when the picker
                    // returns result code 2.
                    Intent intent = new Intent(ShareActivity.this, SeekContactsActivity.class);
                    intent.setAction("share");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("shareInfoModel", shareInfoModel);
                    bundle.putParcelable("forward_message", forwardMessage);
                    intent.putExtra("shareInfoModel", bundle);
                    startActivityForResult(intent, REQUEST_CODE);
                } else if (data.getItemType() == ShareItemEnum.GROUP) {
                    Intent intent = new Intent(ShareActivity.this, GroupListActivity.class);
                    intent.setAction("share");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("shareInfoModel", shareInfoModel);
                    bundle.putParcelable("forward_message", forwardMessage);
                    intent.putExtra("shareInfoModel", bundle);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        });
        // ListView shows this view while it has no adapter or the adapter is empty, which covers
        // the time before the conversation callback arrives.
        mListView.setEmptyView(emptyText);
    }

    /**
     * The fixed rows are added synchronously so they sit above the conversations, which are
     * appended only when the callback arrives.
     */
    private void initData() {
        shareModels.add(new ShareModel(ShareItemEnum.CONTACT, "通讯录"));
        shareModels.add(new ShareModel(ShareItemEnum.GROUP, "群组"));
        shareModels.add(new ShareModel(ShareItemEnum.SMALLTITLE, "最近聊天"));
        yspAdapter = new YspConversationListAdapter(this);
        // The call is asynchronous, and the adapter is attached only inside the callback, on error
        // as well as success, so the fixed rows appear even if the fetch fails.
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversationList) {
                if (conversationList != null) {
                    for (Conversation data : conversationList) {
                        ShareModel shareModel = new ShareModel();
                        shareModel.setItemType(ShareItemEnum.CONVERSATION);
                        GroupCreateInfo info = null;
                        UserInfo userInfo = null;
                        // A conversation is listed only when the local database returns a matching
                        // group or user; other conversation types and unknown targets are dropped.
                        if (data.getConversationType() == Conversation.ConversationType.GROUP) {
                            DatabaseUtil dbUtil = new DatabaseUtil();
                            info = dbUtil.findGroupById(data.getTargetId());
                            if (info != null) {
                                shareModel.setName(info.getName());
                                shareModel.setAvator(info.getPortraitUri());
                                shareModel.setTargetId(info.getId());
                                shareModel.setNember(info.getNumber());
                                shareModel.setItemContent(data);
                                shareModels.add(shareModel);
                            }
                        } else if (data.getConversationType() == Conversation.ConversationType.PRIVATE) {
                            DatabaseUtil dbUtil = new DatabaseUtil();
                            userInfo = dbUtil.queryByUuid(data.getTargetId());
                            if (userInfo != null) {
                                shareModel.setName(userInfo.getName());
                                // String.valueOf turns a null portrait Uri into the text "null"
                                // rather than null.
                                shareModel.setAvator(String.valueOf(userInfo.getPortraitUri()));
                                shareModel.setTargetId(userInfo.getUserId());
                                // Private rows store a member count of 0.
                                shareModel.setNember(0);
                                shareModel.setItemContent(data);
                                shareModels.add(shareModel);
                            }
                        }
                    }
                }

                // The adapter receives the whole list, including the header rows.
                yspAdapter.addCollection(shareModels);
                mListView.setAdapter(yspAdapter);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                yspAdapter.addCollection(shareModels);
                mListView.setAdapter(yspAdapter);
            }
        });
        // The listener is attached without waiting for the callback, so a search typed earlier
        // filters a list that has no conversation rows yet.
        initSearchEvent();
    }


    private void initSearchEvent() {
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A new task starts on every text change, and each one replaces the adapter
                // contents when it finishes.
                SearchTask searchTask = new SearchTask();
                searchTask.execute(s.toString());
            }

            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Called by ShareUtil after a successful send; it closes the screen and confirms with a toast.
     */
    @Override
    public void onClick() {
        finish();
        showToast("已发送");
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 当点击确认按钮 退出 SeekContactsActivity
        if (resultCode == 2) {
            switch(requestCode){
                case REQUEST_CODE:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 搜索文字高亮
     */
    private SpannableString spannableStr(String str) {
        // The prefix 未找到与 plus the opening quote is five characters, so the span from 5 to 5 +
        // str.length() covers exactly the keyword; for "ab" it colours indices 5 and 6.
        SpannableString s = new SpannableString("未找到与\"" + str + "\"相关的结果");
        s.setSpan(new ForegroundColorSpan(EnterConfig.getInstance().getGlobalColor()),
                5, //起始位置
                str.length() + 5,  //结束位置
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /**
     * 名称包含关键字，或名称拼音以关键字开头（不区分大小写）
     */
    private boolean compare(String nameString, String filter) {
        // Both sides are upper-cased first. For the name "Alice" and the filter "lic", indexOf
        // finds "LIC" at 1, so the name matches; otherwise the getSelling result for the name must
        // start with the filter.
        String nameUper = nameString.toUpperCase();
        String filterUper = filter.toUpperCase();
        return nameUper.indexOf(filterUper.toString()) != -1
                || CharacterParser.getInstance().getSelling(nameUper).startsWith(
                filterUper.toString());
    }

    /**
     * 检查 list 中是否有重复值
     */
    private boolean verdictSame(List<ShareModel> list, ShareModel data) {
        // Linear scan on targetId, so when several rows share a target id only the first one kept
        // survives filtering.
        int len = list.size();
        for (int i = 0; i < len; i++) {
            if (list.get(i).getTargetId().equals(data.getTargetId())) {
                return true;
            }
        }
        return false;
    }

    private class SearchTask extends AsyncTask<String , Void, List<ShareModel>> {
        String searchKey;

        @Override
        protected List<ShareModel> doInBackground(String... params) {
            // Runs on a background thread and only reads shareModels.
            searchKey = params[0];
            List<ShareModel> filterDateList = new ArrayList<ShareModel>();
            if(TextUtils.isEmpty(searchKey)){
                // An empty key returns shareModels itself, so clearing the search restores every
                // row, including the fixed ones.
                filterDateList = shareModels;
            }else {
                filterDateList.clear();
                for (ShareModel conversation : shareModels) {
                    // Only conversation rows are searched, so filtered results never contain the
                    // fixed rows.
                    if (conversation.getItemType() == ShareItemEnum.CONVERSATION) {
                        String name = conversation.getName();
                        if (!TextUtils.isEmpty(name)) {
                            if (compare(name, searchKey.toString())) {
                                if (!verdictSame(filterDateList, conversation)) {
                                    filterDateList.add(conversation);
                                }
                            }
                        }
                    }
                }
            }
            return filterDateList;
        }

        @Override
        protected void onPostExecute(List<ShareModel> filterDateList) {

            if(null != filterDateList){
                yspAdapter.removeAll();
                yspAdapter.addCollection(filterDateList);
                yspAdapter.notifyDataSetChanged();
                // With no matches, the empty view is made visible with a no-results message.
                if (filterDateList.size() <= 0) {
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText("无结果");
                }
            }
        }
    }
}

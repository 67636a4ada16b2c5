/*
 * Searches one group's stored chat history as the user types and lists the matching text messages;
 * tapping a result opens that group's conversation at the chosen message. onCreate applies the
 * theme and layout, then initView wires the views and adapter, then initData reads the group from
 * the launching intent and attaches a text watcher. Each text change stores the key in keyStr,
 * hands it to the adapter and starts a SearchTask that queries DatabaseUtil off the main thread.
 * onPostExecute filters the rows, builds list models from groupInfo, shows or hides the no-results
 * line and refills the adapter.
 */
package io.rong.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravevo.adapter.MessageHistoryAdapter;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.enterplorer.R;
import com.dravevo.model.MessageHistoryModel;
import com.dravevo.utils.BaseUtil;
import com.dravevo.utils.ClearEditText;

import io.rong.app.model.GroupCreateInfo;
import io.rong.imkit.RongContext;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 群聊天记录搜索页面，进入时已获得了群id
 */

public class SearchGroupMessageActivity extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

    private TextView goBack;
    private ClearEditText searchEdit;
    /**
     * Created in initData and read from the background thread by SearchTask.doInBackground.
     */
    private DatabaseUtil databaseUtil=null;
    private ListView listView;
    private MessageHistoryAdapter mAdapter = null;
    /**
     * Reassigned for every message in onPostExecute; only the models that pass the filter are kept
     * in messageList.
     */
    private MessageHistoryModel messageHistoryModel = null;
    /**
     * Replaced by each finished search and then copied into the adapter.
     */
    private List<MessageHistoryModel> messageList = null;

    /**
     * Supplies the id used for the database query and the portrait, id and name placed on every
     * result row.
     */
    private GroupCreateInfo groupInfo;

    private RelativeLayout titlebar;
    /**
     * Holds the most recent search text; onPostExecute filters and builds the no-results message
     * from this field.
     */
    private String keyStr;

    private TextView search_no_results_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the inflated layout picks it up.
        setTheme(BaseUtil.getCurrentTheme());
        setContentView(R.layout.activity_search_group_message);
        // initView must run first, because the watcher added in initData and the search results
        // use the adapter and the no-results view it creates.
        initView();
        initData();
    }

    private void initView(){
        goBack = (TextView) findViewById(R.id.go_back);
        searchEdit = (ClearEditText) findViewById(R.id.search_edit);
        searchEdit.setCompoundDrawables(null,null, this.getResources().getDrawable(R.drawable.close),null);
        listView = (ListView) findViewById(R.id.message_history);

        goBack.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        mAdapter = new MessageHistoryAdapter(this);
        listView.setAdapter(mAdapter);
        titlebar = (RelativeLayout) findViewById(R.id.title_bar_container);
        // The title bar takes the shared global color from EnterConfig.
        titlebar.setBackgroundColor(EnterConfig.getInstance().getGlobalColor());
        search_no_results_tv = (TextView) findViewById(R.id.search_no_results);
    }

    private void initData(){
        if (getIntent()!=null){
            // Expects a bundle extra named "groupInfo" that holds a serializable GroupCreateInfo
            // under the same key.
            groupInfo = (GroupCreateInfo) getIntent().getBundleExtra("groupInfo").getSerializable("groupInfo");
        }
        databaseUtil = new DatabaseUtil();

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // keyStr is updated before the task starts, so the adapter and the task's
                // filtering both see the new key.
                keyStr = s.toString();
                if (mAdapter != null) {
                    mAdapter.setKey(keyStr);
                }
                // Each keystroke creates a new task, because an AsyncTask instance can be executed
                // only once.
                SearchTask searchTask=new SearchTask();
                searchTask.execute(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.go_back:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when the input method is active and a focused view
                // with a window token exists.
                if (imm.isActive() && getCurrentFocus() != null){
                    if (getCurrentFocus().getWindowToken() != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows come from mAdapter and were filled by the last completed search.
        MessageHistoryModel messageHistoryModel = (MessageHistoryModel) parent.getAdapter().getItem(position);
        if (!TextUtils.isEmpty(messageHistoryModel.getTargetId())) {
            startConversation(this, messageHistoryModel.getMessage().getConversationType(), messageHistoryModel.getTargetId(), messageHistoryModel.getMessage().getMessageId(), null);
        }
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, int locateMsgId, String title) {
        if (context == null || TextUtils.isEmpty(targetId) || type == null)
            throw new IllegalArgumentException();


        if (RongContext.getInstance() == null) {
            throw new ExceptionInInitializerError("RongCloud SDK not init");
        }
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().processName).buildUpon()
                .appendPath("conversation").appendPath(type.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title)
                .appendQueryParameter("messageId", String.valueOf(locateMsgId)).build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }


    /**
     * Runs the database query on a worker thread, then builds rows and updates the views on the
     * main thread.
     */
    private class SearchTask extends AsyncTask<String,Void,List<Message>>{

        @Override
        protected List<Message> doInBackground(String... params) {
            String searchKey =params[0];
            // Queries stored messages for this group's id and the key the task was started with.
            return databaseUtil.getImMsg(groupInfo.getId() , searchKey);
        }

        @Override
        protected void onPostExecute(List<Message> messages) {
            Iterator<Message> iterator=messages.iterator();
            messageList=new ArrayList<MessageHistoryModel>();
            while (iterator.hasNext()){
                messageHistoryModel=new MessageHistoryModel();
                Message message=iterator.next();
                if (message.getContent() instanceof TextMessage){
                    // This is a case-sensitive substring test against keyStr. An empty key matches
                    // every text message, because indexOf("") returns 0, and messages of other
                    // content types are always dropped.
                    if (((TextMessage) message.getContent()).getContent().indexOf(keyStr)>=0) {
                        messageHistoryModel.setMessage(message);
                        messageHistoryModel.setAvator(groupInfo.getPortraitUri());
                        messageHistoryModel.setTargetId(groupInfo.getId());
                        messageHistoryModel.setTitle(groupInfo.getName());
                        messageList.add(messageHistoryModel);
                    }
                }
            }

            // The no-results line puts the key, in red, between fixed text and is ellipsized in
            // the middle on one line.
            if (messageList.size() == 0) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                spannableStringBuilder.append("没有搜到包含");
                SpannableStringBuilder colorFilterStr = new SpannableStringBuilder(keyStr);
                colorFilterStr.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")),0,keyStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append(colorFilterStr);
                spannableStringBuilder.append("聊天信息");
                search_no_results_tv.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
                search_no_results_tv.setLines(1);
                search_no_results_tv.setText(spannableStringBuilder);
                if (search_no_results_tv.getVisibility() == View.GONE) {
                    search_no_results_tv.setVisibility(View.VISIBLE);
                }
            }
            // This hides the hint when there are results or the key is empty. For example,
            // clearing the box with no matches shows the hint at the branch above, and this check
            // then hides it again.
            if ((messageList.size() > 0||TextUtils.isEmpty(keyStr))&& search_no_results_tv.getVisibility() == View.VISIBLE) {
                search_no_results_tv.setVisibility(View.GONE);
            }

            // The adapter is cleared before the new list is added, so rows from earlier searches
            // never remain.
            mAdapter.clear();
            mAdapter.addDatas(messageList);
            mAdapter.notifyDataSetChanged();
        }
    }
}

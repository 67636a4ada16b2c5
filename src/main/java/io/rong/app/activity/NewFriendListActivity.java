/*
 * On creation it walks every conversation the IM client returns and collects the messages whose
 * content is a ContactNotificationMessage. It shows them in a ListView through an inner adapter
 * backed by the same list. Both the rows and the click handler look the sender up in the local
 * user table. A row shows the sender's name, or the raw sender id if the sender is unknown, with
 * the notice text below it. All loading happens once, on the main thread, before the list appears.
 */
package io.rong.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevo.base.BaseActivity;
import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.enterplorer.R;
import com.dravevo.model.UserInfo;
import com.dravevo.ui.activity.DetailContactsActivity;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ContactNotificationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact notices (ContactNotificationMessage) received in all conversations, newest first.
 * A notice from a known contact opens the contact's details.
 */
public class NewFriendListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Shared by the adapter and onItemClick, so a position in the list view is also an index here.
     */
    private List<Message> notices = new ArrayList<>();
    private DatabaseUtil dbUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend_list);
        EnterplorerTitleBar mTitleBar = (EnterplorerTitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle("新的朋友");
        dbUtil = new DatabaseUtil();

        List<Conversation> conversations = RongIMClient.getInstance().getConversationList();
        // A null conversation list or null history leaves the notices empty, and the empty view is
        // shown.
        if (conversations != null) {
            for (Conversation conversation : conversations) {
                List<Message> messages = RongIMClient.getInstance().getHistoryMessages(
                        conversation.getConversationType(), conversation.getTargetId());
                if (messages != null) {
                    for (Message message : messages) {
                        if (message.getContent() instanceof ContactNotificationMessage) {
                            // Inserting at index 0 reverses the visiting order, so a notice found
                            // later sits above those found before it.
                            notices.add(0, message);
                        }
                    }
                }
            }
        }

        ListView listView = (ListView) findViewById(R.id.lv_new_friend);
        // Shown in place of the list while the adapter reports zero rows.
        listView.setEmptyView(findViewById(R.id.tv_new_friend_empty));
        listView.setAdapter(new NoticeAdapter());
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A sender missing from the local table makes the tap do nothing.
        UserInfo userInfo = dbUtil.queryUserInfoByid(notices.get(position).getSenderUserId());
        if (userInfo != null) {
            Intent intent = new Intent(this, DetailContactsActivity.class);
            intent.putExtra("userInfo", userInfo);
            startActivity(intent);
        }
    }

    private class NoticeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return notices.size();
        }

        @Override
        public Object getItem(int position) {
            return notices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions also serve as ids; the list only changes in onCreate, so they stay stable.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; both texts are overwritten below, so no old text remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(NewFriendListActivity.this).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            Message message = notices.get(position);
            // Runs one table query per row each time a row is drawn, including while scrolling.
            UserInfo sender = dbUtil.queryUserInfoByid(message.getSenderUserId());
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(sender != null ? sender.getName() : message.getSenderUserId());
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(((ContactNotificationMessage) message.getContent()).getMessage());
            return convertView;
        }
    }
}

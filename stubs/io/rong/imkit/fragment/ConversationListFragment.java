// Stand-in for the RongCloud IM kit's conversation list (io.rong.imkit.fragment.ConversationListFragment):
// the connected user's conversations, latest first, each with its title (the user's or group's
// name from the app's providers), latest message, time and unread count; it follows the message
// store. A tap goes to the app's ConversationListBehaviorListener and, unless that handles it,
// opens the conversation (RongIM.startConversation). The views are built in code.
package io.rong.imkit.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.MessageItemProvider;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.utils.TimeUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment implements RongIMClient.OnMessageStoreChangedListener {

    private final List<Conversation> conversations = new ArrayList<Conversation>();
    private BaseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        FrameLayout root = new FrameLayout(context);
        ListView listView = new ListView(context);
        TextView emptyView = new TextView(context);
        emptyView.setText("暂无会话");
        emptyView.setGravity(Gravity.CENTER);
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(emptyView);
        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation conversation = conversations.get(position);
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                if (listener == null || !listener.onConversationClick(getActivity(), view, UIConversation.obtain(conversation))) {
                    RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(),
                            conversation.getTargetId(), titleOf(conversation));
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                // A long press that the app's listener leaves unhandled does nothing in this stub,
                // while RongCloud's list then opens its own menu for the conversation, such as one
                // to remove it.
                return listener != null
                        && listener.onConversationLongClick(getActivity(), view, UIConversation.obtain(conversations.get(position)));
            }
        });
        RongIMClient.getInstance().addOnMessageStoreChangedListener(this);
        refresh();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroyView() {
        RongIMClient.getInstance().removeOnMessageStoreChangedListener(this);
        super.onDestroyView();
    }

    @Override
    public void onMessageStoreChanged() {
        refresh();
    }

    private void refresh() {
        conversations.clear();
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> list) {
                conversations.addAll(list);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        adapter.notifyDataSetChanged();
    }

    private static String titleOf(Conversation conversation) {
        return TextUtils.isEmpty(conversation.getConversationTitle())
                ? conversation.getTargetId() : conversation.getConversationTitle();
    }

    private static class RowHolder {
        TextView portrait;
        TextView title;
        TextView summary;
        TextView time;
        TextView unread;
    }

    private class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Conversation getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            if (convertView == null) {
                holder = new RowHolder();
                convertView = newRow(parent.getContext(), holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }
            final Conversation conversation = conversations.get(position);
            String title = titleOf(conversation);
            // This stub shows the title's first character on a grey square as the portrait, while
            // RongCloud's list shows the user's or group's portrait image.
            holder.portrait.setText(title.substring(0, Math.min(1, title.length())));
            holder.portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                    if (listener != null) {
                        listener.onConversationPortraitClick(getActivity(), conversation.getConversationType(), conversation.getTargetId());
                    }
                }
            });
            holder.portrait.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                    return listener != null && listener.onConversationPortraitLongClick(getActivity(),
                            conversation.getConversationType(), conversation.getTargetId());
                }
            });
            holder.title.setText(title);
            holder.summary.setText(MessageItemProvider.summaryOf(conversation.getLatestMessage()));
            holder.time.setText(conversation.getSentTime() == 0 ? "" : TimeUtils.formatData(conversation.getSentTime()));
            holder.unread.setText(String.valueOf(conversation.getUnreadMessageCount()));
            holder.unread.setVisibility(conversation.getUnreadMessageCount() > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }

        private View newRow(Context context, RowHolder holder) {
            int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(12 * dp, 10 * dp, 12 * dp, 10 * dp);
            holder.portrait = new TextView(context);
            holder.portrait.setGravity(Gravity.CENTER);
            holder.portrait.setBackgroundColor(Color.LTGRAY);
            holder.portrait.setTextColor(Color.WHITE);
            row.addView(holder.portrait, new LinearLayout.LayoutParams(40 * dp, 40 * dp));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(10 * dp, 0, 10 * dp, 0);
            holder.title = new TextView(context);
            holder.title.setTypeface(Typeface.DEFAULT_BOLD);
            holder.title.setSingleLine(true);
            holder.summary = new TextView(context);
            holder.summary.setSingleLine(true);
            holder.summary.setEllipsize(TextUtils.TruncateAt.END);
            holder.summary.setTextColor(Color.GRAY);
            texts.addView(holder.title);
            texts.addView(holder.summary);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            LinearLayout side = new LinearLayout(context);
            side.setOrientation(LinearLayout.VERTICAL);
            side.setGravity(Gravity.END);
            holder.time = new TextView(context);
            holder.time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.time.setTextColor(Color.GRAY);
            holder.unread = new TextView(context);
            holder.unread.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.unread.setTextColor(Color.WHITE);
            holder.unread.setBackgroundColor(Color.RED);
            holder.unread.setPadding(4 * dp, 0, 4 * dp, 0);
            side.addView(holder.time);
            side.addView(holder.unread);
            row.addView(side);
            row.setTag(holder);
            return row;
        }
    }
}

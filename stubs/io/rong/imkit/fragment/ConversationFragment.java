// Stand-in for the RongCloud IM kit's conversation screen (io.rong.imkit.fragment.ConversationFragment):
// the messages of one conversation, oldest first, and a text box with a send button that sends a
// TextMessage. The conversation is the one named by the URI given with setUri, or else by the
// hosting activity's intent data: rong://<package>/conversation/<type>?targetId=<id>[&title=...]
// (<type> is "private" or "group", any case). While shown, its received messages are marked read.
// Taps go to the app's ConversationBehaviorListener (sender name: portrait click; message: click,
// link click, long click); an unhandled long click offers the actions of
// RongMessageItemLongClickActionManager that apply. Typing "@" in a group calls the mention
// listener, and RongMentionManager.mentionMember puts the picked member in the text box. The views
// are built in code.
package io.rong.imkit.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.MessageItemLongClickAction;
import io.rong.imkit.MessageItemProvider;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongMessageItemLongClickActionManager;
import io.rong.imkit.mention.IMentionedInputListener;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utils.TimeUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class ConversationFragment extends Fragment implements RongIMClient.OnMessageStoreChangedListener {

    private final List<Message> messages = new ArrayList<Message>();
    private Conversation.ConversationType conversationType;
    private String targetId;
    private BaseAdapter adapter;
    private EditText inputView;

    /** Names the conversation to show; call it before the fragment is added. */
    public void setUri(Uri uri) {
        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getArguments() == null ? null : (Uri) getArguments().getParcelable("uri");
        if (uri == null) {
            uri = getActivity().getIntent().getData();
        }
        if (uri != null) {
            conversationType = Conversation.ConversationType.fromName(uri.getLastPathSegment());
            targetId = uri.getQueryParameter("targetId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(context);
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setStackFromBottom(true);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(context);
        inputBar.setOrientation(LinearLayout.HORIZONTAL);
        inputView = new EditText(context);
        inputView.setHint("输入消息");
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                IMentionedInputListener listener = RongMentionManager.getInstance().getMentionedInputListener();
                if (listener != null && conversationType == Conversation.ConversationType.GROUP
                        && count == 1 && s.charAt(start) == '@') {
                    listener.onMentionedInput(conversationType, targetId);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        Button sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        inputBar.addView(inputView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        inputBar.addView(sendButton);
        root.addView(inputBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RongMentionManager.getInstance().setInput(inputView);
        RongIMClient.getInstance().addOnMessageStoreChangedListener(this);
        refresh();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        markRead();
    }

    @Override
    public void onDestroyView() {
        if (RongMentionManager.getInstance().getInput() == inputView) {
            RongMentionManager.getInstance().setInput(null);
        }
        RongIMClient.getInstance().removeOnMessageStoreChangedListener(this);
        super.onDestroyView();
    }

    @Override
    public void onMessageStoreChanged() {
        refresh();
        if (isResumed()) {
            markRead();
        }
    }

    private void markRead() {
        if (conversationType != null) {
            RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId);
        }
    }

    private void refresh() {
        messages.clear();
        List<Message> history = conversationType == null ? null
                : RongIMClient.getInstance().getHistoryMessages(conversationType, targetId);
        if (history != null) {
            messages.addAll(history);
        }
        adapter.notifyDataSetChanged();
    }

    private void sendText() {
        String text = inputView.getText().toString();
        if (conversationType == null || TextUtils.isEmpty(text.trim())) {
            return;
        }
        RongIM.getInstance().sendMessage(conversationType, targetId, TextMessage.obtain(text), null, null, null, null);
        inputView.setText("");
    }

    private UserInfo senderOf(Message message) {
        UserInfo userInfo = message.getContent() == null ? null : message.getContent().getUserInfo();
        if (userInfo == null) {
            userInfo = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
        }
        return userInfo != null ? userInfo : new UserInfo(message.getSenderUserId(), null, null);
    }

    /** The content's summary, its links going to the behaviour listener's onMessageLinkClick. */
    private CharSequence contentText(Message message, TextView view) {
        SpannableString text = new SpannableString(MessageItemProvider.summaryOf(message.getContent()));
        view.setMovementMethod(null);
        if (Linkify.addLinks(text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS)) {
            for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
                final String link = span.getURL();
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                text.removeSpan(span);
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                        if (listener != null) {
                            listener.onMessageLinkClick(getActivity(), link);
                        }
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return text;
    }

    private void showLongClickActions(Message message) {
        final UIMessage uiMessage = UIMessage.obtain(message);
        final List<MessageItemLongClickAction> actions = new ArrayList<MessageItemLongClickAction>();
        for (MessageItemLongClickAction action : RongMessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions()) {
            if (action.filter(uiMessage)) {
                actions.add(action);
            }
        }
        if (actions.isEmpty()) {
            return;
        }
        String[] titles = new String[actions.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = actions.get(i).getTitle();
        }
        new AlertDialog.Builder(getActivity()).setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                actions.get(which).getListener().onMessageItemLongClick(getActivity(), uiMessage);
            }
        }).show();
    }

    private static class RowHolder {
        LinearLayout row;
        TextView name;
        TextView content;
        TextView time;
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Message getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getMessageId();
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
            final Message message = messages.get(position);
            final UserInfo sender = senderOf(message);
            boolean sent = message.getMessageDirection() == Message.MessageDirection.SEND;
            holder.row.setGravity(sent ? Gravity.END : Gravity.START);
            // Each row shows the sender's name as text, where the real screen shows a portrait
            // image. So here the name is what takes the portrait clicks and long clicks.
            holder.name.setText(TextUtils.isEmpty(sender.getName()) ? sender.getUserId() : sender.getName());
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                    if (listener != null) {
                        listener.onUserPortraitClick(getActivity(), conversationType, sender);
                    }
                }
            });
            holder.name.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                    return listener != null && listener.onUserPortraitLongClick(getActivity(), conversationType, sender);
                }
            });
            holder.content.setText(contentText(message, holder.content));
            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                    if (listener != null) {
                        listener.onMessageClick(getActivity(), v, message);
                    }
                }
            });
            holder.content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                    if (listener == null || !listener.onMessageLongClick(getActivity(), v, message)) {
                        showLongClickActions(message);
                    }
                    return true;
                }
            });
            holder.time.setText(TimeUtils.formatData(message.getSentTime()));
            return convertView;
        }

        private View newRow(Context context, RowHolder holder) {
            int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
            holder.row = new LinearLayout(context);
            holder.row.setOrientation(LinearLayout.VERTICAL);
            holder.row.setPadding(12 * dp, 6 * dp, 12 * dp, 6 * dp);
            holder.name = new TextView(context);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.name.setTextColor(Color.GRAY);
            holder.content = new TextView(context);
            holder.content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.time = new TextView(context);
            holder.time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            holder.time.setTextColor(Color.GRAY);
            holder.row.addView(holder.name);
            holder.row.addView(holder.content);
            holder.row.addView(holder.time);
            holder.row.setTag(holder);
            return holder.row;
        }
    }
}

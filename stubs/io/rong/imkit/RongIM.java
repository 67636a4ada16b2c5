// Stand-in for the RongCloud IM kit's entry point (io.rong.imkit.RongIM): init, connect and
// log-out over the in-process RongIMClient, sending with the app's send listener and the signed-in
// user's info attached, the conversation list with names from the app's providers, the unread
// count listener, and starting the conversation screen through its
// rong://<package>/conversation/<type>?targetId=&title= URI (served by an app activity that hosts
// io.rong.imkit.fragment.ConversationFragment).
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.List;

public class RongIM {

    private static final String TAG = "RongIM";
    private static final RongIM INSTANCE = new RongIM();

    private static final RongIMClient.OnMessageStoreChangedListener UNREAD_COUNT_REPORTER =
            new RongIMClient.OnMessageStoreChangedListener() {
                @Override
                public void onMessageStoreChanged() {
                    INSTANCE.reportUnreadCount();
                }
            };

    private static ConversationBehaviorListener conversationBehaviorListener;
    private static ConversationListBehaviorListener conversationListBehaviorListener;

    private final RongIMClientWrapper clientWrapper = new RongIMClientWrapper();
    private boolean messageAttachedUserInfo;
    private OnSendMessageListener sendMessageListener;
    private OnReceiveUnreadCountChangedListener unreadCountListener;
    private Conversation.ConversationType[] unreadCountTypes;

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    public enum SentMessageErrorCode {
        NOT_IN_GROUP,
        REJECTED_BY_BLACKLIST
    }

    public interface OnSendMessageListener {
        /** Called before sending; the returned message is sent, or nothing when null. */
        Message onSend(Message message);

        /** Called after sending; the error code is null unless one of SentMessageErrorCode applies. */
        boolean onSent(Message message, SentMessageErrorCode sentMessageErrorCode);
    }

    public interface OnReceiveUnreadCountChangedListener {
        /** The unread count of the listened conversation types, told on every change of the store. */
        void onMessageIncreased(int count);
    }

    /** Taps in the conversation screen; returning true means the app handled it. */
    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    /** Taps in the conversation list; returning true means the app handled it. */
    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation uiConversation);

        boolean onConversationClick(Context context, View view, UIConversation uiConversation);
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /** Sets up the kit with the app key of the manifest meta-data RONG_CLOUD_APP_KEY. */
    public static void init(Context context) {
        String appKey = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            appKey = info.metaData == null ? null : info.metaData.getString("RONG_CLOUD_APP_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no application info", e);
        }
        RongContext.init(context);
        RongIMClient.getInstance().init(context, appKey);
        RongIMClient.getInstance().addOnMessageStoreChangedListener(UNREAD_COUNT_REPORTER);
    }

    /** There is no navigation or file server in the in-process stand-in; the addresses are unused. */
    public static void setServerInfo(String naviServer, String fileServer) {
        Log.d(TAG, "server info " + naviServer + ", " + fileServer);
    }

    /**
     * Returns nothing in this stub, while the real RongIM.connect also returns the RongIMClient
     * instance.
     */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.getInstance().connect(token, callback);
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    public RongIMClientWrapper getRongIMClient() {
        return clientWrapper;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    public static void registerMessageTemplate(MessageItemProvider<?> provider) {
        MessageItemProvider.register(provider);
    }

    // ---- providers, caches and listeners ----

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongUserInfoManager.getInstance().setUserInfoProvider(provider, isCacheUserInfo);
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        RongUserInfoManager.getInstance().setGroupInfoProvider(provider, isCacheGroupInfo);
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
    }

    public void refreshGroupInfoCache(Group group) {
        RongUserInfoManager.getInstance().setGroupInfo(group);
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        RongContext.getInstance().setCurrentUserInfo(userInfo);
    }

    /** When true, each sent content carries the signed-in user's info. */
    public void setMessageAttachedUserInfo(boolean state) {
        messageAttachedUserInfo = state;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    public static ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    public void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.getInstance().setOnReceiveMessageListener(listener);
    }

    public void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.getInstance().setConnectionStatusListener(listener);
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    /** Also tells the current count at once. */
    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
                                                       Conversation.ConversationType... conversationTypes) {
        unreadCountListener = listener;
        unreadCountTypes = conversationTypes;
        reportUnreadCount();
    }

    private void reportUnreadCount() {
        if (unreadCountListener != null && RongIMClient.getInstance().getCurrentUserId() != null) {
            unreadCountListener.onMessageIncreased(RongIMClient.getInstance().getUnreadCount(unreadCountTypes));
        }
    }

    // ---- messages and conversations ----

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, final RongIMClient.SendMessageCallback callback,
                            final RongIMClient.ResultCallback<Message> resultCallback) {
        // pushContent and pushData are dropped here and never reach the client. The real kit uses
        // them as the text and the attached data of the push notification sent to an offline
        // receiver.
        send(Message.obtain(targetId, type, content), new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onAttached(Message message) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(message);
                }
            }

            @Override
            public void onProgress(Message message, int progress) {
            }

            @Override
            public void onSuccess(Message message) {
                if (callback != null) {
                    callback.onSuccess(message.getMessageId());
                }
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(message.getMessageId(), errorCode);
                }
                if (resultCallback != null) {
                    resultCallback.onError(errorCode);
                }
            }

            @Override
            public void onCanceled(Message message) {
            }
        });
    }

    public void sendMediaMessage(Message message, String pushContent, String pushData,
                                 IRongCallback.ISendMediaMessageCallback callback) {
        // pushContent and pushData are dropped here too. The media message goes through the same
        // send path as any other message.
        send(message, callback);
    }

    private void send(Message message, IRongCallback.ISendMediaMessageCallback callback) {
        if (sendMessageListener != null) {
            message = sendMessageListener.onSend(message);
            if (message == null) {
                return;
            }
        }
        UserInfo sender = messageAttachedUserInfo ? getCurrentUserInfo() : null;
        if (sender != null && message.getContent() != null) {
            message.getContent().setUserInfo(sender);
        }
        RongIMClient.getInstance().sendMessage(message, callback);
        // In this stub, onSent runs right after the message is handed to the client and always
        // gets a null error code. The real kit calls it once the send has finished, with a code
        // when a group or blacklist rejection applies.
        if (sendMessageListener != null) {
            sendMessageListener.onSent(message, null);
        }
    }

    private UserInfo getCurrentUserInfo() {
        String userId = RongIMClient.getInstance().getCurrentUserId();
        UserInfo userInfo = RongContext.getInstance() == null ? null : RongContext.getInstance().getCurrentUserInfo();
        if (userInfo != null && userInfo.getUserId() != null && userInfo.getUserId().equals(userId)) {
            return userInfo;
        }
        return RongUserInfoManager.getInstance().getUserInfo(userId);
    }

    /** The conversations, latest first, titled with the names the providers give. */
    public void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback) {
        List<Conversation> conversations = RongIMClient.getInstance().getConversationList();
        if (conversations == null) {
            callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
            return;
        }
        for (Conversation conversation : conversations) {
            Uri portrait = null;
            if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
                Group group = RongUserInfoManager.getInstance().getGroupInfo(conversation.getTargetId());
                if (group != null) {
                    conversation.setConversationTitle(group.getName());
                    portrait = group.getPortraitUri();
                }
            } else {
                UserInfo user = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
                if (user != null) {
                    conversation.setConversationTitle(user.getName());
                    portrait = user.getPortraitUri();
                }
            }
            conversation.setPortraitUrl(portrait == null ? null : portrait.toString());
        }
        callback.onSuccess(conversations);
    }

    public boolean clearMessages(Conversation.ConversationType type, String targetId) {
        return RongIMClient.getInstance().clearMessages(type, targetId);
    }

    // ---- conversation screen ----

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri.Builder builder = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId);
        if (title != null) {
            builder.appendQueryParameter("title", title);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void startGroupChat(Context context, String groupId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, groupId, title);
    }
}

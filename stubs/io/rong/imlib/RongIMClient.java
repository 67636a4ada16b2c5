// Stand-in for the RongCloud IM SDK's client (io.rong.imlib.RongIMClient). The cloud can't be had,
// so this client is the server too, in-process: connect(token) signs in as the user the token
// names ("im:" + user id, as the company server stand-in issues it, or the bare user id); each
// user's messages live in their own SQLite store (see MessageStore); a sent message is stored for
// the sender and then delivered, on the main looper, to its target: a private message is stored
// in the target user's store and reaches the receive listener as a received message of the
// conversation with its sender, at once if the target is the connected user, else when the target
// next connects. Group members are not known here, so a group message stays with its sender.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import io.rong.imlib.location.RealTimeLocationConstant;
import io.rong.imlib.location.message.RealTimeLocationStartMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongIMClient {

    private static final String TAG = "RongIMClient";

    /**
     * Only three codes exist here; the SDK's ErrorCode has many more, for network, server and
     * connection failures, so code that switches on the others never sees them from this stub.
     */
    public enum ErrorCode {
        UNKNOWN(-1, "unknown error"),
        NOT_CONNECTED(30001, "not connected"),
        INVALID_PARAMETER(33003, "invalid parameter");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        /** The token names no user; the app should fetch a new one. */
        public abstract void onTokenIncorrect();
    }

    /** The outcome of a send, by message id. */
    public abstract static class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        /** @param left how many received messages are still to come in this batch */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED("connected"),
            CONNECTING("connecting"),
            DISCONNECTED("disconnected"),
            /**
             * This stub never reports this status, since it has one in-process client; the SDK
             * sends it when the same user signs in on another device. The SDK also has further
             * statuses, such as network unavailable, that this stub lacks.
             */
            KICKED_OFFLINE_BY_OTHER_CLIENT("signed in on another device");

            private final String message;

            ConnectionStatus(String message) {
                this.message = message;
            }

            public String getMessage() {
                return message;
            }
        }

        void onChanged(ConnectionStatus status);
    }

    /** Told whenever the connected user's messages or conversations change (for the screens). */
    public interface OnMessageStoreChangedListener {
        void onMessageStoreChanged();
    }

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final Map<String, Class<? extends MessageContent>> CONTENT_TYPES =
            new HashMap<String, Class<? extends MessageContent>>();

    static {
        registerMessageType(TextMessage.class);
        registerMessageType(ImageMessage.class);
        registerMessageType(VoiceMessage.class);
        registerMessageType(RichContentMessage.class);
        registerMessageType(LocationMessage.class);
        registerMessageType(FileMessage.class);
        registerMessageType(InformationNotificationMessage.class);
        registerMessageType(CommandNotificationMessage.class);
        registerMessageType(ContactNotificationMessage.class);
        registerMessageType(RealTimeLocationStartMessage.class);
    }

    private final List<OnMessageStoreChangedListener> storeListeners =
            new CopyOnWriteArrayList<OnMessageStoreChangedListener>();
    private final Map<String, RealTimeLocationConstant.RealTimeLocationStatus> locationStates =
            new HashMap<String, RealTimeLocationConstant.RealTimeLocationStatus>();
    private Context context;
    private String appKey;
    private String currentUserId;
    private MessageStore store;
    private OnReceiveMessageListener receiveListener;
    private ConnectionStatusListener statusListener;

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    // ---- content types ----

    public static void registerMessageType(Class<? extends MessageContent> type) {
        CONTENT_TYPES.put(getObjectName(type), type);
    }

    /** The object name a content class is stored under, from its MessageTag. */
    public static String getObjectName(Class<?> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        return tag == null ? null : tag.value();
    }

    /** Rebuilds a content from its stored JSON form; null for an unregistered object name. */
    public static MessageContent decodeContent(String objectName, byte[] data) {
        Class<? extends MessageContent> type = objectName == null ? null : CONTENT_TYPES.get(objectName);
        if (type == null || data == null) {
            return null;
        }
        try {
            return type.getConstructor(byte[].class).newInstance(data);
        } catch (Exception e) {
            Log.e(TAG, "cannot decode " + objectName, e);
            return null;
        }
    }

    // ---- connection ----

    public void init(Context context, String appKey) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
    }

    public void connect(String token, ConnectCallback callback) {
        // Unlike the SDK, no server checks the token: any string that leaves a user id is
        // accepted, with a leading "im:" stripped, so "im:42" and "42" both sign in as user 42.
        // Only null, or a token that leaves no id, such as "im:" alone, reaches onTokenIncorrect.
        final String userId = token == null ? "" : (token.startsWith("im:") ? token.substring(3) : token);
        if (TextUtils.isEmpty(userId)) {
            callback.onTokenIncorrect();
            return;
        }
        if (context == null) {
            callback.onError(ErrorCode.UNKNOWN);
            return;
        }
        closeStore();
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        try {
            store = MessageStore.open(MessageStore.path(context.getPackageName(), appKey, userId));
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot open the message store of " + userId, e);
            setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
            callback.onError(ErrorCode.UNKNOWN);
            return;
        }
        currentUserId = userId;
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        callback.onSuccess(userId);
        notifyStoreChanged();
        final List<Message> pending = store.takePending();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < pending.size() && userId.equals(currentUserId); i++) {
                    receive(pending.get(i), pending.size() - 1 - i);
                }
            }
        });
    }

    public void logout() {
        closeStore();
        locationStates.clear();
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
        notifyStoreChanged();
    }

    private void closeStore() {
        if (store != null) {
            store.close();
            store = null;
        }
        currentUserId = null;
    }

    /** The connected user's id, or null. */
    public String getCurrentUserId() {
        return currentUserId;
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus status) {
        if (statusListener != null) {
            statusListener.onChanged(status);
        }
    }

    public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public void addOnMessageStoreChangedListener(OnMessageStoreChangedListener listener) {
        if (!storeListeners.contains(listener)) {
            storeListeners.add(listener);
        }
    }

    public void removeOnMessageStoreChangedListener(OnMessageStoreChangedListener listener) {
        storeListeners.remove(listener);
    }

    private void notifyStoreChanged() {
        for (OnMessageStoreChangedListener listener : storeListeners) {
            listener.onMessageStoreChanged();
        }
    }

    // ---- sending and delivery ----

    /**
     * Sends as the connected user: the message gets its sender, times and id, is stored, and is
     * then marked sent and delivered. Returns null, or the error when it could not be sent (the
     * message is then FAILED).
     */
    public ErrorCode sendMessage(Message message, IRongCallback.ISendMediaMessageCallback callback) {
        // Unlike the SDK, whose send goes over the network and reports later, the whole send
        // finishes before this returns. onAttached, a single onProgress of 100 and onSuccess, or
        // onError, are all called on the caller's thread. Only the delivery to the target is
        // posted.
        long now = System.currentTimeMillis();
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSenderUserId(currentUserId);
        message.setSentTime(now);
        message.setReceivedTime(now);
        ErrorCode error = null;
        if (store == null) {
            error = ErrorCode.NOT_CONNECTED;
        } else if (message.getConversationType() == null || TextUtils.isEmpty(message.getTargetId())
                || message.getContent() == null) {
            error = ErrorCode.INVALID_PARAMETER;
        }
        if (error != null) {
            message.setSentStatus(Message.SentStatus.FAILED);
            if (callback != null) {
                callback.onError(message, error);
            }
            return error;
        }
        message.setSentStatus(Message.SentStatus.SENDING);
        store.insert(message);
        if (callback != null) {
            callback.onAttached(message);
            callback.onProgress(message, 100);
        }
        message.setSentStatus(Message.SentStatus.SENT);
        store.updateSentStatus(message.getMessageId(), Message.SentStatus.SENT);
        deliver(message);
        notifyStoreChanged();
        if (callback != null) {
            callback.onSuccess(message);
        }
        return null;
    }

    /** Hands a private message, as received, to its target (posted on the main looper). */
    private void deliver(Message sent) {
        if (sent.getConversationType() != Conversation.ConversationType.PRIVATE) {
            return;
        }
        final String recipient = sent.getTargetId();
        final Message received = new Message();
        received.setConversationType(sent.getConversationType());
        // A private message belongs, for its receiver, to the conversation with its sender.
        received.setTargetId(sent.getSenderUserId());
        received.setMessageDirection(Message.MessageDirection.RECEIVE);
        received.setSenderUserId(sent.getSenderUserId());
        received.setSentTime(sent.getSentTime());
        received.setSentStatus(Message.SentStatus.RECEIVED);
        received.setContent(decodeContent(sent.getObjectName(), sent.getContent().encode()));
        received.setExtra(sent.getExtra());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                received.setReceivedTime(System.currentTimeMillis());
                if (recipient.equals(currentUserId) && store != null) {
                    store.insert(received);
                    receive(received, 0);
                    notifyStoreChanged();
                } else if (context != null) {
                    MessageStore recipientStore = MessageStore.open(MessageStore.path(context.getPackageName(), appKey, recipient));
                    try {
                        recipientStore.addPending(recipientStore.insert(received));
                    } finally {
                        recipientStore.close();
                    }
                }
            }
        });
    }

    /** A message for the connected user: a location sharing from another user is incoming; the listener hears it. */
    private void receive(Message received, int left) {
        if (received.getContent() instanceof RealTimeLocationStartMessage && !received.getSenderUserId().equals(currentUserId)) {
            locationStates.put(locationKey(received.getConversationType(), received.getTargetId()),
                    RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_INCOMING);
        }
        if (receiveListener != null) {
            receiveListener.onReceived(received, left);
        }
    }

    // ---- stored messages and conversations of the connected user ----

    /** The conversations, latest first; null when not connected. */
    public List<Conversation> getConversationList() {
        return store == null ? null : store.getConversations();
    }

    /** The conversation's messages, oldest first; null when not connected. */
    public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId) {
        return store == null ? null : store.getMessages(type, targetId);
    }

    public int getUnreadCount(Conversation.ConversationType... types) {
        int count = 0;
        if (store != null) {
            for (Conversation.ConversationType type : types) {
                count += store.getUnreadCount(type);
            }
        }
        return count;
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        if (store != null && store.markRead(type, targetId)) {
            notifyStoreChanged();
        }
    }

    public boolean clearMessages(Conversation.ConversationType type, String targetId) {
        if (store == null) {
            return false;
        }
        store.clearMessages(type, targetId);
        notifyStoreChanged();
        return true;
    }

    /** Takes the conversation off the list; its messages stay. */
    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        if (store == null) {
            return false;
        }
        store.removeConversation(type, targetId);
        notifyStoreChanged();
        return true;
    }

    /** Removes every conversation of these types, with its messages. */
    public boolean clearConversations(Conversation.ConversationType... types) {
        if (store == null) {
            return false;
        }
        for (Conversation.ConversationType type : types) {
            store.clearConversations(type);
        }
        notifyStoreChanged();
        return true;
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        if (store == null) {
            callback.onError(ErrorCode.NOT_CONNECTED);
            return;
        }
        for (int messageId : messageIds) {
            store.deleteMessage(messageId);
        }
        notifyStoreChanged();
        callback.onSuccess(true);
    }

    /** No conversation is muted here: the app has no way to mute one. */
    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        // The SDK reads the status set with setConversationNotificationStatus; this stub answers
        // NOTIFY at once and looks nothing up.
        callback.onSuccess(Conversation.ConversationNotificationStatus.NOTIFY);
    }

    // ---- real-time location (its state per conversation) ----

    private static String locationKey(Conversation.ConversationType type, String targetId) {
        return type.getValue() + "/" + targetId;
    }

    /** Starts sharing: the conversation's other side gets a RealTimeLocationStartMessage. */
    public void startRealTimeLocation(Conversation.ConversationType type, String targetId) {
        locationStates.put(locationKey(type, targetId),
                RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_OUTGOING);
        // Only the per-conversation state changes and one start message goes out; unlike the SDK,
        // no location updates are ever exchanged and no real-time location listener is told.
        sendMessage(Message.obtain(targetId, type, RealTimeLocationStartMessage.obtain("")), null);
    }

    public void joinRealTimeLocation(Conversation.ConversationType type, String targetId) {
        locationStates.put(locationKey(type, targetId),
                RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_CONNECTED);
    }

    /** Leaves the sharing; the conversation is idle again. */
    public void quitRealTimeLocation(Conversation.ConversationType type, String targetId) {
        locationStates.remove(locationKey(type, targetId));
    }

    public RealTimeLocationConstant.RealTimeLocationStatus getRealTimeLocationCurrentState(
            Conversation.ConversationType type, String targetId) {
        RealTimeLocationConstant.RealTimeLocationStatus status = locationStates.get(locationKey(type, targetId));
        return status == null ? RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_IDLE : status;
    }
}

/*
 * Connects the RongIM chat SDK to the app through a single instance that registers itself for
 * incoming and sent messages, connection changes, user and group lookups, conversation and message
 * clicks, and @-mention input. Most incoming messages are only logged and then may raise a local
 * notification. Information notifications with a JSON extra drive group bookkeeping (join, quit,
 * edit) in DemoContext and the local database, and "ysp_clear" command messages become EventBus
 * events. User and group lookups answer from the local database; on a miss they return null and
 * start an HTTP fetch whose subscriber stores the result and posts refresh events. init must run
 * first, because the handlers read the shared preferences it loads.
 */
package io.rong.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dravevo.base.EnterBaseSubscriber;
import com.dravevo.common.Globals;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.manager.EnterplorerNotificationManager;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.ClearDeviceEventBuilder;
import com.dravevo.model.ClearGroupNumber;
import com.dravevo.model.EventModelObject;
import com.dravevo.model.QuitGroupModel;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.activity.DetailContactsActivity;
import com.dravevo.ui.activity.SeekContactsActivity;
import com.dravevo.utils.EnterProtocolUtils;
import com.dravevo.utils.StringUtil;

import io.rong.app.activity.LocationMapActivity;
import io.rong.app.activity.NewFriendListActivity;
import io.rong.app.activity.RealTimeLocationActivity;
import io.rong.app.model.GroupCreateInfo;
import io.rong.app.ui.WinToast;
import io.rong.app.utils.StringUtilSub;
import io.rong.app.view.FilePopWindow;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.mention.IMentionedInputListener;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.AlterDialogFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.location.RealTimeLocationConstant;
import io.rong.imlib.location.message.RealTimeLocationStartMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.internal.extension.XDownloadModel;

/**
 * 融云SDK事件监听处理。
 * <p>
 * 该类包含的监听事件有：
 * 1、消息接收器：OnReceiveMessageListener。
 * 2、发出消息接收器：OnSendMessageListener。
 * 3、用户信息提供者：UserInfoProvider。
 * 4、群组信息提供者：GroupInfoProvider。
 * 5、会话界面操作的监听器：ConversationBehaviorListener。
 * 6、连接状态监听器，以获取连接相关状态：ConnectionStatusListener。
 * 7、会话列表操作的监听器：ConversationListBehaviorListener。
 * 8、@ 输入监听器：IMentionedInputListener。
 */
public final class RongCloudEvent implements RongIMClient.OnReceiveMessageListener,
        RongIM.OnSendMessageListener, RongIM.UserInfoProvider, RongIM.GroupInfoProvider,
        RongIM.ConversationBehaviorListener, RongIMClient.ConnectionStatusListener,
        RongIM.ConversationListBehaviorListener, Handler.Callback,
        IMentionedInputListener {
    private static final String TAG = RongCloudEvent.class.getSimpleName();

    /**
     * Set once by init under a class lock; getInstance returns null until then.
     */
    private static RongCloudEvent mRongCloudInstance;
    /**
     * Reassigned on every init call, even when the instance already exists. getUserInfo reads
     * "companyId" from it, and the quit-group path reads "uuid" from it to decide whether the
     * current user is the one leaving.
     */
    private static SharedPreferences mySharedPreferences = null;

    /**
     * Created in initDefaultListener and shared by getGroupInfo, both HTTP subscribers and the
     * group-membership handlers.
     */
    private DatabaseUtil databaseUtil = null;
    private FilePopWindow popWindow;
    /**
     * Despite the name, holds a System.currentTimeMillis value: the time of the last notification
     * allowed to play sound. It starts at 0, so the first notification after start-up always
     * sounds.
     */
    private long currentTimeMinutes = 0;

    /**
     * Kept for the life of the singleton and used for toasts, notification building, phone calls
     * from contact cards, and starting the mention picker.
     */
    private Context mContext;

    /**
     * 初始化 RongCloud.
     *
     * @param context 上下文。
     */
    private RongCloudEvent(Context context) {
        // Stored before any listener is registered, because SDK callbacks that arrive after
        // registration rely on it.
        mContext = context;
        // Runs before setOtherListener, so databaseUtil exists before the receive and send
        // callbacks can fire.
        initDefaultListener();
        setOtherListener();
    }

    /**
     * Later calls keep the first instance and its context, but each call still refreshes
     * mySharedPreferences.
     */
    public static void init(Context context) {
        mySharedPreferences = YspPreferences.getInstance().getSharedPreferences();

        // The unlocked check skips synchronisation once the instance exists; the second check
        // inside the lock ensures only one thread constructs it.
        if (mRongCloudInstance == null) {

            synchronized (RongCloudEvent.class) {
                if (mRongCloudInstance == null) {
                    mRongCloudInstance = new RongCloudEvent(context);
                }
            }
        }
    }

    /**
     * 初始化事件监听。
     */
    private void initDefaultListener() {
        // Must be created here, before the group provider is registered, because getGroupInfo
        // reads this field.
        databaseUtil = new DatabaseUtil();
        // As provider, this object is asked for a user's display data through getUserInfo and for
        // group data through getGroupInfo.
        RongIM.setUserInfoProvider(this, true);//设置用户信息提供者。
        RongIM.setGroupInfoProvider(this, true);
        RongIM.setConversationBehaviorListener(this);//设置会话界面操作的监听器。
        // Asks the SDK to attach the sender's user info to outgoing messages, so receivers can
        // show a name and portrait without a lookup.
        RongIM.getInstance().setMessageAttachedUserInfo(true);
        RongIM.setConversationListBehaviorListener(this);
    }

    /**
     * 接收消息的监听器。
     */
    public void setOtherListener() {
        // Registers through RongIM.getInstance(), so the SDK must already be initialised when init
        // runs.
        RongIM.getInstance().setOnReceiveMessageListener(this);//设置接收消息的监听器。
        RongIM.getInstance().setConnectionStatusListener(this);
        RongIM.getInstance().setSendMessageListener(this);//设置发送消息的监听器。
        RongMentionManager.getInstance().setMentionedInputListener(this);
    }

    /**
     * Returns null if init has not been called yet.
     */
    public static RongCloudEvent getInstance() {
        return mRongCloudInstance;
    }


    /**
     * Receives the server reply requested by getUserInfo for an unknown user. Missing JSON keys
     * become empty strings. The row is written to the local database so the next getUserInfo call
     * finds it, and a RefreshMainAdapterEvent then tells lists to redraw with the new name and
     * avatar.
     */
    private class UserInfoSubscriber extends EnterBaseSubscriber {

        @Override
        public void onSuccess(JSONObject resultObj) {
            com.dravevo.model.UserInfo userInfo = new com.dravevo.model.UserInfo();
            userInfo.setUuid(resultObj.optString("uuid", ""));
            userInfo.setName(resultObj.optString("name", ""));
            userInfo.setAvatar(resultObj.optString("avatar", ""));
            userInfo.setCompanyId(resultObj.optString("companyId", ""));
            // The JSON key read here is "createTime", although the setter is setCreatedTime.
            userInfo.setCreatedTime(resultObj.optString("createTime", ""));
            userInfo.setDepartment(resultObj.optString("department", ""));
            userInfo.setDepartmentId(resultObj.optString("departmentId", ""));
            userInfo.setEmail(resultObj.optString("email", ""));
            userInfo.setIsAdmin(resultObj.optString("isAdmin", ""));
            userInfo.setPosition(resultObj.optString("position", ""));
            userInfo.setTel(resultObj.optString("tel", ""));
            // The password is never taken from the reply; it is always stored as an empty string.
            userInfo.setPassword("");
            // The insert comes before the refresh event so that listeners which re-read the
            // database see the new row.
            databaseUtil.Insert(userInfo);

            EventBus.getDefault().post(new YspEvent.RefreshMainAdapterEvent());
        }

    }

    /**
     * 当接收到消息时的处理逻辑，详见 onReceived 方法
     */
    @Override
    public boolean onReceived(final io.rong.imlib.model.Message message, int nLeft) {
        // The type branches below only log, except information notifications, which update group
        // data, and command messages. Every path then reaches the notification step, except a
        // parsed ysp_clear command, which returns early.
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof TextMessage) {//文本消息
            final TextMessage textMessage = (TextMessage) messageContent;
            String contentString = textMessage.getExtra();
            Log.d(TAG, "onReceived-TextMessage:" + textMessage.getContent());
        } else if (messageContent instanceof ImageMessage) {//图片消息
            final ImageMessage imageMessage = (ImageMessage) messageContent;
            Log.d(TAG, "onReceived-ImageMessage:" + imageMessage.getRemoteUri());
        } else if (messageContent instanceof VoiceMessage) {//语音消息
            VoiceMessage voiceMessage = (VoiceMessage) messageContent;
            Log.d(TAG, "onReceived-voiceMessage:" + voiceMessage.getUri().toString());
        } else if (messageContent instanceof RichContentMessage) {//图文消息
            RichContentMessage richContentMessage = (RichContentMessage) messageContent;
            Log.d(TAG, "onReceived-RichContentMessage:" + richContentMessage.getContent());
        } else if (messageContent instanceof InformationNotificationMessage) {
            InformationNotificationMessage informationNotificationMessage = (InformationNotificationMessage) messageContent;
            Log.d(TAG, "onReceived-informationNotificationMessage:" + informationNotificationMessage.getMessage());
            // The conversation type and target id are passed on so a quit notice about the current
            // user can clear this conversation's messages.
            handlerINMessage(message.getConversationType(), message.getTargetId(), informationNotificationMessage);
        } else if (messageContent instanceof CommandNotificationMessage) {
            CommandNotificationMessage cnm = (CommandNotificationMessage) messageContent;

            // The match uses contains, so any command name that includes "ysp_clear" is treated as
            // a clear request.
            if (cnm.getName().contains("ysp_clear")) {
                try {
                    // If the data is not valid JSON, the exception is only printed and control
                    // falls through to the notification step. Missing keys yield empty strings
                    // instead of errors.
                    JSONObject dataJson = new JSONObject(cnm.getData());
                    ClearDeviceEventBuilder clearDeviceEventBuilder = new ClearDeviceEventBuilder()
                            .setDeviceId(dataJson.optString("deviceId", ""))
                            .setGUID(dataJson.optString("GUID", ""))
                            .setMessageData(dataJson.optString("timestamp", ""))
                            .setMessageName("ysp_clear");
                    // Subscribers receive the built clear event carrying the device id, GUID and
                    // the timestamp stored as message data.
                    EventBus.getDefault().post(clearDeviceEventBuilder.build());
                    // Returning here skips the notification lookup, so clear commands never show a
                    // notice.
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.d(TAG, "onReceived-其他消息，自己来判断处理");
        }


        // The notification decision is asynchronous: it waits for this conversation's notification
        // status from the SDK, so it runs after onReceived has already returned true.
        RongIMClient.getInstance().getConversationNotificationStatus(message.getConversationType(),
                message.getTargetId(), new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                        boolean isSound = false;
                        // Sound throttle, for example: the first message at t=0 sounds and stores
                        // t; one at t+3 s is silent; one at t+6 s sounds and stores that time. The
                        // check runs even when no notification is shown, so a message in a muted
                        // conversation can use up the sound slot.
                        if (System.currentTimeMillis() - currentTimeMinutes > 5 * 1000) {
                            isSound = true;
                            currentTimeMinutes = System.currentTimeMillis();
                        }
                        // Conversations with NOTIFY status always get a notification, whatever the
                        // message type.
                        if (conversationNotificationStatus != null && conversationNotificationStatus == Conversation.ConversationNotificationStatus.NOTIFY) {
                            EnterplorerNotificationManager.Builder notificationBuilder =
                                    new EnterplorerNotificationManager.Builder().setContext(mContext).setSound(isSound);
                            notificationBuilder.build().showNotification(message);
                        } else {
                            // In muted conversations, only a text message whose extra passes
                            // StringUtilSub.checkExtra still notifies. Other content types pass an
                            // empty string to that check.
                            String extra = messageContent instanceof TextMessage ? ((TextMessage) messageContent).getExtra() : "";
                            if (StringUtilSub.checkExtra(extra)) {
                                EnterplorerNotificationManager.Builder notificationBuilder =
                                        new EnterplorerNotificationManager.Builder().setContext(mContext).setSound(isSound);
                                notificationBuilder.build().showNotification(message);
                            }
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
        // Always reports the message as handled, whether or not a notification is shown.
        return true;

    }

    /**
     * 根据上下文状态 进行操作
     *
     * @param informationNotificationMessage
     */
    private void handlerINMessage(Conversation.ConversationType conversationType, String targetId, InformationNotificationMessage informationNotificationMessage) {
        // The extra is expected to be a JSON object with "action", "groupId" and, for the
        // handlers, "data". getString throws if action or groupId is missing; the exception is
        // caught and printed, so nothing changes. Unknown actions are ignored.
        if (informationNotificationMessage != null) {

            String extra = informationNotificationMessage.getExtra();

            if (!TextUtils.isEmpty(extra)) {
                try {
                    JSONObject methodJson = new JSONObject(extra);

                    String groupAction = methodJson.getString("action");
                    String groupId = methodJson.getString("groupId");

                    if ("joinGroup".equals(groupAction)) {
                        joinGroup(methodJson, groupId);

                    } else if ("quitGroup".equals(groupAction)) {
                        quitGroupNew(conversationType, targetId, methodJson, groupId);

                    } else if ("editGroup".equals(groupAction)) {
                        editGroup(methodJson, groupId);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }

        }
    }


    /**
     * 更新group的信息
     *
     * @param group
     */

    private void refreshGroupInfo(Group group) {
        // A null group throws IllegalArgumentException; the caller in this class always passes a
        // newly built Group.
        if (group == null)
            throw new IllegalArgumentException();

        // When the SDK instance is absent, the cache refresh is skipped without error.
        if (RongIM.getInstance() != null)
            RongIM.getInstance().refreshGroupInfoCache(group);

    }

    @Override
    public io.rong.imlib.model.Message onSend(io.rong.imlib.model.Message message) {
        // Returns the message unchanged, so every outgoing message is sent as built.
        return message;
    }

    @Override
    public boolean onSent(io.rong.imlib.model.Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {

        //黑名单
        if (message.getSentStatus() == io.rong.imlib.model.Message.SentStatus.FAILED) {
            if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_GROUP) {

            } else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST) {

                WinToast.toast(mContext, "你在对方的黑名单中");
            }
        }

        // After the error check, the content type is only logged.
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof TextMessage) {//文本消息
            TextMessage textMessage = (TextMessage) messageContent;
            Log.d(TAG, "onSent-TextMessage:" + textMessage.getContent());
        } else if (messageContent instanceof ImageMessage) {//图片消息
            ImageMessage imageMessage = (ImageMessage) messageContent;
            Log.d(TAG, "onSent-ImageMessage:" + imageMessage.getRemoteUri());
        } else if (messageContent instanceof VoiceMessage) {//语音消息
            VoiceMessage voiceMessage = (VoiceMessage) messageContent;
            Log.d(TAG, "onSent-voiceMessage:" + voiceMessage.getUri().toString());
        } else if (messageContent instanceof RichContentMessage) {//图文消息
            RichContentMessage richContentMessage = (RichContentMessage) messageContent;
            Log.d(TAG, "onSent-RichContentMessage:" + richContentMessage.getContent());
        } else {
            Log.d(TAG, "onSent-其他消息，自己来判断处理");
        }
        return false;
    }

    /**
     * 得到用户信息，本地没有时向服务器请求.
     */
    @Override
    public UserInfo getUserInfo(String userId) {

        // Returns the local row or null. On a miss it starts a server request whose reply is
        // stored by UserInfoSubscriber, so the first call for an unknown user returns null and the
        // display fills in later. Each miss starts its own request, even while an earlier one is
        // still pending.
        UserInfo userInfo = null;

        if (!TextUtils.isEmpty(userId)) {
            // Uses a fresh DatabaseUtil for each call instead of the shared field.
            DatabaseUtil db = new DatabaseUtil();
            userInfo = db.queryByUuid(userId);
            if (userInfo == null) {
                // The company id comes from preferences and defaults to an empty string.
                HttpMethods.getInstance().getUserInfoById(mySharedPreferences.getString("companyId", ""), userId, new UserInfoSubscriber());
            }

        } else {
            Log.e("getUserInfo", " userInfo is null");
        }

        return userInfo;
    }

    /**
     * 得到缓存的群聊的会话信息.
     *
     * @return
     */
    @Override
    public Group getGroupInfo(String groupId) {

        // returnGroup starts null, so the check on the next line always passes and the database is
        // always consulted.
        Group returnGroup = null;
        if (returnGroup == null) {
            GroupCreateInfo groupCreateInfo = databaseUtil.findGroupById(groupId);
            if (groupCreateInfo != null) {
                // An empty portrait string gives a null Uri instead of a parse of an empty string.
                if (!TextUtils.isEmpty(groupCreateInfo.getPortraitUri())) {
                    returnGroup = new Group(groupId, groupCreateInfo.getName(), Uri.parse(groupCreateInfo.getPortraitUri()));
                } else {
                    returnGroup = new Group(groupId, groupCreateInfo.getName(), null);
                }

            } else {
                // On a miss this call returns null, and GroupInfoSubscriber later caches, stores
                // and syncs the group.
                HttpMethods.getInstance().fetchGroupById(groupId, new GroupInfoSubscriber());
            }

        }

        return returnGroup;
    }

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
        Log.e(TAG, "----onUserPortraitClick");
        // Looks up the app's own user model by the SDK user id. The detail screen opens only for
        // users already stored locally, but the click is reported as handled in both cases.
        DatabaseUtil db = new DatabaseUtil();
        final com.dravevo.model.UserInfo userInfo = db.queryUserInfoByid(user.getUserId());
        if (userInfo != null) {
            Intent intent = new Intent();
            intent.setClass(context, DetailContactsActivity.class);
            intent.putExtra("userInfo", userInfo);
            context.startActivity(intent);
        }
        return true;
    }

    private class GroupInfoSubscriber extends EnterBaseSubscriber {

        @Override
        public void onSuccess(JSONObject data) {
            try {

                // Converts the server JSON into GroupCreateInfo and a Group, caches both in
                // DemoContext, upserts the database row and then syncs every cached group with the
                // SDK. Any exception along the way is caught and printed, so earlier steps may
                // stay applied when a later one fails.
                GroupCreateInfo groupCreateInfo1 = StringUtilSub.SqlToObj(data);
                Group newGroup = null;

                if (!TextUtils.isEmpty(groupCreateInfo1.getPortraitUri())) {
                    newGroup = new Group(groupCreateInfo1.getId(), groupCreateInfo1.getName(), Uri.parse(groupCreateInfo1.getPortraitUri()));
                } else {
                    newGroup = new Group(groupCreateInfo1.getId(), groupCreateInfo1.getName(), null);
                }

                // The in-memory caches are updated only when DemoContext exists.
                if (DemoContext.getInstance() != null) {
                    DemoContext.getInstance().addGroupCreateInfo(groupCreateInfo1);

                    Map<String, Group> groupNew = new HashMap<>();
                    groupNew.put(groupCreateInfo1.getId(), newGroup);
                    DemoContext.getInstance().addInfoGroupMap(groupNew);
                }
                // Uses update-or-insert, so a repeated fetch for the same id does not add a second
                // row.
                databaseUtil.updateOrInsertGroups(groupCreateInfo1);

                EventBus.getDefault().post(new YspEvent.RefreshMainAdapterEvent());

                if (DemoContext.getInstance().getGroupMap().size() >= 0) {

                    EventBus.getDefault().post(new YspEvent.RefreshMainAdapterEvent());

                    // Posts the Group object itself, so subscribers waiting for group data can
                    // update without a lookup.
                    EventBus.getDefault().post(newGroup);
                    // The sync sends the whole cached group list, not only the group just fetched.
                    List<Group> groups = new ArrayList<Group>(DemoContext.getInstance().getGroupMap().values());
                    RongIM.getInstance().getRongIMClient().syncGroup(groups, new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            Log.d("syncGroup", "Rong Sync Group");
                            // A third refresh is posted once the SDK confirms the sync.
                            EventBus.getDefault().post(new YspEvent.RefreshMainAdapterEvent());
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            Log.d("syncGroup status", "***** --- on Error --- *****");
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            Log.e("getGrouInfoByID", "    onFailure       ");
        }
    }


    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        return false;
    }

    @Override
    public boolean onMessageClick(final Context context, View view, io.rong.imlib.model.Message message) {
        Log.e(TAG, "----onMessageClick");
        // For a real-time location start message: an incoming session asks whether to join; an
        // outgoing or connected session opens the location screen directly; any other state does
        // nothing. All three cases report the click as handled.
        if (message.getContent() instanceof RealTimeLocationStartMessage) {
            RealTimeLocationConstant.RealTimeLocationStatus status = RongIMClient.getInstance().getRealTimeLocationCurrentState(message.getConversationType(), message.getTargetId());
            if (status == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_INCOMING) {
                final AlterDialogFragment alterDialogFragment = AlterDialogFragment.newInstance("", "加入位置共享", "取消", "加入");
                alterDialogFragment.setOnAlterDialogBtnListener(new AlterDialogFragment.AlterDialogBtnListener() {
                    @Override
                    public void onDialogPositiveClick(AlterDialogFragment dialog) {
                        // The state is read again when the dialog is confirmed, because the
                        // session may have changed while the dialog was open.
                        RealTimeLocationConstant.RealTimeLocationStatus status = RongIMClient.getInstance().getRealTimeLocationCurrentState(message.getConversationType(), message.getTargetId());
                        // If the session has ended (idle or null) by then, a new session is
                        // started instead of joining the old one.
                        if (status == null || status == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_IDLE) {
                            startRealTimeLocation(context, message.getConversationType(), message.getTargetId());
                        } else {
                            joinRealTimeLocation(context, message.getConversationType(), message.getTargetId());
                        }
                    }

                    @Override
                    public void onDialogNegativeClick(AlterDialogFragment dialog) {
                        alterDialogFragment.dismiss();
                    }
                });

                // Requires the click context to be a FragmentActivity to get its fragment manager.
                alterDialogFragment.show(((FragmentActivity) context).getSupportFragmentManager());

            } else if (status == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_OUTGOING || status == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_CONNECTED) {
                Intent intent = new Intent((FragmentActivity) (context), RealTimeLocationActivity.class);
                intent.putExtra("conversationType", message.getConversationType().getValue());
                intent.putExtra("targetId", message.getTargetId());
                context.startActivity(intent);
            }

            return true;
        } else if (message.getContent() instanceof LocationMessage) {  // 位置消息
            // After launching the map, this branch falls through to the final log line and returns
            // false.
            Intent intent = new Intent(context, LocationMapActivity.class);

            intent.putExtra("location", message.getContent());
            context.startActivity(intent);

        } else if (message.getContent() instanceof RichContentMessage) {  // 图文消息

            String url = "";
            RichContentMessage mRichContentMessage = (RichContentMessage) message.getContent();
            // A non-empty extra takes priority over the message URL; either one is opened through
            // the same browser event.
            if (!TextUtils.isEmpty(mRichContentMessage.getExtra())) {

                url = mRichContentMessage.getExtra();

                EventBus.getDefault().post(new YspEvent.StartBrowserEvent(url));

            } else {
                url = ((RichContentMessage) message.getContent()).getUrl();

                EventBus.getDefault().post(new YspEvent.StartBrowserEvent(url));
            }

            return true;
        } else if (message.getContent() instanceof TextMessage) {
            String tel = ((TextMessage) message.getContent()).getContent();
            // A text message whose extra equals Globals.IM_MESSAGE_CONTACT is a contact card. The
            // text from its first line break onward is dialled.
            if (!(StringUtil.isEmpty(((TextMessage) message.getContent()).getExtra())) && Globals.IM_MESSAGE_CONTACT.equals(((TextMessage) message.getContent()).getExtra())) {
                EnterProtocolUtils.ringUp(mContext, "tel:" + tel.substring(tel.indexOf("\n"), tel.length()));
                return true;
            }
        } else if (message.getContent() instanceof FileMessage) {
            try {
                // The file URL becomes a GET download request that is posted on the event bus. Any
                // exception while reading it returns false instead of propagating.
                Uri uri = ((FileMessage) message.getContent()).getFileUrl();
                String url_download = uri.toString();
                XDownloadModel xDownloadModel = new XDownloadModel(uri.toString(),
                        "GET", "", "", "", "");

                EventBus.getDefault().post(new YspEvent.FileDownload(xDownloadModel));
                return true;
            } catch (Exception e) {
                return false;
            }

        }
        // Reached by location, unflagged text and unlisted types; these are logged and reported as
        // not handled.
        Log.d("Begavior", message.getObjectName() + ":" + message.getMessageId());
        return false;
    }

    /**
     * @param context
     * @param conversationType
     * @param targetId
     */
    private void startRealTimeLocation(final Context context, Conversation.ConversationType conversationType, String targetId) {
        // Starts the session in the SDK first, then opens the location screen with the
        // conversation type as its integer value and the target id. These are the same two extras
        // used at every launch of that activity in this class.
        RongIMClient.getInstance().startRealTimeLocation(conversationType, targetId);
        Intent intent = new Intent((FragmentActivity) (context), RealTimeLocationActivity.class);
        intent.putExtra("conversationType", conversationType.getValue());
        intent.putExtra("targetId", targetId);
        context.startActivity(intent);
    }

    /**
     * 加入位置共享
     */
    private void joinRealTimeLocation(final Context context, Conversation.ConversationType conversationType, String targetId) {

        // Joins the existing session and then opens the same screen with the same extras as a
        // newly started session.
        RongIMClient.getInstance().joinRealTimeLocation(conversationType, targetId);

        Intent intent = new Intent((FragmentActivity) (context), RealTimeLocationActivity.class);
        intent.putExtra("conversationType", conversationType.getValue());
        intent.putExtra("targetId", targetId);
        context.startActivity(intent);
    }

    @Override
    public boolean onMessageLinkClick(Context context, String link) {
        // The checks run in order: phone link, then email, then web address. The email check looks
        // at the link without its first seven characters, while openEmailClient receives the full
        // link. Links matching none of them are still reported as handled.
        if (StringUtilSub.isTelPhoneLink(link)) {
            EnterProtocolUtils.ringUp(context, link);
        } else if (StringUtilSub.isEmailLink(link.substring(7, link.length()))) {
            EnterProtocolUtils.openEmailClient(context, link);
        } else if (StringUtilSub.isNetWorkAddr(link)) {
            EventBus.getDefault().post(new YspEvent.StartBrowserEvent(link));
        }
        return true;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, io.rong.imlib.model.Message message) {
        Log.e(TAG, "----onMessageLongClick");
        // Long-clicks are never consumed, so they always reach the default handling.
        return false;
    }

    private void deleteMessage(io.rong.imlib.model.Message message) {
        // Wraps the single message id in an array for the SDK's batch delete.
        RongIMClient.getInstance().deleteMessages(new int[]{message.getMessageId()}, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        Log.d(TAG, "onChanged " + connectionStatus);
        // Compares the status message strings instead of the enum values. Only the kicked-offline
        // status is forwarded; it is posted as the status object itself.
        if (connectionStatus.getMessage().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT.getMessage())) {
            Log.e(TAG, "账户在其他设备登陆");
            EventBus.getDefault().post(connectionStatus);
        }
    }

    @Override
    public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {

        // Only a conversation whose latest content is a contact notification is intercepted: it
        // opens the new-friend list and reports the click as handled. Every other click returns
        // false.
        MessageContent messageContent = uiConversation.getMessageContent();

        if (messageContent instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) messageContent;
            String contentString = textMessage.getExtra();

        } else if (messageContent instanceof ContactNotificationMessage) {
            Log.e(TAG, "---onConversationClick--ContactNotificationMessage-");

            Intent intent = new Intent(context, NewFriendListActivity.class);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId) {
        return false;
    }

    @Override
    public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId) {
        return false;
    }

    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
        return false;
    }

    @Override
    public boolean handleMessage(android.os.Message message) {
        // Handler.Callback is implemented, but every message is reported as unhandled.
        return false;
    }

    @Override
    public boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId) {
        // Only groups present in DemoContext's cache open the mention picker; for others this
        // returns false.
        GroupCreateInfo groupCreateInfo = DemoContext.getInstance().getOneResult(targetId);
        if (groupCreateInfo == null) {
            return false;
        }
        // The picker receives the group's member count and member list as extras under the action
        // string "@".
        Intent intent_seek = new Intent("@");
        intent_seek.putExtra("groupAcount", groupCreateInfo.getNumber());
        intent_seek.putExtra("groupMembers", groupCreateInfo.getGourpMembers());
        intent_seek.setClass(mContext, SeekContactsActivity.class);
        // The new-task flag allows the start from the stored context even when that context is not
        // an Activity.
        intent_seek.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent_seek);
        return true;
    }

    /**
     * 进群的接受广播
     * 修改本地 Group 的数据
     *
     * @param methodJson
     * @param groupId
     */
    public void joinGroup(JSONObject methodJson, String groupId) {
        try {
            // "data" is a JSON array of joining member uuids, and it is parsed before the cache
            // check, so bad data is caught and printed even for unknown groups.
            GroupCreateInfo groupCreateInfo = DemoContext.getInstance().getOneResult(groupId);
            String data = methodJson.getString("data");
            JSONArray array = new JSONArray(data);
            if (groupCreateInfo != null) {
                String gourpMembers = groupCreateInfo.getGourpMembers();
                int number = groupCreateInfo.getNumber();
                // Example: a cached count of 3 and data ["a","b"] give a count of 5, with each
                // uuid passed through addNewMemberUuid in turn. The count rises by one per entry,
                // whatever addNewMemberUuid does with that uuid.
                for (int i = 0; i < array.length(); i++) {
                    String addUuid = array.getString(i);
                    gourpMembers = StringUtilSub.addNewMemberUuid(gourpMembers, addUuid);
                    number++;
                    groupCreateInfo.setGourpMembers(gourpMembers);
                }
                // The new count is written through the three-argument update, and then the whole
                // modified object is stored.
                DemoContext.getInstance().updateGroupInfoById(groupId, String.valueOf(number), 3);
                DemoContext.getInstance().updateGroupInfoById(groupId, groupCreateInfo);
            } else {
                // A group missing from the cache is fetched whole from the server instead of being
                // patched.
                HttpMethods.getInstance().fetchGroupById(groupId, new GroupInfoSubscriber());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 编辑群的接受广播
     * 1，修改本地 Group 的数据
     * 2，刷新 RongIM 的数据
     *
     * @param methodJson
     * @param groupId
     */
    public void editGroup(JSONObject methodJson, String groupId) {
        try {
            // "data" is used as the group's name in the Group that refreshGroupInfo hands to the
            // SDK cache. The portrait is kept from the cached group.
            String data = methodJson.getString("data");
            GroupCreateInfo groupCreateInfo = DemoContext.getInstance().getOneResult(groupId);
            // Edit notices for groups missing from the cache are ignored.
            if (groupCreateInfo != null) {
                String portraitUri = groupCreateInfo.getPortraitUri();
                DemoContext.getInstance().updateGroupInfoById(groupId, data, 2);
                EventBus.getDefault().post(new EventModelObject(data));
                refreshGroupInfo(new Group(groupId, data, TextUtils.isEmpty(portraitUri) ? null : Uri.parse(portraitUri)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 退群的接受广播
     * 1，修改本地 Group 的数据
     * 2，刷新 RongIM 的数据
     *
     * @param methodJson
     * @param groupId
     */
    private void quitGroupNew(Conversation.ConversationType conversationType, String targetId, JSONObject methodJson, final String groupId) {
        try {
            final String userId;
            final String createUserId;
            // "data" is the leaving user's uuid. "create_user_id" is optional and defaults to an
            // empty string.
            userId = methodJson.getString("data");
            createUserId = methodJson.optString("create_user_id", "");
            final QuitGroupModel quitGroupModel = new QuitGroupModel();
            quitGroupModel.setGroupId(groupId);
            quitGroupModel.setUserId(userId);

            final GroupCreateInfo groupCreateInfo = DemoContext.getInstance().getOneResult(groupId);

            if (groupCreateInfo != null) {
                // If the leaving user is the current user, the group is removed locally and this
                // conversation's messages are cleared. Otherwise only that member is removed and a
                // QuitGroupModel is posted.
                if (StringUtilSub.judgeSame(userId, mySharedPreferences.getString("uuid", ""))) {
                    deleteGroup(userId, groupId);
                    RongIM.getInstance().clearMessages(conversationType, targetId);
                } else {
                    deleteMember(userId, createUserId, groupCreateInfo);
                    EventBus.getDefault().post(quitGroupModel);
                }
            } else {
                // When the group is not cached, the same decision is made only if a conversation
                // with this target id exists locally. Only the first matching conversation is
                // handled.
                RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                    @Override
                    public void onSuccess(List<Conversation> conversations) {
                        if (conversations != null) {
                            for (Conversation conversation : conversations) {
                                if (conversation.getTargetId().equals(targetId)) {
                                    if (StringUtilSub.judgeSame(userId, mySharedPreferences.getString("uuid", ""))) {
                                        Log.e("conversation", "删除的是我");
                                        deleteGroup(userId, groupId);
                                        RongIM.getInstance().clearMessages(conversationType, targetId);
                                    } else {
                                        // If the database row is still missing, the member removal
                                        // is retried once after 3000 ms; if the row is still
                                        // absent then, the removal is only logged.
                                        if (databaseUtil.findGroupById(groupId) == null) {
                                            // 本地群组信息可能尚未写入，稍后再尝试删除成员
                                            new Handler().postDelayed(new Runnable() {
                                                public void run() {
                                                    GroupCreateInfo groupCreateInfo1 = databaseUtil.findGroupById(groupId);
                                                    if (groupCreateInfo1 != null) {
                                                        deleteMember(userId, createUserId, groupCreateInfo1);
                                                    } else {
                                                        Log.e("groupCreateInfo1", "is null");
                                                    }
                                                }
                                            }, 3000);
                                        } else {
                                            deleteMember(userId, createUserId, databaseUtil.findGroupById(groupId));
                                        }
                                        // Posted at once, even when the member removal is still
                                        // waiting on the delayed retry.
                                        EventBus.getDefault().post(quitGroupModel);
                                    }
                                    return;
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 退群的接受广播之后群有剩余成员修改群成员信息
     *
     * @param userId
     * @param groupCreateInfo
     */
    private void deleteMember(String userId, String newCreateUserId, GroupCreateInfo groupCreateInfo) {

        // The creator id is overwritten whenever it differs from the notice's value, including the
        // empty default used when the notice lacks one.
        if (!newCreateUserId.equals(groupCreateInfo.getCreate_user_id())) {
            groupCreateInfo.setCreate_user_id(newCreateUserId);
        }
        // Removes only the leaving user's uuid from the member string; the stored count is not
        // changed here.
        String newmembers = StringUtilSub.removeOldMemberUuid(groupCreateInfo.getGourpMembers(), userId);
        groupCreateInfo.setGourpMembers(newmembers);
        // Writes the modified object back through DemoContext by the group's id.
        DemoContext.getInstance().updateGroupInfoById(groupCreateInfo.getId(), groupCreateInfo);
    }


    /**
     * 删除自己所在的群之后进行的数据清理
     *
     * @param userId
     * @param groupId
     */
    private void deleteGroup(String userId, String groupId) {

        // The cache and database updates run only when both DemoContext collections exist; the SDK
        // quit and the ClearGroupNumber event run in every case.
        Map<String, Group> groupMap = DemoContext.getInstance().getGroupMap();
        List<GroupCreateInfo> mResultList = DemoContext.getInstance().getResult();
        List<GroupCreateInfo> newResultList = new ArrayList<>();

        if (groupMap != null && mResultList != null) {
            groupMap.remove(groupId);
            // Rebuilds the result list without the group, so [g1, g2, g3] becomes [g1, g3] when g2
            // is removed.
            for (GroupCreateInfo groupCI : mResultList) {
                if (!groupCI.getId().equals(groupId)) {
                    newResultList.add(groupCI);
                }
            }
            DemoContext.getInstance().setGroupMap(groupMap);
            DemoContext.getInstance().setResult(newResultList);
            //数据库模型数据更新
            databaseUtil.delateGroup(groupId);
        }
        // On success, the remaining cached groups are broadcast as a SyncGroupEvent on the SDK's
        // own bus, and a ConnectEvent is posted on the default bus.
        RongIM.getInstance().getRongIMClient().quitGroup(groupId,
                new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        if (DemoContext.getInstance().getGroupMap() != null) {
                            RongContext.getInstance().getEventBus().post(new Event.SyncGroupEvent(new ArrayList<>(DemoContext.getInstance().getGroupMap().values())));
                        }
                        EventBus.getDefault().post(new YspEvent.ConnectEvent());
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                        Log.d(TAG, "-----------QUIT EORROR");
                    }
                });

        // Posted right away, before the SDK confirms the quit, and it carries the user id, not the
        // group id.
        ClearGroupNumber clearGroupNumber = new ClearGroupNumber();
        clearGroupNumber.setUserId(userId);
        EventBus.getDefault().post(clearGroupNumber);


    }

}

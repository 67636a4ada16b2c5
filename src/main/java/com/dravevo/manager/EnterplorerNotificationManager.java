/*
 * Turns an incoming chat Message into a system notification. A Builder supplies the context and a
 * sound flag. showNotification checks whether alerts are wanted, looks up the sender's name,
 * builds preview text through MessageType and fills a NotificationMessageModel. baseNotification
 * then wraps the model in a view intent aimed at the conversation and passes it to
 * CommonNotification together with the stored badge count. Alert settings and the badge count are
 * read from the ysp_rongCloud preferences.
 */
package com.dravevo.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.dravevo.common.Globals;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.enterplorer.R;
import com.dravevo.model.NotificationMessageModel;
import com.dravevo.model.UserInfo;

import io.rong.app.utils.CommonNotification;
import io.rong.imkit.RongContext;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

public class EnterplorerNotificationManager {

    private SharedPreferences mySharedPreferences = null;
    private Context context = null;
    private boolean shouldSound = false;

    /**
     * The context must be set before build because the constructor dereferences it; sound defaults
     * to off.
     */
    public static class Builder {
        private Context context = null;
        private boolean shouldSound = false;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setSound(boolean shouldSound) {
            this.shouldSound = shouldSound;
            return this;
        }

        public EnterplorerNotificationManager build() {
            return new EnterplorerNotificationManager(this);
        }

    }

    private EnterplorerNotificationManager(Builder builder) {
        // The application context is kept, so the manager does not hold on to the component that
        // built it.
        this.context = builder.context.getApplicationContext();
        this.shouldSound = builder.shouldSound;
        mySharedPreferences = context.getSharedPreferences("ysp_rongCloud", Context.MODE_PRIVATE);
    }

    public void showNotification(Message message) {
        // Notifies only while Globals.MESSAGE_FRAGMENT_STATUS is 0 and the "message_alert_enable"
        // preference is on; a missing preference counts as enabled.
        if (Globals.MESSAGE_FRAGMENT_STATUS == 0 && (mySharedPreferences == null || mySharedPreferences.getBoolean("message_alert_enable", true))) {
            final DatabaseUtil databaseUtil = new DatabaseUtil();
            final UserInfo userInfo = databaseUtil.queryUserInfoByid(message.getSenderUserId());

            String userName = "";
            if (userInfo != null)
                userName = userInfo.getName();

            // Prefixes the sender's name and a colon when the name is known: sender "admin" with
            // text "hi" gives "admin:hi", while an unknown sender gives just "hi".
            String contentText = (TextUtils.isEmpty(userName) ? "" : userName + ":") + MessageType(message.getContent());

            final NotificationMessageModel nmm = new NotificationMessageModel();
            nmm.setConversationType(String.valueOf(message.getConversationType()));
            nmm.setTargetId(message.getTargetId());
            nmm.setSenderUserId(message.getSenderUserId());
            nmm.setNotificationContent(contentText);
            nmm.setNotifiState(true);
            nmm.setNotifiWhere(false);
            nmm.setUserInfo(userInfo);

            final MessageContent messageContent = message.getContent();
            // Rich-content messages carry their URL as extra content; every other message type
            // gets an empty string.
            if (messageContent instanceof RichContentMessage) {
                final RichContentMessage contentMessage = (RichContentMessage) messageContent;
                nmm.setOnlyContent(contentMessage.getUrl());
            } else {
                nmm.setOnlyContent("");
            }

            baseNotification(nmm);
        }
    }

    private void baseNotification(final NotificationMessageModel nmm) {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        final Uri uri = Uri.parse("rong://" + RongContext.getInstance().getPackageName()).buildUpon().appendPath("conversation")
                .appendPath(nmm.getConversationType()).appendQueryParameter("targetId", nmm.getTargetId())
                .build();
        intent.setData(uri);
        intent.putExtra("notificationState", nmm.isNotifiState());
        intent.putExtra("notificationWhere", nmm.isNotifiWhere());

        // The badge count comes from the "sp_badge_num" preference and defaults to 0.
        final CommonNotification commonNotification = new CommonNotification(intent, context.getString(R.string.app_name),
                nmm.getNotificationContent(), nmm.getOnlyContent(), nmm.getUserInfo(), shouldSound,
                mySharedPreferences.getInt("sp_badge_num", 0));

        commonNotification.showNotification();
    }

    /**
     * Maps the content class to preview text: text and rich content give their own text, image,
     * voice and location give fixed bracketed labels, and any other type gives an empty string.
     */
    public String MessageType(MessageContent message) {
        String contextStr = "";
        if (message instanceof TextMessage) {
            final TextMessage textMessage = (TextMessage) message;
            contextStr = textMessage.getContent();// 文本
        } else if (message instanceof ImageMessage) {
            contextStr = "[图片]";
        } else if (message instanceof VoiceMessage) {
            contextStr = "[语音]";
        } else if (message instanceof RichContentMessage) {
            final RichContentMessage richContentMessage = (RichContentMessage) message;
            contextStr = richContentMessage.getContent();
        } else if (message instanceof LocationMessage) {
            contextStr = "[位置]";
        }
        return contextStr;
    }
}

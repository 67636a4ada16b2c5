/*
 * Handles Rong push notifications. When a notification arrives, it is only logged and the method
 * returns false. A click opens the matching conversation in a new task and returns true.
 */
package com.dravevo.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import io.rong.imkit.RongContext;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

/**
 * 融云推送消息接收Receiver
 */

public class EnterplorerNotificationReceiver extends PushMessageReceiver {
    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage pushNotificationMessage) {
        Log.e(EnterplorerNotificationReceiver.class.getSimpleName(), "收到融云推送的消息");
        return false;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage pushNotificationMessage) {
        Intent intent = new Intent();
        Uri uri = Uri.parse("rong://" + RongContext.getInstance().getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(pushNotificationMessage.getConversationType().getName())
                .appendQueryParameter("targetId", pushNotificationMessage.getTargetId()).build();
        intent.setData(uri);
        intent.putExtra("notificationState", true);
        intent.putExtra("notificationWhere", false);//false 从通知点击进入  true从别处进入
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The intent names no component, so the activity to open is resolved by matching the URI
        // data.
        context.startActivity(intent);
        return true;
    }
}

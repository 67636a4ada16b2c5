/*
 * Handles a fired reminder alarm. The intent's "speech1" bundle holds a serialized NotifyInfo
 * under "speech". Its speech content becomes the text of a system notification. The same
 * NotifyInfo is then passed to AlarmDialogActivity, which starts in a new task, inside a
 * "bundleObj" bundle under "notifiInfo".
 */
package com.dravevo.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.dravevo.enterplorer.R;
import com.dravevo.model.NotifyInfo;
import com.dravevo.ui.activity.AlarmDialogActivity;

/**
 * 闹钟广播接收类，展示提醒通知并打开提醒对话框
 */
public class AlarmSeceiver extends BroadcastReceiver {

    /**
     * showNotification overwrites this on each delivery, so it holds only the latest reminder
     * received.
     */
    private NotifyInfo notifyInfo = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("测试", "闹钟提醒相关操作");
        showNotification(context, intent);
    }

    /**
     * 展示通知
     */
    public void showNotification(Context context, Intent data) {
        Bundle bundle = data.getBundleExtra("speech1");
        notifyInfo = (NotifyInfo) bundle.getSerializable("speech");
        Intent mIntent = new Intent();
        mIntent.setAction(Intent.ACTION_VIEW);
        Log.d(AlarmSeceiver.class.getSimpleName(), "onPushMessageArrive-url:");
        PendingIntent.getActivity(context, 0, mIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        final Notification notification;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            Log.e("sdk version ", "sdk version < 11");
            notification = null;
        } else {
            String msgContext = notifyInfo.getSpeechRecognition().getContent();
            System.out.println("提醒消息" + msgContext);
            // setDefaults(-1) turns on every default: sound, vibration and lights. Auto-cancel
            // removes the notification once it is tapped.
            notification = new Notification.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("消息提醒")
                    .setContentText(msgContext)
                    .setAutoCancel(true)
                    .setDefaults(-1)
                    .build();
        }
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Every reminder uses the fixed id 0, so a new one replaces the previous notification
        // instead of stacking beside it.
        nm.notify(0, notification);
        Intent mIntent2 = new Intent();
        mIntent2.setClass(context, AlarmDialogActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("notifiInfo", notifyInfo);
        mIntent2.putExtra("bundleObj", mBundle);
        // An activity started from a receiver context needs this flag.
        mIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mIntent2);
    }
}

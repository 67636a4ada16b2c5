// Stand-in for the RongCloud push SDK's receiver: a push arrives as a broadcast with the action
// ACTION_ARRIVED or ACTION_CLICKED and the extras "conversationType" (a type name such as
// "private") and "targetId"; it is handed to the app's hooks.
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.imlib.model.Conversation;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String ACTION_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotificationMessage message = new PushNotificationMessage(
                Conversation.ConversationType.fromName(intent.getStringExtra("conversationType")),
                intent.getStringExtra("targetId"));
        // Hook results are dropped here, whereas in the RongCloud SDK a false result makes the SDK
        // show its own notification, or handle the click itself.
        if (ACTION_CLICKED.equals(intent.getAction())) {
            onNotificationMessageClicked(context, message);
        } else if (ACTION_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, message);
        }
    }

    public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage message);

    public abstract boolean onNotificationMessageClicked(Context context, PushNotificationMessage message);
}

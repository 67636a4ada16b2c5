/*
 * Relays a push broadcast to the splash screen. If the intent carries a non-empty URL under
 * PUSH_URL, SplashActivity starts in a new task with that URL under EXTRA_MAIN_PUSH_DATA. A
 * missing or empty URL does nothing.
 */
package com.dravevo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dravevo.ui.activity.SplashActivity;

/**
 * 处理推送消息的广播
 */
public class PushNotificationReceiver extends BroadcastReceiver {


    public static final String PUSH_URL = "com.dravevo.enterplorer.push.url";
    public static final String EXTRA_MAIN_PUSH_DATA = "com.dravevo.enterplorer.splash.main.push.msg";

    @Override
    public void onReceive(Context context, Intent intent) {
        String url = intent.getStringExtra(PUSH_URL);
        if (!TextUtils.isEmpty(url)) {
            Intent splashIntent =new Intent(context, SplashActivity.class);
            // A receiver context is not an activity, so starting an activity from it needs a new
            // task.
            splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            splashIntent.putExtra(EXTRA_MAIN_PUSH_DATA, url);
            context.startActivity(splashIntent);
        }
    }
}

// Stand-in for the RongCloud push client (io.rong.push): no vendor push service can be had here,
// so registering a channel only notes it; notifications reach PushMessageReceiver as broadcasts.
package io.rong.push;

import android.content.Context;
import android.util.Log;

public class RongPushClient {

    private static final String TAG = "RongPushClient";

    public static void registerHWPush(Context context) {
        Log.d(TAG, "HW push channel registered for " + context.getPackageName());
    }

    public static void registerMiPush(Context context, String appId, String appKey) {
        Log.d(TAG, "Mi push channel registered for " + context.getPackageName() + " app " + appId);
    }
}

/*
 * Wraps an Android SharedPreferences file opened by name, choosing the open mode from the platform
 * version when constructed.
 */
package com.iflytek.base.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

final class SharedPrefsStore implements PrefsStore {

    private SharedPreferences prefs;

    public SharedPrefsStore(Context context, String name) {
        int mode = Context.MODE_PRIVATE;
        // Honeycomb and older releases keep MODE_PRIVATE; only newer ones switch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            // 多进程模式
            mode = 4;
        }
        prefs = context.getSharedPreferences(name, mode);
    }
}

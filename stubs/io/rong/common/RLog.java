// Stand-in for the RongCloud IM SDK's logger (io.rong.common.RLog): writes to android.util.Log.
package io.rong.common;

import android.util.Log;

public class RLog {

    public static int e(String tag, String msg) {
        return Log.e(tag, msg);
    }
}

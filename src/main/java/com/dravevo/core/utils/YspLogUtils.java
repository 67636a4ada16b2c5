/*
 * Every method goes through FileLogger.getInstance(), so the flags set by config apply to the same
 * singleton that later p2, p3 and p4 calls write through. Logcat output does not depend on config:
 * every line appears at debug level under one tag.
 */
package com.dravevo.core.utils;

import android.util.Log;

import com.dravevo.core.manager.FileLogger;

/**
 * Levelled log: p2 and p3 go to the basic log files, p4 to the trace log file, each only while
 * config has switched that log on. Every line also goes to logcat.
 */
public final class YspLogUtils {
    private static final String TAG = "YspLog";

    private YspLogUtils() {
    }

    /**
     * Same order as FileLogger.setLogFlags: the trace (p4) log first, then the basic (p2, p3) log.
     */
    public static void config(boolean traceLog, boolean basicLog) {
        FileLogger.getInstance().setLogFlags(traceLog, basicLog);
    }

    public static void p2(String log) {
        Log.d(TAG, log);
        // Whether the line reaches a file is decided inside FileLogger by the basic-log flag.
        FileLogger.getInstance().logToP2File(log);
    }

    public static void p3(String log) {
        Log.d(TAG, log);
        FileLogger.getInstance().logToP3File(log);
    }

    public static void p4(String log) {
        Log.d(TAG, log);
        // Governed by the trace-log flag, the first argument of config.
        FileLogger.getInstance().logToP4File(log);
    }
}

/*
 * Every method passes straight through to the matching android.util.Log call and returns its
 * result, the number of bytes written; the tag comes from the caller, and TAG is used only by
 * isDebugEnabled.
 */
package com.iflytek.yd.log;

import android.util.Log;

/**
 * Logging front end of the speech modules over android.util.Log. Several names write at the same
 * level (d, debug and logDebug at debug; e, error and logError at error), so callers from the
 * different modules keep their own wording.
 */
public class Logger {
    /**
     * Only the check for debug output uses this tag; messages keep whatever tag their caller
     * gives.
     */
    private static final String TAG = "SPEECH";

    /**
     * Debug output is on when the platform log lets debug lines of the speech tag through.
     */
    public static boolean isDebugEnabled() {
        // Log.isLoggable defaults to INFO, so this is false unless the level of the SPEECH tag is
        // lowered, e.g. with setprop log.tag.SPEECH DEBUG; VadFileLog records audio only while it
        // is true.
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static int d(String tag, String msg) {
        return Log.d(tag, msg);
    }

    public static int e(String tag, String msg) {
        return Log.e(tag, msg);
    }

    /**
     * Verbose lines are the lowest level and are often filtered out by the platform.
     */
    public static int verbose(String tag, String msg) {
        return Log.v(tag, msg);
    }

    public static int debug(String tag, String msg) {
        return Log.d(tag, msg);
    }

    public static int debug(String tag, String msg, Throwable tr) {
        return Log.d(tag, msg, tr);
    }

    public static int info(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public static int info(String tag, String msg, Throwable tr) {
        return Log.i(tag, msg, tr);
    }

    public static int warn(String tag, String msg) {
        return Log.w(tag, msg);
    }

    public static int warn(String tag, String msg, Throwable tr) {
        return Log.w(tag, msg, tr);
    }

    public static int error(String tag, String msg) {
        return Log.e(tag, msg);
    }

    public static int error(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }

    /**
     * Plain messages without a level of their own are written at info level.
     */
    public static int log(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public static int log(String tag, String msg, Throwable tr) {
        // The Throwable form of log also stays at info level.
        return Log.i(tag, msg, tr);
    }

    public static int logDebug(String tag, String msg) {
        return Log.d(tag, msg);
    }

    public static int logError(String tag, String msg) {
        return Log.e(tag, msg);
    }

    /**
     * exception and logException both behave exactly like error with a Throwable.
     */
    public static int exception(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }

    public static int logException(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }

    /**
     * Writes the message with the stack trace of tr at verbose level.
     */
    public static int trace(String tag, String msg, Throwable tr) {
        return Log.v(tag, msg, tr);
    }
}

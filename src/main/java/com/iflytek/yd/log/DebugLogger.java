/*
 * Passes every message on to Logger with a session time prefix; mark and reset bracket a session,
 * and the one static mark is shared by every caller in the process.
 */
package com.iflytek.yd.log;

import android.os.SystemClock;

/**
 * Timing trace for one speech session. mark() sets the start of the session; from then on every
 * line carries the milliseconds passed since that mark, e.g. "[+120ms] onStopReco begin".
 * reset() drops the mark, and lines go out without the time until the next mark().
 */
public class DebugLogger {
    /**
     * -1 means no mark; elapsedRealtime is never negative, so any real mark is 0 or more.
     */
    private static long markTime = -1;

    public static synchronized void mark() {
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so the
        // difference stays valid.
        markTime = SystemClock.elapsedRealtime();
    }

    public static synchronized void reset() {
        markTime = -1;
    }

    /**
     * Synchronized with mark and reset so the mark it reads is always the latest one.
     */
    private static synchronized String stamp(String msg) {
        if (markTime < 0) {
            return msg;
        }
        return "[+" + (SystemClock.elapsedRealtime() - markTime) + "ms] " + msg;
    }

    public static int verbose(String tag, String msg) {
        return Logger.verbose(tag, stamp(msg));
    }

    /**
     * The Throwable form of verbose goes through Logger.trace, which also writes at verbose level.
     */
    public static int verbose(String tag, String msg, Throwable tr) {
        return Logger.trace(tag, stamp(msg), tr);
    }

    public static int debug(String tag, String msg) {
        return Logger.debug(tag, stamp(msg));
    }

    public static int debug(String tag, String msg, Throwable tr) {
        return Logger.debug(tag, stamp(msg), tr);
    }

    public static int info(String tag, String msg) {
        return Logger.info(tag, stamp(msg));
    }

    /**
     * log goes out at info level through Logger.log.
     */
    public static int log(String tag, String msg) {
        return Logger.log(tag, stamp(msg));
    }

    public static int warn(String tag, String msg) {
        return Logger.warn(tag, stamp(msg));
    }
}

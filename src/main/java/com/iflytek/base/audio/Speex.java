/*
 * Static wrappers around a native speech library that is loaded once when the class is first used.
 * If loading fails, the flag stays false and every wrapper returns -1 or null without calling the
 * native method, which would otherwise throw. Callers create the native object, then pass each
 * frame to appendData and read it back with getWavData, and finally call destroy.
 */
package com.iflytek.base.audio;

import com.iflytek.yd.log.Logger;

public class Speex {
    private static final String TAG = "Speex";
    private static boolean mIsJniLoaded = false;

    static {
        try {
            System.loadLibrary("speex_yd_v1");
            mIsJniLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            Logger.logException(TAG, "loadLibrary speex_yd_v1 error", e);
        }
    }

    public static boolean isJniLoaded() {
        return mIsJniLoaded;
    }

    public static int create() {
        if (mIsJniLoaded) {
            return nativeCreate();
        }
        return -1;
    }

    public static int destroy() {
        if (mIsJniLoaded) {
            return nativeDestroy();
        }
        return -1;
    }

    public static int appendData(byte[] pcm_data, int size) {
        if (mIsJniLoaded) {
            return nativeAppendData(pcm_data, size);
        }
        return -1;
    }

    public static byte[] getWavData() {
        if (mIsJniLoaded) {
            return nativeGetWavData();
        }
        return null;
    }

    private static native int nativeCreate();

    private static native int nativeDestroy();

    private static native int nativeAppendData(byte[] pcm_data, int size);

    private static native byte[] nativeGetWavData();
}

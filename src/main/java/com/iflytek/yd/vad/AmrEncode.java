/*
 * Wraps a native encoder whose library is loaded once when the class loads; each public method
 * forwards to its native counterpart only if that load succeeded, otherwise returning -1 or null.
 */
package com.iflytek.yd.vad;

import com.iflytek.yd.log.Logger;

/**
 * 音频编码类
 */
public class AmrEncode {

	/**
	 * Set only by the static initializer; a failed load is logged and leaves it false for the
	 * lifetime of the class.
	 */
	private static boolean mIsloaded = false;

	static {
		try {
			System.loadLibrary("audio_yd_v1");
			mIsloaded = true;
		} catch (UnsatisfiedLinkError e) {
			Logger.log("", "", e);
		}
	}

	public static boolean isJniLoaded() {
		return mIsloaded;
	}

	private static native int nativeInit(int mode);

	public static int init(int mode) {
		return mIsloaded ? nativeInit(mode) : -1;
	}

	private static native byte[] nativeInput(byte[] data, int len);

	public static byte[] input(byte[] data, int len) {
		return mIsloaded ? nativeInput(data, len) : null;
	}

	private static native int nativeDinit();

	public static int dinit() {
		return mIsloaded ? nativeDinit() : -1;
	}
}

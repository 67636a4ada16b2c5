/*
 * Static bridge to a native engine whose JniSpeak takes text with speed, volume, pitch and mode,
 * plus parameter get/set and create/stop calls. Output audio, resource reads, progress and watch
 * events enter through the static onJni*CB methods. Each of these forwards to the single
 * IAisoundCallback set by setAisoundCallbak and drops the event when none is set. loadLibrary must
 * succeed before any native method can link.
 */
package com.iflytek.yd.aisound;

import android.util.Log;

public class Aisound {

	private static boolean mIsJniLoaded = false;
	/**
	 * Only one listener is kept; each call to setAisoundCallbak replaces the previous one.
	 */
	private static IAisoundCallback mAisoundListener;
	private static final String LIB_NAME = "aisound5_yd_v3";

	public interface IAisoundCallback {
		public void onOutPutCallBack(int outputRate, byte[] outputArry);

		public void onReadResCallBack(int type, int begin, int len);

		public void onProcessCallBack(int procBegin);

		public void onJniWatchCallBack(int async, String tag);
	}

	public static boolean isJniLoaded() {
		return mIsJniLoaded;
	}

	public static void setAisoundCallbak(IAisoundCallback listener) {
		mAisoundListener = listener;
	}

	public static int setParam(int id, int value) {
		return JniSetParam(id, value);
	}

	public static int getParam(int id) {
		return JniGetParam(id);
	}

	public static void onJniOutputCB(int outputRate, byte[] outputArry) {
		if (mAisoundListener != null)
			mAisoundListener.onOutPutCallBack(outputRate, outputArry);
	}

	public static void onJniReadResCB(int type, int begin, int len) {
		if (mAisoundListener != null)
			mAisoundListener.onReadResCallBack(type, begin, len);
	}

	/**
	 * Only procBegin is forwarded; procLen is not passed to the listener.
	 */
	public static void onJniProcessCB(int procBegin, int procLen) {
		if (mAisoundListener != null)
			mAisoundListener.onProcessCallBack(procBegin);
	}

	public static void onJniWatchCB(int async, String tag) {
		if (mAisoundListener != null)
			mAisoundListener.onJniWatchCallBack(async, tag);
	}

	/**
	 * If the library is already loaded, it returns true without loading again. On failure it logs,
	 * leaves the flag false and returns false, so the caller can retry with another path.
	 */
	public static boolean loadLibrary(String path) {
		if (mIsJniLoaded)
			return mIsJniLoaded;

		try {
			System.load(path);
			mIsJniLoaded = true;
		} catch (UnsatisfiedLinkError e) {
			Log.d("Aisound", "loadLibrary error", e);
		} catch (Exception e) {
			Log.d("Aisound", "loadLibrary error", e);
		}

		return mIsJniLoaded;
	}

	// C API
	public static native String JniGetVersion();

	public static native int JniReadResCopy(int type, byte[] buffer);

	public static native int JniCreate(int[] fareas);

	public static native int JniDestory();

	public static native int JniSetParam(int id, int value);

	public static native int JniGetParam(int id);

	public static native int JniSpeak(String text, int speed, int volume, int pitch, int channel, int mode, int textType);
	
	public static native int JniStop();
}

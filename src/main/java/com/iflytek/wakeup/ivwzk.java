/*
 * Wraps a native wake-word engine that is loaded from a shared library and driven through static
 * create, model, audio, parameter and destroy calls. Events come back in through onCallMessage. It
 * stores the keyword ID and score, or the start and end times, in static fields, then posts a
 * message to a main-looper Handler. That Handler reads the stored fields and calls the registered
 * IWakeCallback. init has to run first, so that the callback is set and the library is loaded
 * before any Jni method is used.
 */
package com.iflytek.wakeup;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.List;

public class ivwzk {
	
	/**
	 * Event codes that arrive as nPara in onCallMessage and become Message.what; only
	 * MSG_HAVE_WAKEUP and MSG_WAKEUP_TIME have a case in the handler.
	 */
	public static final int MSG_HAVE_WAKEUP = 1280;
	public static final int MSG_ENROLL_FAIL = 1281;
	public static final int MSG_ENROLL_OK = 1282;
	public static final int MSG_ENROLL_DONE = 1283;
	public static final int MSG_WAKEUP_TIME = 1285;

	private static final String TAG = "ivwzk";

	private static IWakeCallback mWakeCallback;

	/**
	 * Written by onCallMessage on the calling thread and read later on the main thread, so a
	 * second event that arrives before the first is handled overwrites these values.
	 */
	private static int g_nStartMS = 0;
	private static int g_nEndMS = 0;
	private static int g_nKeyWordID = 0;
	private static int g_nCMScore = 0;

	private static boolean mIsJniLoaded = false;
	private static boolean mIsIVWCreated = false;

	/**
	 * Bound to the main looper, so onWakeResult runs on the main thread whatever thread posted the
	 * message.
	 */
	private static Handler mMsgHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "handleMessage, msg is " + msg.what);
			switch (msg.what) {
			case MSG_HAVE_WAKEUP:
				mWakeCallback.onWakeResult(g_nKeyWordID, g_nCMScore);
				Log.d(TAG, "wake up, MSG_HAVE_WAKEUP:" + MSG_HAVE_WAKEUP);
				break;
			case MSG_WAKEUP_TIME:
				Log.d(TAG, "wake up, MSG_WAKEUP_TIME:" + MSG_WAKEUP_TIME);
				break;
			default:
				Log.d(TAG, "unkown  message: " + msg.what);
				break;
			}
		};
	};

	public interface IWakeCallback {
		public void onWakeResult(int nKeyID, int nScore);

		public void onWakeBuffer(String strAudio, int nAudioLen, int nOffset,
				List<byte[]> Audio, int nFlag);

		public void onWakeError(int iError);
	}

	/**
	 * The library path is built by plain concatenation, so path must end with a separator: "dir/"
	 * gives "dir/lib/libIvw35.so".
	 */
	public static void init(IWakeCallback listener, String path) {
		mWakeCallback = listener;
		loadLibrary(path + "lib/libIvw35.so");
	}

	/**
	 * For MSG_WAKEUP_TIME, nCode becomes the start time and nKeyID the end time; any other nPara
	 * stores nKeyID as keyword ID and nCode as score. It returns 0 in every case.
	 */
	public static int onCallMessage(int nKeyID, int nCode, int nPara) {

		if (MSG_WAKEUP_TIME == nPara) {
			g_nStartMS = nCode;
			g_nEndMS = nKeyID;
		} else {
			g_nKeyWordID = nKeyID;
			g_nCMScore = nCode;
		}
		Log.d(TAG, "--> onCallMessage in, MsgID: = " + nPara);
		Log.d(TAG, "--> onCallMessage in, KeyID: = " + nKeyID);
		Log.d(TAG, "--> onCallMessage in, CMScore: = " + nCode);

		// obtainMessage sets what to nPara, and a zero delay queues the message at once for the
		// main looper.
		Message s_msg = mMsgHandler.obtainMessage(nPara);
		mMsgHandler.sendMessageDelayed(s_msg, 0);

		Log.d(TAG, "--> onCallMessage over");

		return 0;
	}

	public static int IvwCreate(byte[] res, int size) {
		// The created flag is set after the native call returns, and the native result is returned
		// unchanged.
		int ret = JniCreate(res, size);
		mIsIVWCreated = true;
		Log.d(TAG, "IvwCreate Create = " + ret);
		return ret;
	}

	public static void IvwCreateModel(byte[] res, int size) {
		int ret = JniCreateModel(res, size);
		Log.d(TAG, "IvwCreateModel Create = " + ret);
	}

	public static void IvwReleaseModel() {
		int ret = JniReleaseModel();
		Log.d(TAG, "IvwCreate Create = " + ret);
	}

	public static void IvwDestory() {
		JniDestroy();
		mIsIVWCreated = false;
		Log.d(TAG, " IvwDestory engine destoryed!");
	}

	public static int IvwProcessAudioData(byte[] data, int len) {
		int ret = JniProcessData(data, len);
		return ret;
	}

	public static int IvwSetParam(int param, int value, int keyword) {
		int ret = JniSetParam(param, value, keyword);
		Log.d(TAG, "-> setParam ID =" + keyword + " value =  " + value
				+ "  ret =" + ret);
		return ret;
	}

	/**
	 * This is an instance method, yet it reads the static flag shared by all callers.
	 */
	public boolean IvwIsCreated() {
		return mIsIVWCreated;
	}

	private static native int JniCreate(byte[] res, int size);

	private static native int JniCreateModel(byte[] res, int size);

	private static native int JniReleaseModel();

	private static native int JniDestroy();

	private static native int JniProcessData(byte[] data, int len);

	private static native int JniSetParam(int param, int value, int kwdid);

	public static native int JniIvpCreate(byte[] res, int size);

	public static native int JniIvpStart();

	public static native int JniIvpProcessData(byte[] data, int datalen);

	public static native int JniEndData();

	public static native int JniIvpGetThresh();

	public static native int JniIvpDestroy();

	public static native int JniReset();

	public static native int JniMergeRes(byte[] res, int size, String path);

	/**
	 * It loads at most once per process; when a load fails the flag stays false, so a later init
	 * tries again, and errors are only printed.
	 */
	private static void loadLibrary(String path) {
		if (!mIsJniLoaded) {
			try {
				System.load(path);
				mIsJniLoaded = true;
			} catch (UnsatisfiedLinkError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

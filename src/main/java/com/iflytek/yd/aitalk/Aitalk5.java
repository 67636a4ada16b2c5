/*
 * Static bridge to a native recognizer with grammar, lexicon, hot-word, audio append and
 * result-slot calls. The engine's message, result, file-open, file-read and mark requests enter
 * through the static on* methods. Each forwards to the one IAitalkCallback set by setCallback.
 * With no callback set, each returns 0, or "" for onJniGetMark. loadLibrary must link the library
 * before any Jni method is used, or the call fails with UnsatisfiedLinkError.
 */
package com.iflytek.yd.aitalk;

public class Aitalk5 {
	/**
	 * Shared by every on* method; setCallback replaces it, and null turns forwarding off.
	 */
	private static IAitalkCallback mCallback=null;	
	/**
	 * It loads at most once; a failed load is printed and leaves mIsJniLoaded false, so calling it
	 * again retries.
	 */
	public static void loadLibrary(String path) {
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
	
	public static boolean isJniLoaded()	{
		return mIsJniLoaded;
	}

	public static void setCallback(IAitalkCallback IAitalkcallback) {
		mCallback = IAitalkcallback;
	}

	// IAitalkCallback
	public interface IAitalkCallback {
		public int nativeOpenFile(String filename);

		public int nativeReadFile(int resID, int offsetIndex, int size);

		public int nativeMessage(int messageId);

		public int nativeResult();

		public String nativeGetMark();
	}

	// MsgCallback
	public static int onCallMessage(int code) {
		// The value returned by nativeMessage is ignored, and 0 is returned whatever happens.
		if (mCallback != null) {
			mCallback.nativeMessage(code);
		}
		return 0;
	}

	// ResultCallback
	public static int onCallResult() {
		// Like onCallMessage, it discards the callback's return value and returns 0.
		if (mCallback != null) {
			mCallback.nativeResult();
		}
		return 0;
	}

	// OnOpenFileCallback
	public static int onJniOpenFile(String resourceName) {
		// The callback's return value is passed straight back; 0 stands for the no-callback case.
		int ret = 0;
		if (mCallback != null) {
			ret = mCallback.nativeOpenFile(resourceName);
		}
		return ret;
	}

	// OnReadFileCallback
	public static int onJniReadFile(int resourceId, int offset, int size) {
		// This is the number of bytes the callback reports reading; it stays 0 when no callback is
		// set.
		int length = 0;
		if (mCallback != null) {
			length = mCallback.nativeReadFile(resourceId, offset, size);
		}
		return length;
	}

	// OnGetMarkCallback
	public static String onJniGetMark() {
		// It stays "" without a callback; with one, whatever nativeGetMark returns, including
		// null, is passed through.
		String strMark = "";
		if (mCallback != null) {
			strMark = mCallback.nativeGetMark();
		}
		return strMark;
	}

	public native static int JniGetResCount();

	public native static int JniGetEngineState();

	public native static int JniOnReadResource(byte[] buffer, int resourceId,
			int size);

	public native static int JniCreate(String strMode, int nEventMask);

	public native static int JniDestroy();

	public native static int JniGetItemNumber(int sloptype, int itemindex);

	public native static int JniGetSlotNumber(int itemindex);

	public native static int JniGetItemId(int sloptype, int itemindex,
			int slotindex);

	public native static String JniGetSlotName(int sloptype, int slotindex);

	public native static String JniGetItemText(int sloptype, int itemindex,
			int slotindex);

	public native static int JniGetSlotConfidence(int sloptype, int slotindex);

	public native static int JniGetConfidence(int index);

	public native static void JniStart(String strMode);

	public native static int JniStop();

	public native static int JniSetParam(int type, int value);

	public native static int JniAppendData(byte[] buffer, int size);

	public native static int JniEndData();

	public native static int JniBuildGrammar(byte[] buffer, int size);

	public native static int JniUpdateGrammar(String strMode);

	public native static int JniSetGrammarPath(String strMode);

	public native static int JniSetHotWords(String strMode, String[] hotwords,
			int weight);

	public native static int JniBeginLexicon(String strMode);

	public native static int JniEndLexicon(String strMode);

	public native static int JniAddLexiconItem(String strMode, int weight);

	public native static int JniAddLexiconItemPhoneme(String strText,
			String strPhone, int weight);

	public native static int JniRunTask();

	/**
	 * The field is initialized when the class loads, before any static method here can run, so
	 * loadLibrary always sees a defined value.
	 */
	private static boolean mIsJniLoaded = false;
}

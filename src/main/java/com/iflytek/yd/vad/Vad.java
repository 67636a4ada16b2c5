/*
 * Drives a native endpoint detector through one static handle shared by all callers. initialize
 * creates the handle at 16000 samples per second and applies default limits and flags; audio is
 * then pushed with checkVAD, results are pulled with fixFetchData, endData marks the end of input,
 * and uninitialize releases the handle. Each method that uses the handle returns 0, returns
 * ERROR_JNILOAD or clears the output buffers while the handle is 0, so calls before initialize or
 * after uninitialize never reach native code with it.
 */
package com.iflytek.yd.vad;

import com.iflytek.yd.log.Logger;
import com.iflytek.yd.speech.vad.VadData;

/**
 * vad端点检测算法
 */
public class Vad {

	private static final String TAG = "SPEECH_Vad";

	/**
	 * Parameter IDs passed to JniSetParam; VAD_PARAM_APP_KEY is also read back through
	 * JniGetParam.
	 */
	private static final int VAD_PARAM_RESPONSETIMEOUT = 0;	  // 超时等待语音输入的时间
	private static final int VAD_PARAM_SPEECHTAIL 	   = 1;	  // 默认尾点检测长度
	private static final int VAD_PARAM_SPEECHTIMEOUT   = 3;	  // speech最大时长
	private static final int VAD_PARAM_FEATUREENABLE   = 5;    // 语音特征是否输出
	private static final int VAD_PARAM_VADENABLE	   = 4;	  // vad是否启用
	private static final int VAD_PARAM_EARLYSTARTENABLE= 6;	  // 渐进输出
	private static final int VAD_PARAM_APP_KEY		   = 0x100; //应用程序参数

	private final static int VAD_DEF_SAMPLE = 16000;
	/**
	 * Returned by the setters whenever no handle exists, which includes a loaded library where
	 * initialize failed or was never called.
	 */
	private static final int ERROR_JNILOAD = -2;
	private static boolean mIsJniLoad = false;
	/**
	 * Native detector handle, where 0 means not initialized; being static, the class holds only
	 * one detector at a time.
	 */
	private static int mVadHandle = 0;

	static {
		try {
			System.loadLibrary("vad2_yd_v4");
			mIsJniLoad = true;
		} catch (UnsatisfiedLinkError e) {
			// A load failure only prints the trace, leaving mIsJniLoad false so initialize returns
			// false.
			e.printStackTrace();

		}
	}

	public static boolean initialize() {
		if (mIsJniLoad) {
			mVadHandle = JniInitialize(VAD_DEF_SAMPLE);
			// Defaults are applied only to a non-zero handle because setParam rejects calls
			// without one: response timeout 3000, speech tail 1500, speech timeout 30000, then
			// feature output, detection and early start enabled.
			if (mVadHandle != 0){
				setBeginPointParam(3000);
				setEndPointParam(1500);
				setSpeechTimeout(30000);
				setFeatrueEnable();
				setVadEnable();
				setEarlyStartEnable();
			}
			Logger.log(TAG, "initialize handle=" + mVadHandle);
			return mVadHandle != 0;
		} else {
			return false;
		}
	}
	/**
	 * 静音时间，等待超时为多少
	 * @param timeout
	 * @return ERROR_JNILOAD表示没有初始化，其它为设置结果
	 */
	public static int setBeginPointParam(int timeout) {
		return setParam(VAD_PARAM_RESPONSETIMEOUT, timeout);
	}

	/**
	 * 端点检测拖尾
	 * @param value
	 * @return ERROR_JNILOAD表示没有初始化，其它为设置结果
	 */
	public static int setEndPointParam(int value) {
		return setParam(VAD_PARAM_SPEECHTAIL, value);
	}

	/**
	 * 设置超时值
	 * @param value
	 * @return ERROR_JNILOAD表示没有初始化，其它为设置结果
	 */
	public static int setSpeechTimeout(int value) {
		return setParam(VAD_PARAM_SPEECHTIMEOUT, value);
	}

	/**
	 * 特征使能
	 *
	 * @return ERROR_JNILOAD表示没有初始化，其它为设置结果
	 */
	public static int setFeatrueEnable() {
		return setParam(VAD_PARAM_FEATUREENABLE, 1);
	}

	/**
	 * 特征禁用
	 * @return ERROR_JNILOAD表示没有初始化，其它为设置结果
	 */
	public static int setFeatrueDisable() {
		return setParam(VAD_PARAM_FEATUREENABLE, 0);
	}

	/**
	 * vad使能
	 * @return ERROR_JNILOAD表示没有初始化，其它为设置结果
	 */
	public static int setVadEnable() {
		return setParam(VAD_PARAM_VADENABLE, 1);
	}

	/**
	 * vad禁用
	 * @return ERROR_JNILOAD表示没有初始化，其它为设置结果
	 */
	public static int setVadDisable() {
		return setParam(VAD_PARAM_VADENABLE, 0);
	}

	/**
	 * 渐进输出使能
	 * @return ERROR_JNILOAD表示没有初始化，其它为设置结果
	 */
	public static int setEarlyStartEnable() {
		return setParam(VAD_PARAM_EARLYSTARTENABLE, 1);
	}

	/**
	 * 渐进输出禁用
	 * @return ERROR_JNILOAD表示没有初始化，其它为设置结果
	 */
	public static int setEarlyStartDisable() {
		return setParam(VAD_PARAM_EARLYSTARTENABLE, 0);
	}

	/**
	 * Vad反初始化
	 */
	public static void uninitialize() {
		if (mVadHandle != 0) {
			JniUninitialize(mVadHandle);
		}
		// Clearing the handle sends later calls back to their no-handle results, and a repeated
		// call only reassigns 0.
		mVadHandle = 0;
	}

	/**
	 * 端点检测重置函数
	 */
	public static void reset() {
		if (mVadHandle != 0) {
			JniReset(mVadHandle);
		}
	}

	/**
	 * 进行端点检测
	 * @param byData 音频数据
	 * @param len	音频数据长度
	 * @param vad	端点检测结果
	 * @return		端点检测状态，未初始化时返回0
	 */
	public static int checkVAD(byte[] byData, int len, VadData vad) {
		int nRet = 0;	   // 返回值
		if (mVadHandle == 0){
			return nRet;
		}
		// 将得到的数据送入vad中进行计算和分析。
		nRet = JniAppendData(mVadHandle, byData, len);
		// vad is touched only when a handle exists, so a null vad fails only after initialize;
		// JniCalcVolum takes no handle and runs after this chunk is appended.
		vad.volumeLevel = JniCalcVolum();			   // 返回音频的能量
		return nRet;
	}

	/**
	 * 获取端点信息
	 * @param vad	端点检测结果
	 * @return		端点检测状态，未初始化时返回0
	 */
	public static int fixFetchData(VadData vad){
		if(mVadHandle == 0){
			vad.wavData = null;
			vad.feaData = null;
			vad.cmpFeaData = null;
			return 0;
		}

		// JniFixFetchData runs before the other getters, and its status decides below whether the
		// buffers are copied out.
		vad.status = JniFixFetchData(mVadHandle);				   // 获取状态值
		vad.lastSpeechStart = JniGetLastSpeechPosStart(mVadHandle);// 语音开始位置
		vad.lastSpeechEnd = JniGetLastSpeechPosEnd(mVadHandle);    // 语音结束位置
		vad.lastSpeechQuality = JniGetLastSpeechQuality(mVadHandle);
		vad.lastSpeechFirstOut = JniGetLastSpeechFirstOut(mVadHandle);
		// 状态不为11时返回保存的音频与特征数据
		if (11 != vad.status) {
			// 获取音频数据wav与特征数据
			vad.wavData = JniGetWavData();
			vad.feaData = JniGetFeatureData();
			vad.cmpFeaData = JniGetCmpFeatureData();
		} else {
			// For status 11 all three buffers are set to null, as in the no-handle case, so
			// callers must check for null before using them.
			vad.wavData = null;
			vad.feaData = null;
			vad.cmpFeaData = null;
		}

		// Returns the same status stored in vad, or 0 when no handle exists.
		return vad.status;
	}

	/**
	 * 获取应用程序参数
	 * @return 返回参数值
	 */
	public static int getAppParam() {
		// Checks only that the library loaded, not the handle, since JniGetParam takes no handle,
		// so this can run before initialize.
		if (!mIsJniLoad) {
			return ERROR_JNILOAD;
		}
		return JniGetParam(VAD_PARAM_APP_KEY);
	}

	/**
	 * 设置应用程序参数接口
	 * @param jsonValue 应用程序参数字符串
	 * @return 设置结果，未初始化时返回ERROR_JNILOAD
	 */
	public static int setAppParam(String jsonValue) {
		// The integer value is fixed at 0 and the JSON text travels as paramStr; without a handle
		// this returns ERROR_JNILOAD.
		return setParam(VAD_PARAM_APP_KEY, 0, jsonValue);
	}

	/**
	 * 结束语音数据录入
	 */
	public static int endData() {
		int ret = 0;
		if (mVadHandle != 0) {
			// Without a handle the result is 0, the same value checkVAD and fixFetchData return in
			// that case.
			ret = JniEndAudioData(mVadHandle);
		}
		return ret;
	}

	private static int setParam(int paramID, int paramValue) {
		// Numeric parameters pass a null string to the native setter.
		return setParam(paramID, paramValue, null);
	}

	private static int setParam(int paramID, int paramValue, String paramStr) {
		int nRet;
		if (mVadHandle == 0) {
			nRet = ERROR_JNILOAD;
		} else {
			// Each native call is logged with its id, value and result, but paramStr is not
			// included in the log.
			nRet = JniSetParam(mVadHandle, paramID, paramValue, paramStr);
			Logger.log(TAG, "setParam id=" + paramID + " value=" + paramValue
					+ " ret=" + nRet);
		}
		return nRet;
	}

	private static native byte[] JniGetFeatureData();
	private static native byte[] JniGetCmpFeatureData();
	private static native int JniInitialize(int sampleRate);
	private static native void JniUninitialize(int handle);
	private static native void JniReset(int handle);
	private static native int JniAppendData(int handle, byte[] pBytes, int size);
	private static native int JniFixFetchData(int handle);
	private static native int JniGetLastSpeechPosStart(int handle);
	private static native int JniGetLastSpeechPosEnd(int handle);
	private static native int JniGetLastSpeechQuality(int handle);
	private static native int JniGetLastSpeechFirstOut(int handle);
	private static native byte[] JniGetWavData();
	private static native int JniSetParam(int handle, int paramID, int paramValue, String paramStr);
	private static native int JniGetParam(int paramID);
	private static native int JniCalcVolum();
	private static native int JniEndAudioData(int handle);
}

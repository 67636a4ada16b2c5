/*
 * Reads a PCM file in chunks, keeping all state in static fields. initFile opens the file and
 * skips its 44-byte header. readData then returns chunks until the end of the file. onTestFinish
 * closes the file and moves the current id and error code into the "last" fields.
 */
package com.iflytek.base.recorder;

import android.util.Log;

import com.iflytek.yd.log.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PcmTestFile {
	final static private String TAG = "SPEECH_PcmTestFile";
	// pcm文件的文件头长度
	final static private int HEAD_LEN = 44;

	static private RandomAccessFile mTestRecordFile = null;

	static private int mLastErrorCode = 0;
	static private String mCurrentTestId = null;
	static private int mTestFromWhere = 0;
	static private String mLastTestId = null;

	/**
	 * Returns from on success and 0 on failure. A time-based id is made only when from is
	 * positive, so a failed open leaves the earlier mCurrentTestId in place.
	 */
	public static synchronized int initFile(String filepath, int from) {

		if (null != mTestRecordFile) {
			closeFile();
		}

		try {
			mTestRecordFile = new RandomAccessFile(filepath, "r");
			// 跳过头文件
			byte[] arr = new byte[HEAD_LEN];
			mTestRecordFile.read(arr);
			Logger.debug(TAG, "initFile " + filepath);
		} catch (FileNotFoundException e) {
			mTestRecordFile = null;
			e.printStackTrace();
		} catch (IOException e) {
			closeFile();
			mTestRecordFile = null;
			e.printStackTrace();
		}

		if (null != mTestRecordFile) {
			mTestFromWhere = from;
		} else {
			mTestFromWhere = 0;
		}

		if (mTestFromWhere > 0) {
			// 使用当前时间生成id
			SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss",
					Locale.getDefault());
			mCurrentTestId = df.format(new Date());
			Log.d("wmtest", mCurrentTestId);
		}

		return mTestFromWhere;
	}

	/**
	 * Returns null when no file is open. Otherwise it returns nLen bytes, zero past a short read.
	 * At the end of the file it still returns an all-zero buffer, but it closes the file, so later
	 * calls return null.
	 */
	public static byte[] readData(int nLen) {
		byte[] buffer = null;

		if (null == mTestRecordFile) {
			Logger.debug(TAG, "readData NULL ");
		} else {
			buffer = new byte[nLen];
			int ret = 0;
			try {
				ret = mTestRecordFile.read(buffer);
				if (ret < 0) {
					Logger.debug(TAG, "readData not data will close");
					closeFile();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			Logger.debug(TAG, "readData ret=" + ret);
		}
		return buffer;
	}

	public static int testFromWhere() {
		return mTestFromWhere;
	}

	public static String getCurrentTestId() {
		return mCurrentTestId;
	}

	public static String getLastTestId() {
		return mLastTestId;
	}

	public static int getLastErrId() {
		return mLastErrorCode;
	}

	/**
	 * After this, testFromWhere returns 0. errId is kept only if a test id was current; otherwise
	 * the last id and error are cleared.
	 */
	public static void onTestFinish(int errId) {

		mTestFromWhere = 0;

		if (null != mCurrentTestId) {
			mLastTestId = new String(mCurrentTestId);
			mCurrentTestId = null;
			mLastErrorCode = errId;
		} else {
			mLastTestId = null;
			mLastErrorCode = 0;
		}

		closeFile();
	}

	private static void closeFile() {
		if (null != mTestRecordFile) {
			try {
				mTestRecordFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mTestRecordFile = null;
		}
	}

}

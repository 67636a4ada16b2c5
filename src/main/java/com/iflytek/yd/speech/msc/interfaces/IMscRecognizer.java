/*
 * Declares a recognizer contract: initialize with a string and a caller tag, then begin a
 * recognition with parameters, a grammar, the sample bit count, a record time and an MscType.
 * Recorded audio is fed in, and the recognition is then stopped or aborted. Alongside this, it
 * exposes upload, download and text search requests, state and error queries, and notifications
 * for recording, display and voice activity events.
 */
package com.iflytek.yd.speech.msc.interfaces;

public interface IMscRecognizer {
	public void initialize(String strInit, int iCallerTag);

	public void uninitialize();

	public boolean isIdle();

	public void reinitialize();

	int getErrCode();

	String getErrDetail();

	boolean isRuning();

	int getSessionToken();

	public String getSessionId();

	public String getLoginId();

	public String getMspParams(String key);

	public int setMspParams(String key, String value);

	public void beginRecognize(String sParams, String sGrammar, int iSampleBitNum,
			int iRecordTime, MscType mscType);

	public void abortRecognize(int iType);

	public void stopRecognize();

	public boolean uploadData2(String[] sData, String sGrammar, int type);

	public boolean uploadCantoneseData(String packageData);

	public void downloadData(String sData);

	public void notifyRecordOpen();

	public void notifyRecordData();

	public void notifyRecordClose();

	public void notifyRecordReady();

	public void notifyRecordStop(int iStopType);

	public void notifyUiLastShow();

	void notifyUiFirstShow();

	void putRecordData(byte[] byData, int iSize);

	public void searchText(String sText, String sType);

	public void notifyVadPos(int iStart, int iVolume, int iState);

	public void notifyVadOut(int iFirstOut);

	public void notifyVadEnd();

	public void notifyVadAppend(int iSize);

}

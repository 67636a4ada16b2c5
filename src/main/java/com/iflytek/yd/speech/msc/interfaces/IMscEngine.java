/*
 * Declares an engine contract: initialize with a parameter string and a timeout, then open a
 * session with a grammar, parameters and sid. Feed it text or audio, signal the end of input, then
 * poll the result bytes, their status and an error code. Sessions are closed with a reason string.
 */
package com.iflytek.yd.speech.msc.interfaces;

public interface IMscEngine {
	public boolean initialize(String sParam, int iTimeout);
	public void unInitialize();
	public String getSessionParams(String sKey);
	public int setSessionParams(String sKey, String sValue);
	public int setMspParams(String sKey, String sValue);
	public boolean sessionBegin(String sGrammar, String sParam, int sid);
	public void sessionEnd(String sReason);
	public int getUpTrafficFlow();
	public int getDownTrafficFlow();
	public boolean putText(String sText, String sReserv);
	public boolean putAudioData(byte[] byData, int iSize);
	public boolean endPutData();
	public byte[] getResult();
	public MscResultStatus getResultStatus();
	public int getErrorCode();
}

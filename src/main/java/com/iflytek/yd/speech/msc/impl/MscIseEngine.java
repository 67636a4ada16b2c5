/*
 * Wraps the native MSC pronunciation-evaluation calls in a stateful engine: initialize sets up the
 * library once, sessionBegin opens a session handle, putText supplies the reference text,
 * putAudioData streams audio, endPutData sends the final empty sample, and getResultStatus plus
 * getResult poll for output. One MSCSessionInfo is passed to the native calls and read back
 * afterwards for error and status codes. errorCode is copied from it after init, session begin,
 * text, audio and result calls. Writes, text and result fetches need inited true and an open
 * handle, so the calls must follow that order; sessionEnd and unInitialize release things in
 * reverse.
 */
package com.iflytek.yd.speech.msc.impl;

import android.content.Context;

import com.iflytek.yd.config.AppConfig;
import com.iflytek.yd.log.DebugLogger;
import com.iflytek.yd.log.Logger;
import com.iflytek.yd.msc.MSC;
import com.iflytek.yd.msc.MSCSessionInfo;
import com.iflytek.yd.speech.msc.interfaces.IMscEngine;
import com.iflytek.yd.speech.msc.interfaces.MscConfig;
import com.iflytek.yd.speech.msc.interfaces.MscResultStatus;

/**
 * MSC(MSP) ISE引擎接口,提供包括初始化,发音评估的接口
 */

public class MscIseEngine implements IMscEngine
{
	/**
	 * Shared out-parameter for the native calls, and the only place the error, recognition and
	 * result status codes are read from.
	 */
	private MSCSessionInfo sessionInfo = new MSCSessionInfo();
	private MscConfig mscConfig = null;
	private String appId = null;
	/**
	 * appId and timeout are also used when sessionBegin has to call initialize itself; appId stays
	 * null until initialize has run once.
	 */
	private int timeout = 20000;
	private boolean inited = false;
	/**
	 * Null means no open session; writeAudio, putText, sessionEnd and getSessionParams all check
	 * it first.
	 */
	private char[] sessionHandle = null;
	private int errorCode = 0;
	/**
	 * Set by endPutData and cleared by sessionBegin; getResultStatus uses it to decide whether to
	 * query the native layer unconditionally.
	 */
	private boolean audioEnded = false;
	/**
	 * Last buffer returned by QISEGetResult; overwritten on every fetch, so it may be null or
	 * belong to an earlier poll.
	 */
	private byte[] result = null;

	public MscIseEngine(Context context)
	{
		mscConfig = new MscConfig(context);
	}

	public void setMscConfig(MscConfig config)
	{

		mscConfig = config;
	}

	public void setAppConfig(AppConfig config)
	{

		// After setMscConfig(null) the app config is silently dropped.
		if (mscConfig != null)
		{
			mscConfig.setAppconfig(config);
		}
	}

	@Override
	public boolean initialize(String appId, int timeout)
	{

		// Repeated calls return true without re-initializing, so a new appId or timeout is ignored
		// until unInitialize runs.
		if (this.inited)
		{
			DebugLogger.info("SPEECH_MscIseEngine","init msc have Inited.");
			return this.inited;
		}

		this.appId = appId;
		String params = mscConfig.getInitParam(appId, timeout);
		DebugLogger.info("SPEECH_MscIseEngine","init msc params= " + params);
		this.timeout = timeout;

		this.errorCode = MSC.QISEInit(params.getBytes());
		if (this.errorCode != 0)
		{
			this.inited = false;
			DebugLogger.info("SPEECH_MscIseEngine","init msc error=" + errorCode);
			// inited stays false after a failed init, so the next sessionBegin retries initialize
			// with the stored appId and timeout.
			MSC.QISEFini();
		}
		else
		{
			this.inited = true;
			DebugLogger.info("SPEECH_MscIseEngine","init msc result OK");
		}

		return this.inited;
	}
	
	@Override
	public void unInitialize(){
		// The flag is cleared before QISEFini so a second call only logs and does not finalize
		// twice.
		if(inited){
			inited = false;
			MSC.QISEFini();
			DebugLogger.debug("SPEECH_MscIseEngine","unInitialize OK.");
		}else{
			Logger.info("SPEECH_MscIseEngine","unInitialize not init.");
		}
	}

	@Override
	public boolean sessionBegin(String asrParam, String asrGrammar, int sampleRate)
	{
		if (this.inited == false)
		{
			// Lazy initialization with the values stored by the last initialize call.
			if (initialize(appId, timeout) == false)
			{
				return false;
			}
		}
		if (asrParam == null)
		{
			asrParam = "";
		}

		String params = mscConfig.getSessionParam(asrParam, sampleRate);

		// the grammar passed to the session is always empty
		String sessionParams = "";
		this.audioEnded = false;
		DebugLogger.debug("SPEECH_MscIseEngine","sessionBegin enter grammar= " + sessionParams + ", params= " + params);
		this.sessionHandle = MSC.QISESessionBegin(params.getBytes(), sessionParams.getBytes(), this.sessionInfo);
		DebugLogger.debug("SPEECH_MscIseEngine","sessionBegin end: ret = " + this.sessionInfo.getQisrErrCode());

		// sessionHandle was already assigned from the native call, so success is decided only by
		// the error code in sessionInfo.
		this.errorCode = this.sessionInfo.getQisrErrCode();

		if (this.errorCode != 0)
		{
			return false;
		}
		return true;
	}

	@Override
	public void sessionEnd(String sReason)
	{
		// A second call after a successful end does nothing, because the handle is cleared at the
		// end of this method.
		if (this.sessionHandle == null)
		{
			Logger.debug("SPEECH_MscIseEngine","sessionEnd null id.");
			return;
		}

		DebugLogger.info("SPEECH_MscIseEngine","sessionEnd enter reason=(" + sReason + ")");

		// sReason must be non-null since getBytes is called on it.
		MSC.QISESessionEnd(this.sessionHandle, sReason.getBytes());
		DebugLogger.info("SPEECH_MscIseEngine","sessionEnd end");

		this.sessionHandle = null;
	}

	@Override
	public boolean putAudioData(byte[] waveData, int waveLen)
	{
		// audio status 2: continuing sample
		return writeAudio(waveData, waveLen, 2);
	}

	@Override
	public boolean putText(String text, String param)
	{

		// Rejected input returns false without updating errorCode.
		if (this.sessionHandle == null || this.inited == false || text == null || text.length() <= 0)
		{
			return false;
		}

		byte[] textId = null;

		// A null param sends a null text id to the native call.
		if (param != null)
		{
			textId = param.getBytes();
		}
		// getBytes() with no charset uses the platform default encoding.
		byte[] txt = text.getBytes();
		// prefix the text with a UTF-8 byte order mark
		byte[] byUTF8 = new byte[txt.length + 3];
		byUTF8[0] = -17;
		byUTF8[1] = -69;
		byUTF8[2] = -65;
		System.arraycopy(txt, 0, byUTF8, 3, txt.length);

		DebugLogger.info("SPEECH_MscIseEngine","putText enter text=(" + text + ")");
		int ret = MSC.QISETextPut(this.sessionHandle, byUTF8, textId);
		// errorCode is refreshed from sessionInfo, but success is decided by the value QISETextPut
		// returned.
		this.errorCode = this.sessionInfo.getQisrErrCode();
		DebugLogger.info("SPEECH_MscIseEngine","putText end ret=" + ret);

		if (ret != 0)
		{
			return false;
		}
		return true;
	}

	@Override
	public boolean endPutData()
	{
		byte[] wave = new byte[] {};
		// audioEnded is set before the write, so even if the final write fails, later polls fetch
		// results directly.
		this.audioEnded = true;
		// audio status 4: last sample
		boolean ret = writeAudio(wave, 0, 4);
		return ret;
	}

	@Override
	public int getErrorCode()
	{
		return this.errorCode;
	}

	@Override
	public MscResultStatus getResultStatus()
	{
		// check if we have some result.
		MscResultStatus status = null;

		// Before the end of audio, the native result call is made only when the recognition status
		// left in sessionInfo is 0; any other value reports noResult without a native call.
		if (this.audioEnded == false)
		{
			if (sessionInfo.getQisrRecogStatus() != 0)
			{
				status = MscResultStatus.noResult;
			}
			else
			{
				Logger.debug("SPEECH_MscIseEngine","putData getResult");
				status = fetchResultStatus();
			}
		}
		else
		{
			status = fetchResultStatus();
		}

		return status;
	}

	@Override
	public byte[] getResult()
	{
		// Returns whatever the last fetchResultStatus stored, without any native call.
		return this.result;
	}

	@Override
	public String getSessionParams(String key)
	{

		String sid = "";
		if (this.sessionHandle != null && key != null)
		{
			// A 256-byte output buffer is handed over through sessionInfo; the native call may
			// fill, replace or clear it.
			byte[] sValue = new byte[256];
			this.sessionInfo.buffer = sValue;
			int ret = MSC.QISEGetParam(this.sessionHandle, key.getBytes(), this.sessionInfo);
			if (this.sessionInfo.buffer != null)
			{
				// Decoding all 256 bytes keeps the unused trailing zero bytes as NUL characters in
				// the returned string.
				sid = new String(this.sessionInfo.buffer);
			}
			Logger.debug("SPEECH_MscIseEngine","getSessionParams " + "ret=" + ret + " key=" + key + " value=" + sid);
		}
		else
		{
			Logger.info("SPEECH_MscIseEngine","getSessionId null ");
		}

		return sid;
	}

	private MscResultStatus fetchResultStatus()
	{

		MscResultStatus status;
		// Without initialization, error is reported and result is left unchanged.
		if (this.inited == false)
		{
			status = MscResultStatus.error;
		}
		else
		{
			result = MSC.QISEGetResult(this.sessionHandle, this.sessionInfo);
			this.errorCode = this.sessionInfo.getQisrErrCode();
			if (this.errorCode == 0)
			{
				int iRsltStatus = this.sessionInfo.getQisrRsltStatus();
				status = MscResultStatus.noResult;

				Logger.debug("SPEECH_MscIseEngine","getResultAndStatus , RsltStatus is " + iRsltStatus);

				// Mapping traced: status 5 gives resultOver; 0 gives hasResult if a buffer came
				// back and noResult if it is null; 2 and any other value keep the initial
				// noResult.
				switch (iRsltStatus)
				{
				case 2:

					status = MscResultStatus.noResult;
					break;
				case 5:

					status = MscResultStatus.resultOver;
					break;
				case 0:

					status = result == null ? MscResultStatus.noResult : MscResultStatus.hasResult;
					break;
				default:
					break;
				}
			}
			else
			{
				Logger.debug("SPEECH_MscIseEngine","getResultAndStatus: error errorcode is " + this.errorCode);
				status = MscResultStatus.error;
			}
		}

		return status;
	}

	private boolean writeAudio(byte[] waveData, int waveLen, int state)
	{
		// Rejected writes leave errorCode untouched.
		if (this.sessionHandle == null || this.inited == false)
		{
			return false;
		}
		Logger.info("SPEECH_MscIseEngine","QISEAudioWrite begin");
		int ret = MSC.QISEAudioWrite(this.sessionHandle, waveData, waveLen, state, this.sessionInfo);
		Logger.info("SPEECH_MscIseEngine","QISEAudioWrite end ret=" + ret);
		this.errorCode = this.sessionInfo.getQisrErrCode();
		if (ret != 0)
		{
			return false;
		}
		return true;
	}
	
	@Override
    public int getUpTrafficFlow() {
        return queryTrafficFlow("upflow\0");
    }
    
    @Override
    public int getDownTrafficFlow() {
        return queryTrafficFlow("downflow\0");
    }
    
    private int queryTrafficFlow(String tag) {
        int nFlow = 0;
        byte[] sValue = new byte[256];
        sessionInfo.buffer = sValue;
        int nRet = MSC.QISEGetParam(sessionHandle, tag.getBytes(), sessionInfo);
        String res = new String(sessionInfo.buffer);
        // When the native query fails, the buffer text is only logged and 0 is returned.
        if (nRet == 0) {
            try {
                // Trailing zero bytes of the 256-byte buffer are trimmed before the digits are
                // parsed; anything else unparsable makes the result 0.
                nFlow = Integer.parseInt(res.trim());
            } catch (Exception e) {
                Logger.info("SPEECH_MscIseEngine", "", e);
                return 0;
            }
        }
        Logger.debug("SPEECH_MscIseEngine",tag+ " getTrafficFlow ===" + res);
        return nFlow;
    }

	@Override
	public int setMspParams(String key, String value) {
		return 0;
	}

	@Override
	public int setSessionParams(String key, String value) {
		return 0;
	}

}

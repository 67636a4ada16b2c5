/*
 * Drives native MSC speech synthesis: speak runs one whole session synchronously. It initializes
 * lazily, begins a session with a mode parameter, puts the text as GB2312 and then polls for audio
 * chunks, handing each to the listener with a playback position. It then reports the traffic
 * counters and ends the session. stop and destory set the volatile stopped flag, which speak and
 * pumpAudio check between steps; destory also waits for ttsHandle to be cleared before finalizing
 * the library. speak and the finalize block in destory both lock the instance, so finalizing waits
 * for a running speak to return. sessionInfo carries the error and synthesis status for every
 * native call.
 */
package com.iflytek.yd.speech.msc.impl;

import android.os.SystemClock;

import com.iflytek.yd.log.Logger;
import com.iflytek.yd.log.DebugLogger;
import com.iflytek.yd.msc.MSC;
import com.iflytek.yd.msc.MSCSessionInfo;
import com.iflytek.yd.speech.msc.interfaces.IMscTtsEngine;
import com.iflytek.yd.speech.msc.interfaces.IMscTtsListener;
import com.iflytek.yd.speech.msc.interfaces.MscConfig;

import java.io.UnsupportedEncodingException;

public class MscTtsEngine implements IMscTtsEngine
{
    private MSCSessionInfo sessionInfo = new MSCSessionInfo();

    /**
     * volatile so the wait loop in destory sees the handle being cleared by endSession on the
     * speaking thread.
     */
    private volatile char[] ttsHandle;

    /**
     * Set by initMsc and cleared by destory, both under the instance lock.
     */
    private boolean initialized;

    /**
     * Reset to false at the start of each speak, so a stop issued before speak starts has no
     * effect on it.
     */
    private volatile boolean stopped = false;

    private String appId = "";

    private int timeout = 10000;

    private MscConfig mscConfig;

    /**
     * A null mscConfig makes initMsc return without initializing, so every speak fails at session
     * begin.
     */
    public MscTtsEngine(String appId, int timeout, MscConfig mscConfig)
    {
        this.appId = appId;
        this.timeout = timeout;
        this.mscConfig = mscConfig;
    }

    @Override
    public void stop()
    {
        Logger.warn("SPEECH_TtsMscEngine", "stop");
        // Only raises the flag; the speaking thread notices at its next check and ends the session
        // itself.
        stopped = true;
    }

    @Override
    public void destory()
    {
        DebugLogger.debug("SPEECH_TtsMscEngine","destory into");
        stopped = true;
        // Polls every 50 ms and gives up after 101 tries, about 5 seconds, then waits for any
        // running speak call to return before tearing down.
        int wait_cout = 0;
        // wait up to about 5 seconds for the running session to end
        while(ttsHandle != null)
        {
            wait_cout++;
            SystemClock.sleep(50);
            if(wait_cout > 100)
            {
                break;
            }
            DebugLogger.debug("SPEECH_TtsMscEngine","destory wait ok.");
        }

        // Taking the instance lock waits for any speak still holding it, so QTTSFini never runs
        // during a session.
        synchronized (this)
        {
            if (initialized)
            {
                initialized = false;

                finiMsc();
            }
        }
    }

    @Override
    public synchronized int speak(String text, IMscTtsListener ttsMscListener, int mode)
    {
        // Clearing the flag here means only a stop arriving during this call can cut it short.
        stopped = false;
        int error = 0;

        // stopped is checked right after each step, so a stop during session begin ends the
        // session before any text is sent.
        if (!beginSession(mode) || stopped)
        {
            // begin session failed.
            error = sessionInfo.getQttsErrCode();
            endSession();
        }
        else if (!putText(text) || stopped)
        {
            // put text failed.
            error = sessionInfo.getQttsErrCode();
            endSession();
        }
        else
        {
            // Traffic counters are read even when pumping failed, while the session handle is
            // still open.
            if (!pumpAudio(ttsMscListener))
            {
                error = sessionInfo.getQttsErrCode();
            }
            
            int down = getDownTrafficFlow();
            int up = getUpTrafficFlow();
            if (ttsMscListener != null) {
                ttsMscListener.onLastTrafficFlow(up, down);
            }

            // endSession clears ttsHandle, which lets a waiting destory go on.
            endSession();
        }

        // A run cut short by stop returns the code held in sessionInfo, which is 0 if no native
        // call failed.
        return error;
    }

    private void initMsc()
    {
        if (mscConfig == null)
        {
            Logger.warn("SPEECH_TtsMscEngine", "QTTSInit config null");
            return;
        }

        String params = mscConfig.getInitParam(appId, timeout);

        Logger.info("SPEECH_TtsMscEngine", "QTTSInit params = " + params);

        int ret = MSC.QTTSInit(params.getBytes());
        if (ret == 0)
        {
            Logger.info("SPEECH_TtsMscEngine", "QTTSInit end ");
            initialized = true;
        }
        else
        {
            Logger.warn("SPEECH_TtsMscEngine", "QTTSInit error=" + ret);
            initialized = false;
            // The init error is recorded in sessionInfo so speak can report it.
            sessionInfo.setErrorCode(ret);
        }
    }

    private boolean beginSession(int mode)
    {

        if (!initialized)
        {
            initMsc();
        }

        if (!initialized)
        {
            return false;
        }

        // Example: mode 0 appends ",ssm=0" to the session parameters; any other mode appends
        // ",ssm=1".
        String param = mscConfig.getSessionParam(appId, timeout) + "," + getModeParam(mode);

        Logger.info("SPEECH_TtsMscEngine", "QTTSSessionBegin params=" + param);

        ttsHandle = MSC.QTTSSessionBegin(param.getBytes(), sessionInfo);

        // On failure the handle may still be set; speak calls endSession to release it.
        if (ttsHandle == null || sessionInfo.getQttsErrCode() != 0)
        {
            Logger.warn("SPEECH_TtsMscEngine", "QTTSSessionBegin Error =" + sessionInfo.getQttsErrCode());
            return false;
        }

        Logger.info("SPEECH_TtsMscEngine", "QTTSSessionBegin end");
        return true;
    }

    private boolean putText(String text)
    {

        // Null or empty text fails without a native call, and speak then reports whatever code
        // sessionInfo already holds.
        if (text == null || text.length() == 0)
        {
            return false;
        }

        int ret = 0;

        try
        {
            // If GB2312 is unavailable the exception is printed, ret stays 0 and putText returns
            // true without the native call.
            byte[] buf_src = text.getBytes("GB2312");

            ret = MSC.QTTSTextPut(ttsHandle, buf_src);
            Logger.info("SPEECH_TtsMscEngine", "QTTSTextPut Error Code = " + ret);

        }
        catch (UnsupportedEncodingException ex)
        {
            ex.printStackTrace();
        }

        if (ret != 0)
        {
            this.sessionInfo.setErrorCode(ret);
        }

        return ret == 0;
    }

    private boolean pumpAudio(IMscTtsListener ttsListener)
    {
        boolean ret = false;
        // Resetting the synthesis status lets the loop below run even if the previous session
        // ended with status 2.
        sessionInfo.setQttsSynthStatus(0);

        // synth status 2: all audio data delivered
        while (sessionInfo.getQttsSynthStatus() != 2 && !stopped && sessionInfo.getQttsErrCode() == 0)
        {

            // A null chunk means no audio is ready yet; the loop just sleeps and polls again.
            byte[] tmpBuf = MSC.QTTSAudioGet(ttsHandle, sessionInfo);
            if (tmpBuf != null)
            {
                if (ttsListener != null && !stopped)
                {
                    int pos = getAudioPos();
                    ret = false;
                    try
                    {
                        // A listener that returns false or throws ends the loop, because ret stays
                        // false in both cases.
                        ret = ttsListener.onAudioGet(tmpBuf, pos);
                    }
                    catch (Exception ex)
                    {
                        Logger.error("SPEECH_TtsMscEngine", "AudioGet onAudioGet", ex);
                    }
                    
                    if (!ret)
                    {
                        Logger.info("SPEECH_TtsMscEngine", "AudioGet onAudioGet false");
                        break;
                    }
                }
            }

            try
            {
                // 40 ms pause between native polls.
                Thread.sleep(40);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        // Success needs status 2, no stop and no error; a listener break before the status reaches
        // 2 therefore yields false.
        if (sessionInfo.getQttsSynthStatus() == 2 && !stopped && sessionInfo.getQttsErrCode() == 0)
        {
            ret = true;
        }
        else
        {
            ret = false;
            Logger.info("SPEECH_TtsMscEngine", "AudioGet Error=" + sessionInfo.getQttsErrCode());
        }

        return ret;
    }

    /**
     * Takes the text after the first '=' in the audio info and parses it; "abc=1200" gives 1200.
     * Without '=', indexOf returns -1 and the whole string is parsed. Any exception, including a
     * null info, yields 0.
     */
    private int getAudioPos()
    {
        int pos = 0;
        String str_info = "";
        try
        {
            char[] info = MSC.QTTSAudioInfo(ttsHandle);
            str_info = new String(info);
            String str_num = str_info.substring(str_info.indexOf('=') + 1);

            if (str_num != null)
            {
                pos = Integer.parseInt(str_num.trim());
            }
        }
        catch (Exception ex)
        {
            Logger.warn("SPEECH_TtsMscEngine", "getAudioPos Exception String:" + str_info);
        }
        return pos;
    }

    private boolean endSession()
    {
        if (ttsHandle != null)
        {
            Logger.info("SPEECH_TtsMscEngine", "QTTSSessionEnd into");
            // The session is ended with a null reason.
            int ret = MSC.QTTSSessionEnd(ttsHandle, null);
            if (ret != 0)
            {
                Logger.info("SPEECH_TtsMscEngine", "QTTSSessionEnd Error Code = " + ret);
            }
            else
            {
                Logger.info("SPEECH_TtsMscEngine", "QTTSSessionEnd end");
            }

            // The handle is cleared even when ending failed, so destory never waits on a dead
            // session.
            ttsHandle = null;

            return ret == 0;
        }

        // With no open session there is nothing to end, which counts as success.
        return true;
    }

    private boolean finiMsc()
    {
        Logger.info("SPEECH_TtsMscEngine", "QTTSFini begin");

        int ret = MSC.QTTSFini();
        if (ret != 0)
        {
            Logger.info("SPEECH_TtsMscEngine", "QTTSFini Error Code = " + ret);
        }
        else
        {
            Logger.info("SPEECH_TtsMscEngine", "QTTSFini end");
        }

        return ret == 0;
    }

    private String getModeParam(int mode)
    {
        if (mode == 0)
        {
            return "ssm=0";
        }
        else
        {
            return "ssm=1";
        }
    }
    
    public int getUpTrafficFlow() {
        return queryTrafficFlow("upflow\0");
    }
    
    public int getDownTrafficFlow() {
        return queryTrafficFlow("downflow\0");
    }
    
    private int queryTrafficFlow(String tag) {
        int nFlow = 0;
        byte[] sValue = new byte[256];
        sessionInfo.buffer = sValue;
        // The tag ends in NUL; trailing zero bytes of the 256-byte buffer are trimmed before the
        // digits are parsed.
        int nRet = MSC.QTTSGetParam(ttsHandle, tag.getBytes(), sessionInfo);
        String res = new String(sessionInfo.buffer);
        // A failed native query only logs the buffer and returns 0.
        if (nRet == 0) {
            try {
                nFlow = Integer.parseInt(res.trim());
            } catch (Exception e) {
                Logger.info("SPEECH_TtsMscEngine", "", e);
                return 0;
            }
        }
        Logger.debug("SPEECH_TtsMscEngine",tag+ " getTrafficFlow ===" + res);
        return nFlow;
    }
    
}

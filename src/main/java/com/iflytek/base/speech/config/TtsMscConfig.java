/*
 * Builds the web synthesis session string from the settings of the latest utterance, held in one
 * static SpeechParams shared by every caller.
 */
package com.iflytek.base.speech.config;

import android.content.Context;

import com.iflytek.base.speech.impl.SpeechParams;
import com.iflytek.yd.speech.msc.interfaces.MscConfig;

/**
 * Settings of web synthesis. The synthesizer hands over the settings of each utterance through
 * setTtsParam before it speaks, and getSessionParam turns them into the session parameters:
 * voice, speed, volume and pitch on the 0..100 scale, 16 kHz 16-bit PCM out, GB2312 text in.
 */
public class TtsMscConfig extends MscConfig {
    /**
     * Made on the first getInstance(Context) from the application context, so no Activity is held.
     */
    private static TtsMscConfig instance;
    /**
     * Starts as a default SpeechParams so getSessionParam works before any setTtsParam, and stays
     * until the next one replaces it.
     */
    private static SpeechParams ttsParams = new SpeechParams();

    private TtsMscConfig(Context context) {
        super(context);
    }

    public static synchronized TtsMscConfig getInstance(Context context) {
        if (instance == null) {
            instance = new TtsMscConfig(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The instance made by getInstance(Context), or null before that.
     */
    public static TtsMscConfig getInstance() {
        return instance;
    }

    public static void setTtsParam(SpeechParams params) {
        // Replaces rather than merges, and must not be null, since getSessionParam reads it
        // without a check.
        ttsParams = params;
    }

    /**
     * Called with the app id and the engine timeout; the caller appends the synthesis mode.
     */
    @Override
    public String getSessionParam(String appId, int timeout) {
        // Read once into a local so the whole string comes from one SpeechParams even if
        // setTtsParam runs meanwhile.
        SpeechParams params = ttsParams;
        // With default SpeechParams and timeout 10000 this gives
        // "...,timeout=10000,voice=xiaoyan,speed=50,volume=50,pitch=50,aue=raw,...".
        return "appid=" + appId + ",timeout=" + timeout
                + ",voice=" + params.getVoiceName()
                + ",speed=" + params.getSpeed()
                + ",volume=" + params.getVolume()
                + ",pitch=" + params.getPitch()
                + ",aue=raw,auf=audio/L16;rate=16000,text_encoding=gb2312";
    }
}

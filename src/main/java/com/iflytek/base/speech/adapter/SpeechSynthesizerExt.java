/*
 * Adapts the synthesizer that SpeechFactory creates to the TtsListener contract. One instance per
 * process holds a Bundle of speaking options that setSpeed, setVolume, setRole and setEngineType
 * fill. Every startSpeak passes that Bundle to the engine, so an option set before a call applies
 * to that call and to all later ones. The adapter registers itself as the engine's listener and
 * turns play callbacks into onStart, onProgress, onEnd and onError.
 */
package com.iflytek.base.speech.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.iflytek.base.speech.factory.SpeechFactory;
import com.iflytek.base.speech.impl.SpeechSynthesizer;
import com.iflytek.base.speech.interfaces.ISynthesizerListener;
import com.iflytek.yd.log.Logger;

public class SpeechSynthesizerExt implements ISynthesizerListener {
    private static final String TAG = "SpeechSynthesizerExt";
    private TtsListener mTtsListenerExt;
    private Handler mHandler;
    private SpeechSynthesizer mTtsEngine;
    /**
     * Options shared by every speak call; each value persists until it is overwritten.
     */
    private Bundle mBundle;
    private static SpeechSynthesizerExt mInstance;
    
   private SpeechSynthesizerExt(Context ctx) {
       // The Handler is bound to the Looper of the thread that first calls getInstance, and the
       // readiness check in initTtsEngine runs on that thread.
       mHandler = new Handler();
       mBundle = new Bundle();
       mTtsEngine = (SpeechSynthesizer)SpeechFactory.createSpeechSynthesizer(ctx);
    }

    public static synchronized SpeechSynthesizerExt getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new SpeechSynthesizerExt(ctx);
        }
        return mInstance;
    }

    public void initTtsEngine(TtsListener listener, Intent intent) {
        Logger.d(TAG, "initTtsEngine begin");
        mTtsListenerExt = listener;
        // No prepare call is made here; readiness is checked once after 50 ms, and onInited fires
        // only if the engine is ready at that moment.
        mHandler.postDelayed(new Runnable(){

            @Override
            public void run() {
                if (mTtsEngine.isReady()) {
                    mTtsListenerExt.onInited();
                }
            }
        }, 50);
    }

    public void registerTtsListener(TtsListener listener) {
        Logger.d(TAG, "registerTtsListener begin");
        mTtsListenerExt = listener;
    }

    public boolean isTtsEngineReady() {
        Logger.d(TAG, "isTtsEngineReady");
        return (mTtsEngine == null) ? false : mTtsEngine.isReady();
    }

    public void startSpeak(String text, int type) {
        Logger.d(TAG, "startSpeak begin, text is " + text + ", speakMode is " + type);
        // type is only logged; the stored Bundle decides how the text is spoken.
        mTtsEngine.speak(text, mBundle, this);
    }

    public boolean isSpeaking() {
        return mTtsEngine.isSpeaking(this);
    }

    public void cancelSpeak() {
        // cancelSpeak calls forceStop with no listener argument, while stopSpeak passes this
        // adapter to the engine.
        mTtsEngine.forceStop();
    }

    public void stopSpeak() {
        mTtsEngine.stopSpeak(this);
    }

    public void setSpeed(int value) {
        mBundle.putInt("speed", value);
    }

    public void setVolume(int value) {
        mBundle.putInt("volume", value);
    }

    public void setRole(String value) {
        mBundle.putString("role", value);
    }

    public void setLanguage(String value) {

    }

    public void setEngineType(String value) {
        mBundle.putString("tts_engine_type", value);
    }

    public void destroy() {

    }

    @Override
    public void onProgressCallBack(int posInText) {
        Logger.log(TAG, "onProgressCallBack, pos is " + posInText);
        if (mTtsListenerExt != null) {
            mTtsListenerExt.onProgress(posInText);
        }

    }

    @Override
    public void onPlayBeginCallBack() {
        Logger.log(TAG, "onPlayBeginCallBack begin");
        if (mTtsListenerExt != null) {
            mTtsListenerExt.onStart();
        }
    }

    @Override
    public void onPlayCompletedCallBack(int errorCode) {
        Logger.log(TAG, "onPlayCompletedCallBack errorCode is " + errorCode);
        if (mTtsListenerExt != null) {
            // Code 0 means normal completion; any other code is reported as an Error with no code
            // set, so the client cannot see the value.
            if (errorCode == 0) {
                mTtsListenerExt.onEnd();
            } else {
                Error aitalkError = new Error();
                mTtsListenerExt.onError(aitalkError);
            }
        }
    }

    @Override
    public void onInterruptedCallback() {
        Logger.log(TAG, "onInterruptedCallback begin");
        // An interruption is reported as onEnd, the same as a normal finish.
        if (mTtsListenerExt != null) {
            mTtsListenerExt.onEnd();
        }
    }

    @Override
    public void onPlayPauseCallBack() {
        Logger.log(TAG, "onPlayPauseCallBack begin");
    }

    @Override
    public void onPlayResumeCallBack() {
        Logger.log(TAG, "onPlayResumeCallBack begin");
    }
}

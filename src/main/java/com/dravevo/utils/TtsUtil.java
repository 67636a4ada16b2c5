/*
 * Wraps one speech synthesizer as a lazily created singleton for reading text aloud. The
 * constructor gets the synthesizer, registers the internal callback, selects the local engine, and
 * applies speed, volume and voice. Callers then start, stop or cancel speech. Engine start and end
 * events go to the most recently given SpeechListener, which stays set until it is replaced.
 */
package com.dravevo.utils;

import android.util.Log;

import com.iflytek.base.speech.adapter.SpeechSynthesizerExt;
import com.iflytek.base.speech.adapter.TtsListener;
import com.dravevo.EnterApplication;

/**
 * TTS 工具类
 * <p>
 * USAGE:
 * <p>
 * 1. 开始/重新播放文字
 * startSpeech("开始播放文字", speechListener);
 * 2. 停止/取消播放
 * stopSpeech();
 * cancelSpeech();
 */
public class TtsUtil {

    private static final String TAG = TtsUtil.class.getSimpleName();
    private static TtsUtil ttsUtil = null;

    public interface SpeechListener {
        void onStart();

        void onEnd();
    }

    public static final String TTS_ENGINE_TYPE_CLOUD = "cloud";
    public static final String TTS_ENGINE_TYPE_LOCAL = "local";
    public static final String CLOUD_TTS_ROLE_XIAOYAN = "xiaoyan";
    public static final String LOCAL_TTS_ROLE_XIAOYAN = "xiaoyan";
    private String mEngineType = TTS_ENGINE_TYPE_LOCAL;
    private String cloudVoiceRole = CLOUD_TTS_ROLE_XIAOYAN;// 语音发声人
    private String localVoiceRole = LOCAL_TTS_ROLE_XIAOYAN; // 语音发声人

    private String[] cloudVoicersEntries;// 云端合成发音人列表
    private String[] cloudVoicersValue;
    private String[] localVoicersEntries;// 本地合成发音人列表
    private String[] localVoicersValue;

    private int cloudRoleSelectedNum = 0;
    private int localRoleSelectedNum = 0;

    private SpeechListener speechListener = null;

    private SpeechSynthesizerExt mTts;
    private int mPercentForPlaying = 0;

    /**
     * mTtsListener is already assigned here, because field initializers run before the constructor
     * body.
     */
    private TtsUtil() {
        mTts = SpeechSynthesizerExt.getInstance(EnterApplication.getApp());
        mTts.initTtsEngine(mTtsListener, null);
        mEngineType = TTS_ENGINE_TYPE_LOCAL;
        setParam();
    }

    /**
     * Created on the first call; every later call returns the same object.
     */
    public static TtsUtil getInstance() {
        if (ttsUtil == null) {
            ttsUtil = new TtsUtil();
        }
        return ttsUtil;
    }

    /**
     * Leaves any earlier SpeechListener in place, so its callbacks also fire for this text.
     */
    public void startSpeech(String context) {
        mTts.startSpeak(context, 3);
    }

    public void startSpeech(String context, SpeechListener speechListener) {
        this.speechListener = speechListener;
        startSpeech(context);
    }

    public void stopSpeech() {
        mTts.stopSpeak();
    }

    public void cancelSpeech() {
        mTts.cancelSpeak();
    }

    /**
     * Stops playback before destroying the engine.
     */
    public void destory() {
        mTts.stopSpeak();
        mTts.destroy();
    }

    /**
     * 合成回调监听。
     */
    private TtsListener mTtsListener = new TtsListener() {
        @Override
        public void onInited() {
            Log.d(getClass().getSimpleName(), "初始化完成");
        }

        @Override
        public void onStart() {
            Log.d(TAG, "开始播放");
            if (speechListener != null) {
                speechListener.onStart();
            }
        }

        @Override
        public void onEnd() {
            Log.d(TAG, "播放完成");
            if (speechListener != null) {
                speechListener.onEnd();
            }
        }

        @Override
        public void onProgress(int pos) {
            mPercentForPlaying = pos;
            Log.i(TAG, "onProgress pos is " + pos);
        }

        @Override
        public void onError(com.iflytek.base.speech.adapter.Error error) {
            Log.e(TAG, "播放出错" + error.code);
        }

    };

    /**
     * The voice role is set only for the local engine, and the engine type is set last.
     */
    private void setParam() {
        mTts.setSpeed(50);
        mTts.setVolume(80);
        // 设置合成
        if (mEngineType.equals(TTS_ENGINE_TYPE_LOCAL))//本地合成
            mTts.setRole(localVoiceRole);

        //设置引擎类型
        mTts.setEngineType(mEngineType);
    }
}

/*
 * Hands out one shared recognizer and one shared TTS engine, creating each lazily under the class
 * lock and tearing it down on release so the next create builds a fresh instance. The native
 * library name is separate static state that these locks do not guard.
 */
package com.iflytek.yd.speech.msc.factory;

import android.content.Context;

import com.iflytek.yd.config.AppConfig;
import com.iflytek.yd.speech.msc.impl.MscRecognizer;
import com.iflytek.yd.speech.msc.impl.MscTtsEngine;
import com.iflytek.yd.speech.msc.interfaces.IMscListener;
import com.iflytek.yd.speech.msc.interfaces.IMscRecognizer;
import com.iflytek.yd.speech.msc.interfaces.IMscTtsEngine;
import com.iflytek.yd.speech.msc.interfaces.MscConfig;

public class MscFactory {
    private static MscRecognizer mMscReco = null;
    private static MscTtsEngine mMscTts = null;
    private static String mMscLib = "msc5_lx_1081";

    /**
     * The arguments are used only when no recognizer exists yet. Later calls return the existing
     * instance unchanged, even with a different listener or config.
     */
    public synchronized static IMscRecognizer createMscRecognizer(Context ctx, IMscListener listener, MscConfig msccfg,
            AppConfig appcfg) {
        if (null == mMscReco) {
            mMscReco = new MscRecognizer(ctx, listener, msccfg, appcfg);
        }
        return mMscReco;
    }

    /**
     * The field is set to null after uninitialize so the next createMscRecognizer call constructs
     * a new recognizer.
     */
    public synchronized static void releaseMscRecognizer() {
        if (mMscReco != null) {
            mMscReco.uninitialize();
            mMscReco = null;
        }
    }

    /**
     * Works like createMscRecognizer: appid, vadTimeout and config matter only on the first call
     * after a release.
     */
    public synchronized static IMscTtsEngine createMscTtsEngine(String appid, int vadTimeout, MscConfig config) {
        if (mMscTts == null) {
            mMscTts = new MscTtsEngine(appid, vadTimeout, config);
        }

        return mMscTts;
    }

    public synchronized static void releaseMscTtsEngine() {
        if (mMscTts != null) {
            mMscTts.destory();
            mMscTts = null;
        }
    }

    public static String getLibName() {
        return mMscLib;
    }

    /**
     * Not synchronized, unlike the create and release methods.
     */
    public static void setLibName(String val) {
        mMscLib = val;
    }

}

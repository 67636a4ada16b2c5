/*
 * Attaches each engine's config before returning it, so the caller gets an engine that already
 * knows its plugin path and settings.
 */
package com.iflytek.yd.speech;

import android.content.Context;

import com.iflytek.base.prefs.PrefsStore;
import com.iflytek.yd.speech.aitalk.AitalkEngine;
import com.iflytek.yd.speech.aitalk.config.AitalkConfig;
import com.iflytek.yd.speech.aitalk.impl.AitalkRecognizer;
import com.iflytek.yd.speech.wake.WakeControl;
import com.iflytek.yd.speech.wake.impl.WakeEngine;

/**
 * Builds the local recognition engines. pluginPath is the folder whose "lib/" holds the native
 * engine libraries and their resources, so it ends with a path separator.
 */
public class EngineFactory {

    public static AitalkEngine createAitalkEngine(Context context, String pluginPath, PrefsStore settings) {
        // The config is set before the engine leaves this method, so callers never get one without
        // it.
        AitalkRecognizer engine = new AitalkRecognizer();
        engine.setConfig(new AitalkConfig(context, pluginPath, settings));
        return engine;
    }

    /**
     * The wake engine keeps no settings; settings is taken for the same call form as the others.
     */
    public static WakeControl createWakeEngine(Context context, String pluginPath, PrefsStore settings) {
        // Unlike the Aitalk engine, this one receives context and path directly in its
        // constructor, with no separate config object.
        return new WakeEngine(context, pluginPath);
    }
}

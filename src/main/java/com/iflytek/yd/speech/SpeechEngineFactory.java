/*
 * Creates the local synthesis engine and attaches its config before returning it.
 */
package com.iflytek.yd.speech;

import android.content.Context;

import com.iflytek.base.prefs.PrefsStore;
import com.iflytek.yd.speech.aisound.AisoundEngine;
import com.iflytek.yd.speech.aisound.config.AisoundConfig;
import com.iflytek.yd.speech.aisound.engine.AisoundEngineImpl;

/**
 * Builds the local synthesis engine; pluginPath is the folder whose "lib/" holds the native
 * library and its voice resource.
 */
public class SpeechEngineFactory {

    public static AisoundEngine createAisoundEngine(Context context, String pluginPath, PrefsStore settings) {
        // settings goes both to the engine itself and to its config.
        AisoundEngineImpl engine = new AisoundEngineImpl(settings);
        engine.setConfig(new AisoundConfig(context, pluginPath, settings));
        return engine;
    }
}

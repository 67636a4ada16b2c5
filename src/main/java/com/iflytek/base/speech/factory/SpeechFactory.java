/*
 * Returns whatever the implementations' getInstance methods give, so callers depend only on
 * ISpeechRecognizer and ISpeechSynthesizer.
 */
package com.iflytek.base.speech.factory;

import android.content.Context;

import com.iflytek.base.speech.impl.SpeechRecognizer;
import com.iflytek.base.speech.impl.SpeechSynthesizer;
import com.iflytek.base.speech.interfaces.ISpeechRecognizer;
import com.iflytek.base.speech.interfaces.ISpeechSynthesizer;

/**
 * Entry point for the recognizer and synthesizer front ends.
 */
public class SpeechFactory {

    /**
     * No object is built here; the implementation decides whether it is reused.
     */
    public static ISpeechRecognizer createSpeechRecognizer(Context context) {
        return SpeechRecognizer.getInstance(context);
    }

    public static ISpeechSynthesizer createSpeechSynthesizer(Context context) {
        return SpeechSynthesizer.getInstance(context);
    }
}

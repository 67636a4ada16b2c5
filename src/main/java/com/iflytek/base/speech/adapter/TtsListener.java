/*
 * Callback contract for text-to-speech clients covering start, progress, error, end and engine
 * readiness.
 */
package com.iflytek.base.speech.adapter;

public interface TtsListener {
    void onStart();
    void onProgress(int currentLength);
    void onError(Error error);
    void onEnd();
    void onInited();
}

/*
 * Callback contract a recognition client implements to hear about recording, volume, partial and
 * final results, errors, engine readiness, and grammar or lexicon build completion.
 */
package com.iflytek.base.speech.adapter;

public interface AsrListener {
    void onRecordStart();
    void onSpeechStart();
    void onVolumeChanged(int volume);
    void onRecordEnd();
    void onSpeechEnd();

    void onResult(AsrResult result);
    void onPartialResult(AsrResult result);
    void onError(Error error);

    void onInited();
    void onAddLexiconFinish(String id, int errorCode, String extraInfo);
    void onBuildFinish(String id, int errorCode, String extraInfo);
}

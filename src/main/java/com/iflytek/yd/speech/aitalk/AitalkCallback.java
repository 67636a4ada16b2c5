package com.iflytek.yd.speech.aitalk;

/**
 * Receives the recognition error or result text from the engine, and supplies the caller id.
 */
public interface AitalkCallback {
	abstract public void onError(int error);
	abstract public String getCallerId();
	abstract public void onResults(String result);
}

package com.iflytek.yd.speech.aitalk;

import android.os.Bundle;

/**
 * Recognition engine contract covering setup, start, state queries and callbacks.
 */
public interface AitalkEngine  {
	abstract public int writeData(byte[] buff, int len);
	abstract public int setParameter(String key, String value);
	abstract public int start();
	abstract public boolean isInitialized();
	abstract public boolean isSpeaking();
	abstract public boolean isPaused();
	abstract public boolean isFinished();
	abstract public void init(AitalkCallback callback, Bundle extra);
	abstract public void setCallback(AitalkCallback callback);
	abstract public void setListener(AitalkListener listener);
	abstract public void setup(Bundle param);
	abstract public void setParams(Bundle params);
}

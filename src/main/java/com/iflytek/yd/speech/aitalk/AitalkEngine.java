/*
 * Recognizer contract: setup results from initAitalk, buildGrammar and addLexicon arrive through
 * AitalkListener, while talk sessions report through the AitalkCallback given to startTalk and
 * stopTalk, with audio fed in by appendData and endData.
 */
package com.iflytek.yd.speech.aitalk;

import android.os.Bundle;

public interface AitalkEngine  {
	abstract public int appendData(byte[] buff, int len);
	abstract public int setParameter(String key, String value);
	abstract public int endData();
	abstract public boolean isIdle();
	abstract public boolean isRunning();
	abstract public boolean isInited();
	abstract public boolean isJniLoaded();
	abstract public void startTalk(AitalkCallback callback, Bundle extra);
	abstract public void stopTalk(AitalkCallback callback);
	abstract public void initAitalk(AitalkListener listener);
	abstract public void buildGrammar(Bundle param);
	abstract public void addLexicon(Bundle params);
}

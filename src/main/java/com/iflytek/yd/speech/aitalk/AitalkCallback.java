package com.iflytek.yd.speech.aitalk;

/**
 * Exchanges the result type and text with the engine.
 */
public interface AitalkCallback {
	abstract public void setType(int type);
	abstract public String getText();
	abstract public void setText(String text);
}

/*
 * Declares speech output: speak text to a listener in a given mode, stop, or tear down.
 */
package com.iflytek.yd.speech.msc.interfaces;

public interface IMscTtsEngine {
	public int speak(String sText, IMscTtsListener receiver, int iMode);
	public void stop();
	public void destory();
}

/*
 * Receives audio chunks with their size and answers a boolean, then receives the final up and down
 * traffic counts.
 */
package com.iflytek.yd.speech.msc.interfaces;

public interface IMscTtsListener {
	public boolean onAudioGet(byte[] byData, int iSize);

	public void onLastTrafficFlow(int iUp, int iDown);
}

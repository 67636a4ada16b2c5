/*
 * Receives synthesis progress, output audio buffers and watched word events.
 */
package com.iflytek.yd.speech.aisound;

public interface AisoundListener {

	public abstract void onProgress(int pos);

	public abstract void onOutput(byte[] buff, int size);

	public abstract void onWatch(int wordType, String words);

}

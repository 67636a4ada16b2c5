/*
 * Receives a wake result as id and cm, or an error code.
 */
package com.iflytek.yd.speech.wake;

public interface WakeCallback {

	void onResult(int id, int cm);
	
	void onError(int err);
	
}

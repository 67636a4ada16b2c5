/*
 * Wake detection contract: start with a callback, load resource and thresholds, feed audio.
 */
package com.iflytek.yd.speech.wake;

import android.os.Bundle;

public interface WakeControl {

	void start(WakeCallback listener, Bundle param);

	void setResource(byte[] data, int[] threshs);

	void reset();

	int processAudio(byte[] data, int length);

}

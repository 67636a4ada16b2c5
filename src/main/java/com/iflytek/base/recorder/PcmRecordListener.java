/*
 * Callback for chunks of recorded PCM data, with an energy value and end point, or an error code.
 */
package com.iflytek.base.recorder;

public interface PcmRecordListener {
	void onRecordData(byte[] data, int energy, long endPoint);

	void onRecordError(int err);
}

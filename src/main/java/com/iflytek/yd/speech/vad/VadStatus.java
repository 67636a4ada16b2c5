/*
 * Names four status ints; their values are sparse, so compare them by constant rather than by
 * range.
 */
package com.iflytek.yd.speech.vad;

public class VadStatus {
	public final static int ivVAD_OK = 0;
	public final static int ivVAD_FINISH = 8;
	public final static int ivVAD_RESPONSE_TIMEOUT = 10;
	public final static int ivVAD_BUFFER_EMPTY = 11;

}

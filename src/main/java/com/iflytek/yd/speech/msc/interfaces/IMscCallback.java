/*
 * Declares one callback that reports a network type, a status, an error code and error text.
 */
package com.iflytek.yd.speech.msc.interfaces;

public interface IMscCallback {
	public void onNetStatus(int iNetType, int iStatus, int erroCode, String errDetail);
}

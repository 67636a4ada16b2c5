/*
 * Wraps the static Vad library calls in one shared instance that tracks whether Vad is
 * initialized. Callers get the instance from createVadCheck and call initialize. They then pass
 * audio through checkVAD and the related calls, and call uninitialize at the end. Only the
 * lifecycle methods are synchronized; the other methods call Vad directly without locking and
 * return its result.
 */
package com.iflytek.yd.speech.vad;

import com.iflytek.yd.vad.Vad;

public class VadCheck {
	private boolean mInit = false;
	
	/**
	 * This singleton is created lazily, and the private constructor forces all access through
	 * createVadCheck.
	 */
	private static VadCheck mVad = null;
	
	private VadCheck() {
		
	}
	
	/**
	 * Synchronized so that concurrent first calls build only one instance.
	 */
	public synchronized static VadCheck createVadCheck() {
		if(null == mVad)
			mVad = new VadCheck();
		
		return mVad;
	}
	
	/**
	 * Calls Vad.initialize only while mInit is false, and later calls return true without running
	 * it again. A failed attempt leaves mInit false, so the next call retries.
	 */
	public synchronized boolean initialize() {
		if(!mInit) {
			mInit = Vad.initialize();
			return mInit;
		}
		return true;
	}
	
	public int setBeginPointParam(int time) {
		return Vad.setBeginPointParam(time);
	}
	
	public int setEndPointParam(int time) {
		return Vad.setEndPointParam(time);
	}
	
	public int setSpeechTimeout(int time) {
		return Vad.setSpeechTimeout(time);
	}
	
	public int setAppParam(String s) {
		return Vad.setAppParam(s);
	}
	
	/**
	 * Converts the int returned by Vad.getAppParam to its decimal text; for example, 5 becomes
	 * "5".
	 */
	public String getAppParam() {
		int i = Vad.getAppParam();
		return "" + i;
	}
	
	public int setFeatrueEnable() {
		return Vad.setFeatrueEnable();
	}
	
	public int setFeatrueDisable() {
		return Vad.setFeatrueDisable();
	}
	
	public int setVadEnable() {
		return Vad.setVadEnable();
	}
	
	public int setVadDisable() {
		return Vad.setVadDisable();
	}
	
	/**
	 * Releases Vad only when it is initialized and then clears the flag, so repeated calls do
	 * nothing and initialize can run again afterwards.
	 */
	public synchronized void uninitialize() {
		if(mInit) {
			Vad.uninitialize();
			mInit = false;
		}
	}
	
	public void reset() {
		Vad.reset();
	}
	
	public int checkVAD(byte[] byData, int len, VadData vad) {
		return Vad.checkVAD(byData, len, vad);
	}
	
	public int fixFetchData(VadData vad) {
		return Vad.fixFetchData(vad);
	}
	
	public int endData() {
		return Vad.endData();
	}
	
	public int setEarlyStartDisable() {
		return Vad.setEarlyStartDisable();
	}
	
	public int setEarlyStartEnable() {
		return Vad.setEarlyStartEnable();
	}
}

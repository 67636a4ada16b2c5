/*
 * A plain mutable record of voice activity results, which VadCheck's checkVAD and fixFetchData
 * pass to Vad.
 */
package com.iflytek.yd.speech.vad;

public class VadData{
	public int status;
	public byte[] wavData;
	public byte[] feaData;
	public byte[] cmpFeaData;
	
	public int lastSpeechStart;

	public int lastSpeechEnd;
	public int lastSpeechQuality;
	public int lastSpeechFirstOut;
	public int volumeLevel;


	public int startByte;
	public int endByte;
	
}

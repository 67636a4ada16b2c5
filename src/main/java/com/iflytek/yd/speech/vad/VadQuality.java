/*
 * Lists audio quality codes 0 through 7 as plain int constants, with 0 meaning OK. ALL_BREAK's
 * value 3 equals HEAD_BREAK | TAIL_BREAK, yet codes 4 to 7 continue as sequential values.
 */
package com.iflytek.yd.speech.vad;

public class VadQuality {
	public final static int VAD_AUDIO_QUALITY_OK			= 0x0;
	public final static int VAD_AUDIO_QUALITY_HEAD_BREAK	= 0x1;
	public final static int VAD_AUDIO_QUALITY_TAIL_BREAK	= 0x2;
	public final static int VAD_AUDIO_QUALITY_ALL_BREAK		= 0x3;
	public final static int VAD_AUDIO_QUALITY_NOISE			= 0x4;
	public final static int VAD_AUDIO_QUALITY_MUSIC			= 0x5;
	public final static int VAD_AUDIO_QUALITY_LOUD			= 0x6;
	public final static int VAD_AUDIO_QUALITY_LIGHT			= 0x7;

}

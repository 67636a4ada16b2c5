/*
 * Collects shared constants: integer codes for speaking mode, recording stop type and abort cause,
 * and string keys grouped by the prefixes app_, rec_, vad_ and ui_.
 */
package com.iflytek.yd.speech.msc.interfaces;

public interface IMscParam {
	/**
	 * There are two speaking mode codes, 0 and 1, and they must stay distinct.
	 */
	int TTS_MODE_SYN = 0;
	int TTS_MODE_ASYN = 1;

	/**
	 * The stop type codes are auto 0 and manual 1; notifyRecordStop on IMscRecognizer takes an int
	 * stop type.
	 */
	static final int USTOP_AUTO = 0;
	static final int USTOP_MANUAL = 1;

	/**
	 * These are the abort cause codes, with 0 meaning none; abortRecognize on IMscRecognizer takes
	 * an int type.
	 */
	public static final int ABORT_TYPE_NONE = 0;
	public static final int ABORT_TYPE_USER = 1;   ///< abort type caused by user cancelled
	public static final int ABORT_TYPE_APP = 2;
	
	/**
	 * The text of each key string matches its constant's name exactly, so renaming a constant
	 * without changing its text leaves the old key in use.
	 */
	static final String loginid = "loginid";
	static final String sid = "sid";

	static final String app_start = "app_start";
	static final String app_stop = "app_stop";
	static final String app_fau = "app_fau"; // front audio uploaded;
	static final String app_lau = "app_lau";
	static final String app_frs = "app_frs";
	static final String app_lrs = "app_lrs";
	static final String app_ssb = "app_ssb";
	static final String app_cver = "app_cver";
	static final String app_caller_appid = "app_caller_appid";

	/**
	 * The rec_, vad_ and ui_ keys below follow the same pattern, where the text equals the name.
	 */
	static final String rec_open = "rec_open";
	static final String rec_ready = "rec_ready";
	static final String rec_start = "rec_start";
	static final String rec_ustop = "rec_ustop";
	static final String rec_close = "rec_close";

	static final String vad_fos = "vad_fos";
	static final String vad_fau = "vad_fau";
	static final String vad_auwl = "vad_auwl";
	static final String vad_auwt = "vad_auwt";
	static final String vad_vpos = "vad_vpos";
	static final String vad_spos = "vad_spos";
	static final String vad_epos = "vad_epos";
	static final String vad_eos = "vad_eos";
	static final String vad_lau = "vad_lau";

	static final String ui_lrs = "ui_lrs";
	static final String ui_frs = "ui_frs";

	static final String sessinfo = "sessinfo";

}

/*
 * Collects timing marks for one recognition session, each stored as milliseconds elapsed since
 * markStart, and serializes them into a flat JSON string. markStart records the elapsedRealtime
 * origin and a wall-clock start string. Every other mark subtracts that origin, so marks taken
 * before markStart are plain uptime values. Integer fields start at -1 for not set, and toJson
 * leaves out negative values. Some marks keep only their first value, some only their latest, and
 * a few fill both. Appends to the two VAD wait lists and their serialization share the lock on
 * vadWaitTimes.
 */
package com.iflytek.yd.speech.msc.impl;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * 用于保存日志记录数据
 * 
 */
public class SessionStats
{
	// 识别命令的序号
	private int token;

	// 识别命令唯一id(主要用于在线识别命令)
	private String callerAppId = null;

	// 识别命令版本号(主要用于在线识别命令)
	private String version = null;

	// 会话ID
	private String sessionId = null;
	
	//识别引擎ID
	private String engineId = null;

	// vad参数
	private ArrayList<Integer> vadWaitTimes = new ArrayList<Integer>();

	/**
	 * Parallel to vadWaitTimes: both lists are appended together in addVadWait, so the same index
	 * pairs a time with its length.
	 */
	private ArrayList<Integer> vadWaitLengths = new ArrayList<Integer>();

	// 语音识别发起时间(ms)
	private int startSpan = -1;

	// engine.start时间
	private String startDate;

	// 一句话语音识别完成时间
	private int stopTime = -1;

	// 首个语音数据到达时间
	private int firstAudioTime = -1;

	// 最后一个语音到达时间
	private int lastAudioTime = -1;

	// 获取到第一个结果时间
	private int firstResultTime = -1;

	// 识别引擎获取识别结果结束的时刻
	private int lastResultTime = -1;

	// 打开音频设备时间
	private int recOpenTime = -1;

	// 音频设备启动完成时间
	private int recReadyTime = -1;

	// 录音开始时间
	private int recStartTime = -1;

	// 音频设备关闭时间
	private int recCloseTime = -1;

	// stopType
	private int stopType = 0;

	// VAD首个声音到达时间
	private int vadFirstTime = -1;

	// VAD最后一个语音到达时间
	private int vadLastTime = -1;

	// VAD首次检测到的起点时间
	private int vadFirstOnset = -1;

	// VAD语音结束时间
	private int vadEndOfSpeech = -1;

	// UI首个结果时间
	private int uiFirstResult = -1;

	// UI最后一个结果时间
	private int uiLastResult = -1;

	// vadVoicePos
	private int vadVoicePos = -1;

	// vadSpeechPos
	private int vadSpeechPos = -1;

	// vadEndPos
	private int vadEndPos = -1;

	// 一句话识别收到结果标记
	private boolean finished;

	// 会话开始时刻(elapsedRealtime)
	private long startElapsed;

	protected void setCallerAppId(String callerAppId)
	{
		this.callerAppId = callerAppId;
	}

	protected void setVersion(String version)
	{
		this.version = version;
	}

	protected void setSessionId(String id)
	{
		this.sessionId = id;
	}
	
	protected void setEngineId(String id){
		this.engineId = id;
	}
	
	/**
	 * token is only stored here and read back through getToken.
	 */
	public SessionStats(int token)
	{
		this.token = token;
	}

	protected void markStart()
	{
		startElapsed = SystemClock.elapsedRealtime();
		// Wall-clock start formatted to the millisecond in the default locale; it is written as a
		// string, not as an offset.
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss SSS",Locale.getDefault());
		startDate = df.format(new Date());
	}

	protected void markStop()
	{
		long tm = SystemClock.elapsedRealtime();
		// Example: markStart at uptime 10000 ms and markStop at 12500 ms give stopTime 2500;
		// offsets are narrowed to int.
		stopTime = (int) (tm - startElapsed);
	}

	protected void markStartSpan()
	{
		long tm = SystemClock.elapsedRealtime();
		startSpan = (int) (tm - startElapsed);
	}

	protected void markFirstAudio()
	{
		// Only the first call counts; later calls leave the value as it is.
		if (firstAudioTime < 0)
		{
			long tm = SystemClock.elapsedRealtime();
			firstAudioTime = (int) (tm - startElapsed);
		}
	}

	protected void markLastAudio()
	{
		long tm = SystemClock.elapsedRealtime();
		// Each call overwrites the value, so it holds the latest audio arrival.
		lastAudioTime = (int) (tm - startElapsed);
	}

	protected void markFirstResult()
	{
		long tm = SystemClock.elapsedRealtime();
		int val = (int) (tm - startElapsed);
		if (firstResultTime < 0)
		{
			firstResultTime = val;
		}
		// Later calls still set finished, even though only the first call stores a time.
		finished = true;
	}

	protected boolean isFinished()
	{
		return finished;
	}

	protected void markLastResult()
	{
		long tm = SystemClock.elapsedRealtime();
		int val = (int) (tm - startElapsed);
		// When no first result was marked, a single final result makes the first and last result
		// times equal.
		if (firstResultTime < 0)
		{
			firstResultTime = val;
		}
		lastResultTime = val;
		finished = true;
	}

	protected void markRecOpen()
	{
		long tm = SystemClock.elapsedRealtime();
		recOpenTime = (int) (tm - startElapsed);
	}

	protected void markRecReady()
	{
		long tm = SystemClock.elapsedRealtime();
		recReadyTime = (int) (tm - startElapsed);
	}

	protected void markRecStart()
	{
		// Keeps only the first recording start.
		if (recStartTime < 0)
		{
			long tm = SystemClock.elapsedRealtime();
			recStartTime = (int) (tm - startElapsed);
		}
	}

	protected void markRecClose()
	{
		long tm = SystemClock.elapsedRealtime();
		recCloseTime = (int) (tm - startElapsed);
	}

	protected void setStopType(int stopType)
	{
		this.stopType = stopType;
	}

	protected void markVadFirst(int len)
	{
		long tm = SystemClock.elapsedRealtime();
		int val = (int) (tm - startElapsed);
		// The first call sets both vadFirstTime and vadLastTime; later calls move only
		// vadLastTime.
		if (vadFirstTime < 0)
		{
			vadFirstTime = val;
		}
		vadLastTime = val;
	}

	protected void addVadWait(int len)
	{
		long tm = SystemClock.elapsedRealtime();
		int val = (int) (tm - startElapsed);
		// Both lists are appended under one lock so toJson never sees them with different lengths.
		synchronized(vadWaitTimes){
			vadWaitTimes.add(val);
		vadWaitLengths.add(len);
		}
		// Example: calls at 300 and 900 ms with lengths 1600 and 3200 give lists [300, 900] and
		// [1600, 3200], vadFirstOnset 300 and vadEndOfSpeech 900.
		if (vadFirstOnset < 0)
		{
			vadFirstOnset = val;
		}
		vadEndOfSpeech = val;
	}

	protected void markVadEnd()
	{
	}

	protected void markUiFirst()
	{
		if (uiFirstResult < 0)
		{
			long tm = SystemClock.elapsedRealtime();
			uiFirstResult = (int) (tm - startElapsed);
		}
	}

	protected void markUiLast()
	{
		long tm = SystemClock.elapsedRealtime();
		int val = (int) (tm - startElapsed);
		uiLastResult = val;
		// A last UI result with no first one marked fills both with the same value.
		if (uiFirstResult < 0)
		{
			uiFirstResult = val;
		}
	}

	protected void setVadPositions(int voicePos, int speechPos, int endPos)
	{
		this.vadVoicePos = voicePos;
		this.vadSpeechPos = speechPos;
		this.vadEndPos = endPos;
	}

	protected String toJson()
	{
		JSONObject jsonobj = new JSONObject();

		putField(jsonobj, "app_caller_appid", callerAppId);
		putField(jsonobj, "app_cver", version);
		// Marks still at -1 are dropped by the int overload of putField, so the JSON holds only
		// marks that were set.
		putField(jsonobj, "app_ssb", startSpan);

		putField(jsonobj, "app_start", startDate);
		putField(jsonobj, "app_stop", stopTime);
		putField(jsonobj, "app_fau", firstAudioTime);
		putField(jsonobj, "app_lau", lastAudioTime);
		putField(jsonobj, "app_frs", firstResultTime);
		putField(jsonobj, "app_lrs", lastResultTime);
		putField(jsonobj, "rec_open", recOpenTime);
		putField(jsonobj, "rec_ready", recReadyTime);
		putField(jsonobj, "rec_start", recStartTime);
		putField(jsonobj, "rec_close", recCloseTime);
		
		// stopType goes through the String overload, so it is always present, even at 0.
		putField(jsonobj, "rec_ustop", "" + stopType);
		putField(jsonobj, "vad_fau", vadFirstTime);
		putField(jsonobj, "vad_lau", vadLastTime);
		
		putField(jsonobj, "vad_fos", vadFirstOnset);
		putField(jsonobj, "vad_eos", vadEndOfSpeech);

		// The lock keeps both lists stable while they are copied into JSON arrays.
		synchronized (vadWaitTimes)
		{
			putIntList(jsonobj, "vad_auwt", vadWaitTimes);
			putIntList(jsonobj, "vad_auwl", vadWaitLengths);
		}

		putField(jsonobj, "ui_frs", uiFirstResult);
		putField(jsonobj, "ui_lrs", uiLastResult);
		
		putField(jsonobj, "vad_vpos", vadVoicePos);
		putField(jsonobj, "vad_spos", vadSpeechPos);
		putField(jsonobj, "vad_epos", vadEndPos);

		return jsonobj.toString();
	}

	private void putField(JSONObject obj, String field, String val)
	{
		// A null value leaves the key out entirely.
		if (obj != null && field != null && val != null)
		{
			try
			{
				obj.put(field, val);
			}
			catch (JSONException ex)
			{
				ex.printStackTrace();
			}
		}
	}

	private void putField(JSONObject obj, String field, int val)
	{
		// Only negative values are skipped, so a mark taken at exactly 0 ms is still written.
		if (obj != null && field != null && val >= 0)
		{
			try
			{
				obj.put(field, val);
			}
			catch (JSONException ex)
			{
				ex.printStackTrace();
			}
		}
	}

	private void putIntList(JSONObject obj, String field, ArrayList<Integer> lst)
	{
		try
		{
			// An empty list leaves its key out, as with unset marks.
			if (obj != null && field != null && lst != null && lst.size() > 0)
			{
				JSONArray arr = new JSONArray();
				Iterator<Integer> iter = lst.iterator();
				while (iter.hasNext())
				{
					int val = iter.next();
					arr.put(val);
				}

				obj.put(field, arr);
			}

		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
		}
	}

	public int getToken()
	{
		return token;
	}

	public String getSessionId()
	{
		return sessionId;
	}
	
	public String getEngineId(){
	    return engineId;
	}
}

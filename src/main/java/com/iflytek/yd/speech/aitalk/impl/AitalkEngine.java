/*
 * Wraps the native Aitalk5 recognizer. It loads resources and sets grammar paths, builds grammars
 * and lexicons, and runs a recognition session through startTalk, appendData, endData and
 * stopTalk. The engine calls back into the native* methods. nativeResult collects slot data into
 * the shared results list, and notifyResult turns that list into JSON for the listener. Each
 * session's listener gets at most one onResults or onError call, after which it is cleared. Every
 * public method except the native callbacks returns early when the library is not loaded.
 */
package com.iflytek.yd.speech.aitalk.impl;

import android.os.SystemClock;
import android.text.TextUtils;

import com.iflytek.yd.aitalk.Aitalk5;
import com.iflytek.yd.log.Logger;
import com.iflytek.yd.speech.aitalk.AitalkCallback;
import com.iflytek.yd.speech.aitalk.entity.AitalkResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AitalkEngine implements Aitalk5.IAitalkCallback {

	/**
	 * Created by initEngine. nativeOpenFile and nativeReadFile read through it, so they rely on
	 * initEngine having run.
	 */
	private AitalkResource resource;
	private AitalkCallback listener = null;
	/**
	 * Filled by nativeResult, cleared by startTalk, and read by notifyResult.
	 */
	private final ArrayList<AitalkResult> results = new ArrayList<AitalkResult>();
	private String language = "cn";
	/**
	 * Set by endData and stopEngine, and cleared by startTalk. While it is true, appendData drops
	 * audio.
	 */
	private boolean stopped = false;
	/**
	 * Set from the engine state in nativeMessage during a session. After JniRunTask, a positive
	 * value makes startTalk report error 800014.
	 */
	private int errorCode = 0;
	private String grammarPath;
	private String sceneName;
	/**
	 * The last caller given to prepareGrammarPath, possibly null; it is stamped on every result
	 * built afterwards.
	 */
	private String callerPackage = null;

	/**
	 * Prepended as is by prepareGrammarPath, so it needs a trailing separator for the path to join
	 * correctly.
	 */
	private String resourceRoot = "";

	private long startTime = SystemClock.elapsedRealtime();

	public AitalkEngine() {
		// Registers this instance to receive the native callbacks below, before any other call is
		// made.
		Aitalk5.setCallback(this);
	}

	@Override
	public int nativeMessage(int nMessage) {
		// The first group of codes is ignored, 1280 delivers pending results, 1541 checks the
		// engine state, and any other code is only logged.
		switch (nMessage) {
		// 无需处理的消息
		case 784:
		case 785:
		case 1025:
		case 1026:
		case 1027:
		case 1039:
		case 1040:
		case 1041:
		case 1042:
			break;
		case 1280:
			// 结果回调
			notifyResult();
			break;

		// 引擎状态
		case 1541:
			int state = Aitalk5.JniGetEngineState();
			Logger.debug(TAG, "MSG_ENGINE_STATE state=" + state);
			// 状态 0、29、31 视为正常启动
			if (0 == state
					|| 29 == state
					|| 31 == state) {
				Logger.debug(TAG, "MSG_ENGINE_STATE Start OK");
				// Set when stopTalk or endData ran before startup finished, so the engine is
				// stopped as soon as it reports a good state.
				if (stopped) {
					Logger.debug(TAG, "MSG_ENGINE_STATE  but is stoped.");
					Aitalk5.JniStop();
				}
			} else {
				// 错误
				Logger.debug(TAG, "MSG_ENGINE_STATE error,will stop. state=" + state);
				// Stopping also sets stopped, so startTalk skips JniRunTask when this happens
				// during JniStart.
				errorCode = state;
				stopEngine();
			}
			break;
		default:
			Logger.error(TAG, "unkown  message: " + nMessage);
			break;
		}
		return 0;
	}

	@Override
	public String nativeGetMark() {
		// Gives the engine the current listener's caller id, or an empty string between sessions.
		if (listener != null) {
			return listener.getCallerId();
		}
		return "";
	}

	@Override
	public int nativeReadFile(int id, int pos, int size) {
		// Feeds the requested range in chunks of at most 1024 bytes. For size 2500 it reads 1024,
		// 1024 and 452 bytes at pos, pos+1024 and pos+2048.
		int split = 1024;
		int realsize = 0;
		int begin = 0;
		while (true && begin < size) {
			if (size - begin < split) {
				split = size - begin;
			}
			try {
				// An IOException ends the loop, so the sum reported so far is returned as a
				// partial count.
				byte[] buffer = resource.readFile(id, pos + begin, split);
				realsize += Aitalk5.JniOnReadResource(buffer, begin, split);
				begin += split;
			} catch (IOException e) {
				Logger.error(TAG, "onJniReadFile IOException");
				break;
			}
		}
		return realsize;
	}

	@Override
	public int nativeOpenFile(String name) {
		// The returned id is what the engine later passes back to nativeReadFile.
		return resource.findFileId(name);
	}

	@Override
	public int nativeResult() {
		int iResCount = Aitalk5.JniGetResCount();
		Logger.debug(TAG, "onCallResult: result count: " + iResCount);
		// Each engine result becomes one AitalkResult appended to the shared list.
		for (int iRes = 0; iRes < iResCount; ++iRes) {
			// The sentence id is always recorded as 0.
			int sentenceId = 0;
			int iSlotCount = Aitalk5.JniGetSlotNumber(iRes);
			int confidence = Aitalk5.JniGetConfidence(iRes);
			Logger.debug(TAG, "onCallResult res:" + (iRes + 1) + " sentenceId:" + sentenceId + "  confidence:"
					+ confidence + " SlotCount:" + iSlotCount);

			AitalkResult rs = new AitalkResult(sentenceId, confidence, iSlotCount);
			rs.setPackageName(callerPackage);
			for (int iSlot = 0; iSlot < iSlotCount; ++iSlot) {
				int iItemCount = Aitalk5.JniGetItemNumber(iRes, iSlot);
				// Caps the items per slot at 10; a reported count of 14 keeps only items 0 to 9.
				if (iItemCount > 10) {
					Logger.error(TAG, "Error iItemCount " + iItemCount + "> MAX =>10");
					iItemCount = 10;
				}

				// Slots with no items are skipped, so a result may hold fewer slots than the count
				// passed to its constructor.
				if (iItemCount <= 0) {
					Logger.error(TAG, "Error iItemCount < 0");
					continue;
				}

				int[] itemIds = new int[iItemCount];
				String[] itemTexts = new String[iItemCount];

				String slotName = Aitalk5.JniGetSlotName(iRes, iSlot);
				int slot_conf = Aitalk5.JniGetSlotConfidence(iRes, iSlot);
				Logger.debug(TAG, "onCallResult slot:" + (iSlot + 1) + " iItemCount:" + iItemCount
						+ " slotName:" + slotName + " slot_cm=" + slot_conf);
				for (int iItem = 0; iItem < iItemCount; ++iItem) {
					itemIds[iItem] = Aitalk5.JniGetItemId(iRes, iSlot, iItem);

					itemTexts[iItem] = Aitalk5.JniGetItemText(iRes, iSlot, iItem);
					// Null texts become "" so the later JSON and rawtext concatenation always see
					// strings.
					if(itemTexts[iItem] == null){
						itemTexts[iItem] = "";
					}

					Logger.debug(TAG, "onCallResult slot item:" + (iItem + 1) + " itemTexts:"
							+ itemTexts[iItem] + " itemIds " + itemIds[iItem]);
				}
				rs.addSlot(slotName, iItemCount, itemIds, itemTexts, slot_conf);
			}
			results.add(rs);
		}
		// If the listener was already consumed, this only logs.
		notifyResult();
		Logger.debug(TAG, "MSG_HAVE_RESULT");
		return 0;
	}

	/**
	 * 编译语法或更新词条
	 * 
	 * @param grammar
	 *            语法数据
	 * @param caller
	 *            调用者包名
	 * @return 引擎返回值；-1 表示库未加载或语法为空
	 */
	public int buildGrammar(byte[] grammar, String caller) {
		if (!Aitalk5.isJniLoaded()) {
			Logger.error(TAG, "buildGrammar not found library");
			return -1;
		} else if (grammar == null) {
			Logger.error(TAG, "buildGrammar NULL grammar ");
			return -1;
		}
		// Points the engine at this caller's grammar directory before building.
		prepareGrammarPath(caller);
		return Aitalk5.JniBuildGrammar(grammar, grammar.length);
	}

	/**
	 * 开始录音
	 * 
	 * @param scene
	 *            识别场景名，为空时使用"NONE"
	 * @param listener
	 *            识别结果的回调接口
	 * @param caller
	 *            调用方包名
	 */
	public void startTalk(String scene, AitalkCallback listener, String caller) {
		if (!Aitalk5.isJniLoaded()) {
			Logger.error(TAG, "startTalk not found library");
			return;
		}
		prepareGrammarPath(caller);
		// An empty scene is sent to the engine as "NONE", but sceneName stays null, so the
		// state-28 retry updates no grammars.
		if (scene == null || scene.length() == 0) {
			scene = "NONE";
			sceneName = null;
		} else {
			sceneName = scene;
		}
		// These are reset before JniStart because state messages raised during start may set them
		// again.
		this.stopped = false;
		errorCode = 0;
		Aitalk5.JniStart(scene);
		// The listener and results are installed after JniStart returns, so results added while
		// JniStart runs are cleared here.
		this.listener = listener;
		results.clear();
		Logger.info(TAG, "start_1_ sceneName=" + scene);
		if (stopped) {
			Logger.info(TAG, "start_2.0_ is stopped.");
		} else {
			Logger.info(TAG, "start_2_ JniRunTask.");
			int ret_run = Aitalk5.JniRunTask();
			// errorCode is set by state messages during JniRunTask. For 28, each scene's grammar
			// is updated and errorCode is replaced by JniRunTask's return, so a return of 0 clears
			// the error.
			if (28 == errorCode) {
				// 状态 28 时重新更新当前场景的语法
				int ret_grammar = updateGrammars(sceneName);
				Logger.info(TAG, "start_2.3_ ERROR! UpdateGrammar=" + ret_grammar);
				errorCode = ret_run;
			}
			Logger.info(TAG, "start_3_ JniRunTask Finish ret=" + ret_run);
		}
		// Ends the session with exactly one callback. A zero or negative code takes the result
		// path, which does nothing if nativeResult already consumed the listener.
		if (errorCode > 0) {
			notifyError(800014);
		} else {
			notifyResult();
		}
	}

	/**
	 * 停止录音
	 */
	public void stopTalk() {
		if (!Aitalk5.isJniLoaded()) {
			Logger.error(TAG, "stopTalk not found library");
			return;
		}
		stopEngine();
	}

	/**
	 * 输入语音数据
	 * 
	 * @param buff
	 *            数据
	 * @param length
	 *            数据长度
	 * @return 引擎返回值
	 */
	public int appendData(byte[] buff, int length) {
		if (!Aitalk5.isJniLoaded()) {
			Logger.error(TAG, "appendData not found library");
			return 0;
		} else if (stopped) {
			Logger.error(TAG, "appendData is StopAppendData");
			return 0;
		}
		return Aitalk5.JniAppendData(buff, length);
	}

	/**
	 * 结束语音数据输入
	 * 
	 * @return 引擎返回值；库未加载时为0
	 */
	public int endData() {
		if (!Aitalk5.isJniLoaded()) {
			Logger.error(TAG, "endData not found library");
			return 0;
		}
		// Set before JniEndData so any appendData calls that follow are dropped.
		stopped = true;
		int r = Aitalk5.JniEndData();
		Logger.info(TAG, "endData ret=" + r);
		return r;
	}

	/**
	 * 销毁识别引擎
	 */
	public void destroy() {
		if (!Aitalk5.isJniLoaded()) {
			Logger.error(TAG, "destroy not found library");
			return;
		}
		destroyEngine();
	}

	private void resetTimer() {
		startTime = SystemClock.elapsedRealtime();
	}

	private int elapsedTime() {
		// Milliseconds since resetTimer, truncated to int; used only in log lines.
		long t = SystemClock.elapsedRealtime() - startTime;
		return (int) t;
	}

	/**
	 * 对词条扩充进行更新
	 * 
	 * @param lexiconName
	 *            词条名称
	 * @param items
	 *            词条数据
	 * @param base_id
	 *            词条的起始ID号，逐条递增
	 * @param dependGrammars
	 *            依赖语法
	 */
	public int addLexicon(String lexiconName, String[] items, int base_id,
			String[] dependGrammars, String caller) {
		if (!Aitalk5.isJniLoaded()) {
			Logger.error(TAG, "addLexicon not found library");
			return 0;
		}
		resetTimer();
		prepareGrammarPath(caller);
		// Items are written before dependGrammars is checked, so with no dependencies the lexicon
		// is still added but -1 is returned.
		int ret_size = addLexiconItems(lexiconName, items, base_id);
		Logger.debug(TAG, "addLexicon ret_size=" + ret_size + " t=" + elapsedTime());
		if (dependGrammars == null || dependGrammars.length == 0) {
			Logger.error(TAG, "addLexicon dependGrammars NULL");
			return -1;
		}
		// Updates run in order, and the first failure returns -1 with the earlier grammars already
		// updated.
		for (String tmp_grammar : dependGrammars) {
			int error = Aitalk5.JniUpdateGrammar(tmp_grammar);
			if (0 != error) {
				Logger.error(TAG, "addLexiconItem updateGrammar ERROR:" + tmp_grammar + " code=" + error);
				return -1;
			} else {
				Logger.debug(TAG, "addLexicon updateGrammar OK :" + tmp_grammar);
			}
		}
		Logger.debug(TAG, "addLexicon " + lexiconName + " time=" + elapsedTime());
		// The number of words the engine accepted, which can be less than items.length.
		return ret_size;
	}

	/**
	 * 初始化AITALK引擎
	 * 
	 * @param lang
	 *            引擎支持语言类型
	 * @param resPath
	 *            引擎配置文件路径
	 * @param resVer
	 *            配置文件版本
	 * @param grmRoot
	 *            语法存放的根路径
	 * @return 失败代码或引擎创建结果
	 */
	public int initEngine(String lang, String resPath, int resVer, String grmRoot) {
		if (!Aitalk5.isJniLoaded()) {
			Logger.error(TAG, "initEngine not found library");
			return -1;
		}
		if (grmRoot == null) {
			Logger.error(TAG, "creatAitalk error Path:" + grmRoot);
			// Returns before any resource is opened, so resourceRoot and resource are left as they
			// were.
			return 800020;
		}
		resourceRoot = grmRoot;
		// The resource is opened before JniCreate, so the file callbacks have it in place.
		resource = new AitalkResource();
		int ret = resource.open(resPath, resVer);
		if (0 != ret) {
			Logger.error(TAG, "creatAitalk resource ERROR ");
			return ret;
		}
		language = lang;
		// lang is only stored and logged; the engine is created with a fixed type code 2 and an
		// empty string.
		int type_code = 2;
		ret = Aitalk5.JniCreate("", type_code);
		Logger.debug(TAG, "ASR Create  langCode=" + type_code + " ret=" + ret + " res=" + resPath
				+ " lang=" + language + " grm_root=" + grmRoot);

		// These parameter calls' results are not checked; only JniCreate's return is passed back.
		setMinDuration(0);
		Aitalk5.JniSetParam(10, 1);
		setParamValue(0);
		// 默认语法路径
		prepareGrammarPath(null);
		return ret;
	}

	public int setInputType(int type) {
		if (!Aitalk5.isJniLoaded()) {
			Logger.error(TAG, "setInputType not found library");
			return 0;
		} else if (type == 0) {
			return Aitalk5.JniSetParam(15, 0);
		} else {
			return Aitalk5.JniSetParam(15, 1);
		}
	}
	
	public int setPitchEnable(boolean isEnable) {
		if (!Aitalk5.isJniLoaded()) {
			Logger.error(TAG, "setPitchEnable not found library");
			return 0;
		} else if (isEnable) {
			return Aitalk5.JniSetParam(16, 1);
		} else {
			return Aitalk5.JniSetParam(16, 0);
		}
	}

	/**
	 * 最低有效音频时间
	 * 
	 * @param time
	 *            时长
	 */
	private int setMinDuration(int time) {
		return Aitalk5.JniSetParam(1, time);
	}

	private int setParamValue(int time) {
		return Aitalk5.JniSetParam(6, time);
	}

	/**
	 * Splits a comma list and skips empty parts; it returns the last update's code. "a,,b" updates
	 * a then b and returns b's code, and null returns 0.
	 */
	private int updateGrammars(String scenes) {
		int ret = 0;
		String[] subScene = null;
		if (scenes != null) {
			subScene = scenes.split(",");
		}
		if (subScene != null) {
			for (String scene : subScene) {
				if (scene != null && scene.length() > 0) {
					ret = Aitalk5.JniUpdateGrammar(scene);
					Logger.debug(TAG, "reUpdateGrammar scene=" + scene + " ret=" + ret);
				}
			}
		}
		return ret;
	}

	private static final String TAG = "Aitalk5Accessor";

	/**
	 * Exceptions from the listener are swallowed, and clearing it keeps the session to a single
	 * callback.
	 */
	private void notifyError(int errorCode) {
		if (listener == null) {
			Logger.verbose(TAG, "IRecognitionListener cb is null");
		} else {
			try {
				listener.onError(errorCode);
			} catch (Exception e) {
				Logger.debug(TAG, "", e);
			}
			listener = null;
			Logger.verbose(TAG, "IRecognitionListener : hava error");
		}
	}

	private void notifyResult() {
		if (listener == null) {
			Logger.verbose(TAG, "IRecognitionListener cb is null");
		} else {
			String result = null;
			try {
				long begin = SystemClock.elapsedRealtime();
				// result stays null if this throws or no usable slots remain; the listener is
				// still called, with null.
				result = AitalkResultFactory.getResultText(results);
				Logger.verbose(TAG, "deal result time:" + (SystemClock.elapsedRealtime() - begin));
			} catch (Exception e) {
				Logger.debug(TAG, "resultCallback error", e);
			}

			try {
				listener.onResults(result);
			} catch (Exception e) {
				Logger.debug(TAG, "", e);
			}
			listener = null;
			Logger.verbose(TAG, "IRecognitionListener : have result");
		}
	}

	/**
	 * 处理字串，把数字、字母和汉字以外的字符替换为空格
	 * 
	 * @param word
	 *            原词条
	 * @return 处理后的词条
	 */
	private static String normalizeWord(String word) {
		
		String ret = word;
		
		if (word != null) 
		{
			boolean bNeedNormalize = false;
			int len = word.length();
			char[] chArray = word.toCharArray();
			
			// Keeps ASCII digits and letters and CJK chars 0x4E00–0x9FBF. Other chars become
			// spaces, so length is kept: "a-b.c" becomes "a b c".
			for (int i =0; i<len; i++)
			{
				char ch = chArray[i];
				if ((ch >= '0' && ch <= '9') ||
					(ch >= 'a' && ch <= 'z') ||
					(ch >= 'A' && ch <= 'Z') ||
					(ch >= 0x4e00 && ch <= 0x9fbf))
				{
					continue;
				}
				bNeedNormalize = true;
				chArray[i] = ' ';
			}

			// When nothing changes, the same String instance is returned; null passes straight
			// through.
			if (bNeedNormalize) {
				ret = new String(chArray);
			}
		}
		return ret;
	}

	private int addLexiconItems(String lexiconName, String[] words, int base_id) {
		
		// Returns 0 without opening a lexicon on the engine.
		if (lexiconName == null) {
			Logger.error(TAG, "addLexiconItem lexiconName null.");
			return 0;
		} else if (words == null || words.length == 0) {
			Logger.error(TAG, "addLexiconItem words size 0.");
			return 0;
		}
		
		int ret_count = 0;
		Aitalk5.JniBeginLexicon(lexiconName);
		for (int i1 = 0; i1 < words.length; i1++) {
			String tmp_word = normalizeWord(words[i1]);
			int ret = Aitalk5.JniAddLexiconItem(tmp_word, base_id);
			if (ret == 0) {
				++ret_count;
			} else {
				Logger.debug(TAG, "addLexiconItem ERROR ret=" + ret + " I=" + i1);
			}
			// The id advances for every word, including rejected ones, so word i always gets
			// base_id + i. With base 100 and 3 words, the ids are 100, 101 and 102.
			++base_id;
		}
		Aitalk5.JniEndLexicon(lexiconName);

		return ret_count;
	}

	private void destroyEngine() {
		// Stops before destroying, and closes the resource only after JniDestroy.
		stopEngine();
		int ret = Aitalk5.JniDestroy();
		if (resource != null) {
			resource.close();
		}
		Logger.debug(TAG, " ASR engine destoryed! ret=" + ret);
	}

	private void stopEngine() {
		Logger.debug(TAG, " ASR stop begin!");
		int ret = Aitalk5.JniStop();
		stopped = true;
		Logger.debug(TAG, " ASR stop end! ret=" + ret);
	}

	/**
	 * Builds root + "third/" + caller + "/ai5_cn/", for example "/g/third/com.x/ai5_cn/", or root
	 * + "ai5_cn/" for a null or empty caller. It creates the directory if needed and records the
	 * caller.
	 */
	private void prepareGrammarPath(String caller) {
		StringBuilder sb = new StringBuilder();
		sb.append(resourceRoot);
		if (!TextUtils.isEmpty(caller)) {
			// 存在调用者信息
			sb.append("third/");
			sb.append(caller);
			sb.append("/");
		}
		sb.append("ai5_cn/");
		grammarPath = sb.toString();
		File file = new File(grammarPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		Aitalk5.JniSetGrammarPath(grammarPath);
		callerPackage = caller;
	}

}

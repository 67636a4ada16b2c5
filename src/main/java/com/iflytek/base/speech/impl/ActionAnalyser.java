/*
 * Wraps recognition output from three sources into ViaAsrResult objects and appends them to a list
 * the caller supplies. The sources are UTF-8 result bytes, a wake keyword with its cm value, and
 * plain text. All three entry points go through buildResult, which stamps each result with an
 * engine type and with the focus last given to setFocus, so setFocus must come first for the
 * result to carry it. Each entry point returns the list's total size after adding, not the number
 * added. It returns 0 on null input or failure.
 */
package com.iflytek.base.speech.impl;

import com.iflytek.base.speech.interfaces.RecognizerIntent;
import com.iflytek.yd.log.Logger;
import com.iflytek.yd.speech.ViaAsrResult;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionAnalyser {
	protected String focus;
	protected String focusTag;

	/**
	 * Decodes the bytes as UTF-8 and tags the result as ENGINE_WEB; if decoding fails, nothing is
	 * added and 0 is returned.
	 */
	public int parseMscResults(byte[] result, List<ViaAsrResult> desResult) {
		int count = 0;
		if (result == null || desResult == null) {
			Logger.debug("ViaFly_ActionAnalyser",
					"getMscResults result or desResult null.");
			return count;
		}

		String res_string;
		try {
			res_string = new String(result, "UTF-8");
			Logger.debug("ViaFly_ActionAnalyser", "getMscResults result  "
					+ res_string);
		} catch (UnsupportedEncodingException e) {
			Logger.exception("ViaFly_ActionAnalyser", "getMscResults error", e);
			return count;
		}

		ViaAsrResult res = buildResult(res_string, RecognizerIntent.ENGINE_WEB);
		if (res != null)
			desResult.add(res);
		// A list that already held 2 results now holds 3, so this returns 3.
		count = desResult.size();

		return count;
	}

	/**
	 * A null string is replaced with "", so the wrapped result text is never null.
	 */
	private ViaAsrResult buildResult(String xmlString, int engineType) {
		if (xmlString == null)
			xmlString = "";
		ViaAsrResult res = new ViaAsrResult("1.0", 0, engineType, focus, "",
				xmlString);
		return res;
	}

	public void setFocus(String focus) {
		this.focus = focus;
	}

	public void setFocusTag(String focus) {
		this.focusTag = focus;
	}

	/**
	 * Packs key and cm into a JSON object string such as one holding key "hi" and cm 80, tagged as
	 * ENGINE_WAKE; a JSONException adds nothing and returns 0.
	 */
	public int analyseWakeResults(List<ViaAsrResult> desResult, String key,
			int cm) {
		int count = 0;

		Logger.error("ViaFly_ActionAnalyser", "analysWakeResults result, key is "
				+ key + " , cm is " + cm);

		if (key == null || desResult == null) {
			Logger.debug("ViaFly_ActionAnalyser",
					"getMscResults result or desResult null.");
			return count;
		}

		try {
			JSONObject item = new JSONObject();
			item.put("key", key);
			item.put("cm", cm);
			String resultStr = item.toString();
			ViaAsrResult res = buildResult(resultStr,
					RecognizerIntent.ENGINE_WAKE);
			if (res != null)
				desResult.add(res);
			count = desResult.size();
		} catch (JSONException e) {
			Logger.exception("ViaFly_ActionAnalyser", "analysWakeResults error", e);
		}
		return count;
	}

	/**
	 * Passes the text through unchanged, tagged as ENGINE_LOCAL.
	 */
	public int analyseTextResults(String result, List<ViaAsrResult> desResult) {
		int count = 0;
		if (result == null || desResult == null) {
			Logger.debug("ViaFly_ActionAnalyser",
					"getMscResults result or desResult null.");
			return count;
		}

		ViaAsrResult res = buildResult(result, RecognizerIntent.ENGINE_LOCAL);
		if (res != null)
			desResult.add(res);
		count = desResult.size();

		return count;
	}
}

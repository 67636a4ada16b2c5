/*
 * Turns the result list into JSON text. Only the first AitalkResult is used: its sentence-marker
 * slots are removed in place, and the remaining slots plus its confidence go to ResultJsonBuilder.
 * It returns null for an empty list, when no slots remain, or when the JSON fails to build.
 */
package com.iflytek.yd.speech.aitalk.impl;

import com.iflytek.yd.log.Logger;
import com.iflytek.yd.speech.aitalk.entity.AitalkResult;
import com.iflytek.yd.speech.aitalk.entity.AitalkSlot;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AitalkResultFactory {

	public static String getResultText(ArrayList<AitalkResult> results) {

		AitalkResult result = null;
		String strResult = null;

		if (null != results && results.size() > 0) {

			result = results.get(0);
		}

		if (result != null) {

			List<AitalkSlot> slotListTmp = result.slots;
			int confidence = result.confidence;


			// This changes result.slots itself, not a copy.
			removeSentenceMarks(slotListTmp);

			if (slotListTmp == null || slotListTmp.size() < 1) {
				Logger.error(TAG, "getAitalkResults Slot ERROR.");
				return strResult;
			}
			try {
				strResult = ResultJsonBuilder.buildResultJson(slotListTmp, confidence);

			} catch (JSONException e) {
				Logger.debug(TAG, "getResult error", e);
			}
			Logger.info(TAG, "getAitalkResults is:" + strResult);
		}
		return strResult;
	}

	/**
	 * 去除<s>和</s>
	 */
	private static void removeSentenceMarks(List<AitalkSlot> slot_list) {

		if (slot_list != null) {

			int count = slot_list.size();
			// Walks backward so removing index i does not shift entries not yet visited.
			for (int i = count - 1; i >= 0; --i) {

				AitalkSlot slot = slot_list.get(i);

				// Only the first item's text is checked. nativeResult adds only slots with at
				// least one item, so index 0 exists.
				if ("<s>".equals(slot.itemTexts[0]) || "</s>".endsWith(slot.itemTexts[0])) {
					slot_list.remove(i);
				}
			}
		}
	}

	private static final String TAG = "AitalkResultFactory";
}

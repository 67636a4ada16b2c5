/*
 * Builds {"items":[{"rawtext","confidence","slots":[...]}]} with a single item. Each slot carries
 * slot_name, slot_confidence, and slot_value and slot_id arrays in engine order.
 */
package com.iflytek.yd.speech.aitalk.impl;

import com.iflytek.yd.speech.aitalk.entity.AitalkSlot;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultJsonBuilder {

	public static String buildResultJson(List<AitalkSlot> slotList, int confidence)
			throws JSONException {
		String rawText = "";
		JSONObject jsonObj = new JSONObject();
		JSONArray items = new JSONArray();

		JSONObject jsonItem = new JSONObject();
		JSONArray slots = new JSONArray();

		for (AitalkSlot tmp_slot : slotList) {
			// rawtext joins each slot's first text with no separator; "call" and "mom" give
			// "callmom".
			rawText += tmp_slot.itemTexts[0];

			JSONObject slot = new JSONObject();
			slot.put("slot_name", tmp_slot.slotName);
			slot.put("slot_confidence", tmp_slot.confidence);

			if (tmp_slot.itemTexts != null) {
				JSONArray valueArray = new JSONArray();
				for (String itemText : tmp_slot.itemTexts) {
					valueArray.put(itemText);
				}
				slot.put("slot_value", valueArray);
			}

			if (tmp_slot.itemIds != null) {
				JSONArray idArray = new JSONArray();
				for (int itemId : tmp_slot.itemIds) {
					idArray.put(itemId);
				}
				slot.put("slot_id", idArray);
			}
			slots.put(slot);
		}

		jsonItem.put("rawtext", rawText);
		jsonItem.put("confidence", confidence);
		jsonItem.put("slots", slots);
		items.put(jsonItem);
		jsonObj.put("items", items);
		return jsonObj.toString();
	}
}

/*
 * Reads subscriber, operator and device identifiers from the telephony service and sorts the SIM
 * into a carrier category by the network code cut from the operator string.
 */
package com.iflytek.yd.system;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * sim信息获取类
 */
public class SimInfoHelper {

	protected TelephonyManager telephonyManager;

	/**
	 * Leaves telephonyManager unset, so the getters dereference null unless a subclass assigns the
	 * protected field first.
	 */
	public SimInfoHelper() {
	}

	/**
	 * 构造函数
	 */
	public SimInfoHelper(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getSubscriberId() {
		return telephonyManager.getSubscriberId();
	}

	public String getSimOperator() {
		return telephonyManager.getSimOperator();
	}

	public String getMcc() {
		String op = getSimOperator();
		// Operator strings shorter than five characters give null; for example "46001" splits into
		// MCC "460" here and MNC "01" in getMnc.
		return op != null && op.length() >= 5 ? op.substring(0, 3) : null;
	}

	public String getMnc() {
		String op = getSimOperator();
		return op != null && op.length() >= 5 ? op.substring(3, 5) : null;
	}

	public SimType getSimType() {
		SimType simType = SimType.Unknown;
		String mnc = getMnc();
		// A missing or too-short operator string gives Null, while an MNC outside the listed codes
		// keeps the initial Unknown.
		if (mnc == null || mnc.equals("")) {
			simType = SimType.Null;
		} else {
			if (mnc != null) {
				if (mnc.equals("00") || mnc.equals("02")|| mnc.equals("07")) {
					simType = SimType.China_Mobile;
				} else if (mnc.equals("01")) {
					simType = SimType.China_Unicom;
				} else if (mnc.equals("03") || mnc.equals("05")) {
					simType = SimType.China_Telecom;
				}
			}
		}

		return simType;
	}

	public String getDeviceId() {
		return telephonyManager.getDeviceId();
	}

}

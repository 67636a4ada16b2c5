/*
 * A plain enum; Null is a constant name, not Java null.
 */
package com.iflytek.yd.system;

/**
 * Operator of the SIM card as told by its MNC; Null when no operator code can be read.
 */
public enum SimType {
	Unknown,
	Null,
	China_Mobile,
	China_Unicom,
	China_Telecom
}

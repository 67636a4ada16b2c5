/*
 * Names two upload kinds, userword and contact, as enum constants.
 */
package com.iflytek.yd.speech.msc.interfaces;

public enum MscUploadType {
	userword,
	contact
}

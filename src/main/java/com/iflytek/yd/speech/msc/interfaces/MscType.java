/*
 * Lists the recognition kinds; MscConfig matches request strings against their toString names.
 */
package com.iflytek.yd.speech.msc.interfaces;

public enum MscType {
	unknown,
	sms,
	contact,
	url,
	keyword,
	other,
	evaluate
}

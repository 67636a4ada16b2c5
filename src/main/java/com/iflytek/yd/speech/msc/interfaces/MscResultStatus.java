package com.iflytek.yd.speech.msc.interfaces;

/**
 * Status values returned by IMscEngine.getResultStatus.
 */
public enum MscResultStatus {
	error, // 获取结果出错
	noResult, // 获取到空结果
	hasResult, // 获取到有效结果
	resultOver
}

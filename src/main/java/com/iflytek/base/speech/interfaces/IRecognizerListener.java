/*
 * Callbacks a recognizer delivers to its caller: volume changes, start and end of speech, raw
 * microphone audio, partial and final results as ViaAsrResult lists, error codes, search results
 * with a total count, and the outcome of a custom-data upload.
 */
package com.iflytek.base.speech.interfaces;

import com.iflytek.yd.speech.ViaAsrResult;

import java.util.List;

public interface IRecognizerListener {
	/**
	 * 音量发生变化
	 */
	public void onVolumeChanged(int value);

	/**
	 * 开始说话
	 */
	public void onBeginningOfSpeech();

	/**
	 * 说话结束
	 */
	public void onEndOfSpeech();

	/**
	 * 识别对应的麦克风的音频回调
	 */
	public void onBufferReceived(byte[] buffer);

	/**
	 * 识别中间结果
	 */
	public void onPartialResults(List<ViaAsrResult> partialResults);

	/**
	 * 识别完成结果
	 */
	public void onResults(List<ViaAsrResult> results);

	/**
	 * 识别错误返回结果
	 */
	public void onError(int error);

	/**
	 * 搜索识别完成结果回调
	 */
	public void onSearchResults(List<ViaAsrResult> searchResults,
			int totalResults);

	/**
	 * 上传文本信息回调
	 */
	public void onUploadCustomData(String key, int resultCode, int updateType);
}

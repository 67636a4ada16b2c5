/*
 * Contract for a speech recognizer with optional offline support. Recognition, custom-data upload
 * and text understanding report through an IRecognizerListener. Grammar building and lexicon
 * additions report through an AitalkListener and carry a userTag. Start, stop, abort and
 * isRecognizing each take the listener as an argument.
 */
package com.iflytek.base.speech.interfaces;

import android.content.Intent;

import com.iflytek.yd.speech.aitalk.AitalkListener;

public interface ISpeechRecognizer {

    /**
     * 开始识别
     */
	public void startRecognize(Intent params, IRecognizerListener listener);
	
	/**
	 * 取消识别
	 */
	public void abortRecognize(IRecognizerListener listener);
	
	/**
	 * 结束识别
	 */
	public void stopRecognize(IRecognizerListener listener);

	/**
	 * 判断是否正在进行识别
	 */
	public boolean isRecognizing(IRecognizerListener listener);

	/**
	 * 是否支持离线识别
	 */
	public boolean isSupportOffline();
	
	/**
	 * 构建语法，用于离线识别
	 */
	public void buildGrammar(int grammar_type, byte[] grammar_data, AitalkListener listener, String userTag);

	/**
	 * 添加关键词
	 * 
	 * @param tag
	 *            - 标识，标识不同的群组
	 * @param keywords
	 *            - 关键词
	 * @param keywords_count
	 *            - 关键词的个数
     * @param listener 结果回调
     * @param userTag 个性化标识
	 */
	public void addLexicon(int grammar_type, String tag, String[] keywords,
			int keywords_count, String[] param, AitalkListener listener,
			String userTag);

	/**
	 * 上传自定义词表
	 */
	public void uploadCustomData(String[] keywords, String tags, String param,
			int uploadType, IRecognizerListener listener);

	/**
	 * Takes its input in an Intent and reports through the same IRecognizerListener callbacks used
	 * for recognition.
	 */
	public void understandText(Intent intent, IRecognizerListener listener);
}

package com.iflytek.yd.speech.aisound;

import android.content.Context;
import android.os.Bundle;

/**
 * Text-to-speech engine contract; the int results are error codes.
 */
public interface AisoundEngine {

	/**
	 * 加载算法
	 * @param context 环境信息
	 * @return 故障码
	 */
	public abstract int init(Context context);

	/**
	 * 语音合成
	 * @param content 待合成的文本
	 * @param params 合成参数
	 * @param listener 合成回调
	 * @return 故障码
	 */
	public abstract int speak(String content, Bundle params, AisoundListener listener);


	/**
	 * 语音合成停止直接播放
	 */
	public abstract int stop();

	/**
	 * 卸载算法
	 */
	public abstract void destroy();

}

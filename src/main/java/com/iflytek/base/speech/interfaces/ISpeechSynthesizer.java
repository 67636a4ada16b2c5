package com.iflytek.base.speech.interfaces;

import android.os.Bundle;

/**
 * Controls text-to-speech playback; each call names the listener whose playback it affects.
 */
public interface ISpeechSynthesizer {
    /**
     * 执行TTS合成并播放<br>
     * @param text 待合成的文本<br>
     * @param extra  bundle中控制合成的额外控制信息<br>
     * @param listener 回调接口
     */
    public void speak(String text, Bundle extra, ISynthesizerListener listener);

    /**
     * 停止合成和播放<br>
     * @return 结果返回值<br>
     */
    public int stopSpeak(ISynthesizerListener listener);

    /**
     * 暂停合成和播放音频<br>
     * @return 结果返回值<br>
     */
    public int pauseSpeak(ISynthesizerListener listener);

    /**
     * 恢复播放<br>
     * @return 结果返回值<br>
     */
    public int resumeSpeak(ISynthesizerListener listener);

    /**
     * 判断当前是否正在播放，或播放暂停中<br>
     */
    public boolean isSpeaking(ISynthesizerListener listener);
}

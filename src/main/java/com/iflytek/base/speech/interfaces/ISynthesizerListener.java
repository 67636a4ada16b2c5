package com.iflytek.base.speech.interfaces;

/**
 * 合成播放回调监听器接口<br>
 */
public interface ISynthesizerListener {
    /**
     * 开始播放<br>
     */
    public void onPlayBeginCallBack();

    /**
     * 播放暂停中<br>
     */
    public void onPlayPauseCallBack();

    /**
     * 暂停播放后，恢复播放时调用<br>
     */
    public void onPlayResumeCallBack();

    /**
     * 合成播放进度变化返回<br>
     * @param percent 百分比<br>
     */
    public void onProgressCallBack(int percent);

    /**
     * 播放结果返回<br>
     */
    public void onPlayCompletedCallBack(int errorcode);
    
    /**
     * 合成播放中断调用<br>
     */
    public void onInterruptedCallback();
}

/*
 * Bridges the ivwzk wake library: the constructor registers this object for native callbacks, and
 * start stores the listener that results and errors are forwarded to. setResource rebuilds the
 * native instance from resource bytes and sets per-word thresholds, and processAudio hands audio
 * straight to the native side.
 */
package com.iflytek.yd.speech.wake.impl;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.wakeup.ivwzk;
import com.iflytek.yd.log.Logger;
import com.iflytek.yd.speech.wake.WakeCallback;
import com.iflytek.yd.speech.wake.WakeControl;

import java.util.List;

public class WakeEngine implements ivwzk.IWakeCallback, WakeControl{

    // config
    public final String TAG = "WakeEngine";
    // listener
    private WakeCallback listener = null;
    private Context context = null;

    public WakeEngine(Context context, String pluginPath) {
        this.context = context;
        ivwzk.init(this, pluginPath);
    }

    public void onWakeError(int error) {
        // Errors arriving before start has set a listener are dropped.
        if (listener != null) {
            listener.onError(error);
        }
    }

    public void onWakeResult(int id, int cm) {
        if (listener != null) {
            listener.onResult(id, cm);
        }
    }

    public void onWakeBuffer(String word, int currentCm, int normalCm, List<byte[]> data, int sampleRate) {
    }

    @Override
    public void start(WakeCallback listener, Bundle param) {
        this.listener = listener;
        int sampleRate = param.getInt("sample_rate");
    }

    @Override
    public void reset() {
    }

    @Override
    public int processAudio(byte[] data, int length) {
        return ivwzk.IvwProcessAudioData(data, length);
    }

    @Override
    public void setResource(byte[] data, int[] threshs) {
        // Null or empty data returns early, leaving any existing native instance untouched.
        if (data == null || data.length == 0) {
            Logger.error(TAG, "setWakeResource faile, data is null");
            return;
        }

        // Destroying first lets each call rebuild the native instance from the new data.
        ivwzk.IvwDestory();
        ivwzk.IvwCreate(data, data.length);
        // With threshs {900, 1200}, word 0 gets 900 and word 1 gets 1200; null or empty threshs
        // make no threshold call.
        if (threshs != null && threshs.length != 0) {
            // 101: threshold parameter for the wake word at index i
            for (int i = 0; i < threshs.length; i++) {
                ivwzk.IvwSetParam(101, threshs[i], i);
            }
        } else {
            Logger.debug(TAG, "threshs is null, no need set thresh");
        }
    }
}

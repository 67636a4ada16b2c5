/*
 * Mutable holder of one int delay, which is 0 until setDelayTime is called.
 */
package com.dravevo.model;

public class DelayEventModel {
    private int delayTime;

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }
}

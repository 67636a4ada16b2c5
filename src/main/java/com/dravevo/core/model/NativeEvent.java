/*
 * Holds the three strings of one page message, set only by the constructor; only the data has a
 * getter here.
 */
package com.dravevo.core.model;

/**
 * A message an adapter page posts to the app (postMessageToNative): the view it came from, the
 * target it names and its data.
 */
public class NativeEvent {
    private String source;
    private String target;
    private String data;

    public NativeEvent(String source, String target, String data) {
        this.source = source;
        this.target = target;
        this.data = data;
    }

    public String getData() {
        return data;
    }
}

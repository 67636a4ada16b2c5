/*
 * Callback that receives a byte buffer together with its valid length.
 */
package com.iflytek.base.speech.impl;

public abstract interface DataCallback {
    public abstract void onData(byte[] data, int length);
}

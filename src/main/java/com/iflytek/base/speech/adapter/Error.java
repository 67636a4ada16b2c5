/*
 * Plain holder with one public field that listeners read directly.
 */
package com.iflytek.base.speech.adapter;

/**
 * An engine error passed to AsrListener and TtsListener; code is the engine's error number as
 * text, or null when the engine gave none.
 */
public class Error {
    public String code;
}

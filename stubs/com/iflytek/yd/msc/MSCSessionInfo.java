/*
 * Stand-in for the speech engine's session status holder (com.iflytek.yd.msc.MSCSessionInfo),
 * which cannot be had. The MSC stand-in fills it on each call: the error code of the last call,
 * the recognition, result and synthesis status, and text values asked for through buffer.
 */
package com.iflytek.yd.msc;

public class MSCSessionInfo {
    /** Receives the value of a GetParam call; the caller may hand in an array to fill. */
    public byte[] buffer;

    int errorCode;
    int recogStatus;
    int rsltStatus;
    int synthStatus;

    public int getQisrErrCode() {
        return errorCode;
    }

    public int getQmspErrCode() {
        return errorCode;
    }

    public int getQttsErrCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /** 0 when a recognition result can be fetched, 1 while the engine is still listening. */
    public int getQisrRecogStatus() {
        return recogStatus;
    }

    /** 0 part of the result, 2 no result yet, 5 the result is complete. */
    public int getQisrRsltStatus() {
        return rsltStatus;
    }

    /** 1 while synthesis goes on, 2 once all audio has been handed out. */
    public int getQttsSynthStatus() {
        return synthStatus;
    }

    public void setQttsSynthStatus(int synthStatus) {
        this.synthStatus = synthStatus;
    }
}

/*
 * Parcelable value that pairs an engine number with its result text, so a recognition result can
 * be passed through an Android Parcel.
 */
package com.iflytek.base.speech.adapter;

import android.os.Parcel;
import android.os.Parcelable;

public class AsrResult implements Parcelable {
    public int mEngine;
    public String mResult;

    @Override
    public int describeContents() { 
        // Zero means the parcel carries no file descriptors.
        return 0; 
    } 
      
    public static final Parcelable.Creator<AsrResult> CREATOR = 
        new Parcelable.Creator<AsrResult>() { 
        @Override
        public AsrResult createFromParcel(Parcel in) {      
            return new AsrResult(in); 
        } 
      
        @Override
        public AsrResult[] newArray(int size) { 
            return new AsrResult[size]; 
        } 
    }; 

    public AsrResult(int engine, String result) {
        mEngine = engine;
        mResult = result;
    }
    
    /**
     * Reads the fields in the same order that writeToParcel writes them, int then string; changing
     * only one side would misalign every later read.
     */
    public AsrResult(Parcel in) {
        mEngine = in.readInt();
        mResult = in.readString();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mEngine);
        dest.writeString(mResult);
    }

    @Override
    public String toString() {
        // Used for logging; a null result prints as "null".
        return "Engine=" + mEngine + " Result=" + mResult;
    }
    
    public void setEngine(int engine) {
        mEngine = engine;
    }
    
    public int getEngine() {
        return mEngine;
    }
    
    public String getResult() {
        return mResult;
    }
    
    public void setResult(String result) {
        mResult = result;
    }
}

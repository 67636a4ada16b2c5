package com.iflytek.yd.speech.aisound.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable parameter holder with no fields, so writing it to a Parcel writes nothing.
 */
public class AisoundParams implements Parcelable {

	/**
	 * constructor
	 */
	public AisoundParams(){

	}



	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}
}

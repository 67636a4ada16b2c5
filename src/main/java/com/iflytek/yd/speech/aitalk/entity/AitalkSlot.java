/*
 * Describes one slot of a recognition result: its name, its confidence and parallel arrays of item
 * ids and item texts. It writes itself to an Android Parcel and reads itself back in a fixed field
 * order.
 */
package com.iflytek.yd.speech.aitalk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AitalkSlot implements Parcelable {
	
	public final int itemCount;
	
	public final int[] itemIds;
	
	public final String[] itemTexts;
	public final String slotName;
	public final int confidence;
	
	
	/**
	 * The arrays are stored as passed, without copying, and each is expected to hold itemCount
	 * entries, because the Parcel constructor depends on that count.
	 */
	public AitalkSlot(String slotName, int itemCount, int[] itemIds, String[] itemTexts,int confidence) {
		this.itemCount = itemCount;
		this.itemIds=itemIds;
		this.itemTexts=itemTexts;
		this.slotName = slotName;
		this.confidence = confidence;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(slotName);
		dest.writeInt(itemCount);
		dest.writeIntArray(itemIds);
		dest.writeStringArray(itemTexts);
		dest.writeInt(confidence);
	}
	
	public AitalkSlot(Parcel source) {
		slotName=source.readString();
		itemCount=source.readInt();
		// Both arrays are sized from itemCount before reading, so readIntArray and readStringArray
		// succeed only when the written arrays had exactly itemCount elements; with itemCount 3, a
		// 2-element itemIds fails the read.
		itemIds=new int[itemCount];
		itemTexts=new String[itemCount];
		source.readIntArray(itemIds);
		source.readStringArray(itemTexts);
		confidence=source.readInt();
		
	}
	
	public static final Parcelable.Creator<AitalkSlot> CREATOR=new Creator<AitalkSlot>() {

		@Override
		public AitalkSlot createFromParcel(Parcel source) {
			return new AitalkSlot(source);
		}

		@Override
		public AitalkSlot[] newArray(int size) {
			return new AitalkSlot[size];
		}
	};

}

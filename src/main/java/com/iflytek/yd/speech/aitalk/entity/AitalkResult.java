/*
 * Holds one recognition result (a sentence id, a confidence, a declared slot count and a list of
 * AitalkSlot entries) plus an optional package name, and carries it across Android Parcels. A
 * result is built either with the int constructor and then filled by addSlot, or rebuilt from a
 * Parcel through CREATOR.
 */
package com.iflytek.yd.speech.aitalk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AitalkResult implements Parcelable {

	public final int sentenceId;
	public final int confidence;
	/**
	 * slotCount is stored as given and is never derived from slots, so it can differ from
	 * slots.size(); toString prints both values.
	 */
	public final int slotCount;
	public final List<AitalkSlot> slots;
	public String packageName = null;
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so a change to one method
	 * must be mirrored in the other or every later field is misread.
	 */
	public AitalkResult(Parcel source){
		packageName = source.readString();
		sentenceId=source.readInt();
		confidence=source.readInt();
		slotCount=source.readInt();
		slots=new ArrayList<AitalkSlot>();		
        // readList needs AitalkSlot's class loader to find its CREATOR when it rebuilds the
        // Parcelable slots that writeList wrote.
        source.readList(slots, AitalkSlot.class.getClassLoader());		
	}
	
	@Override
	public int describeContents(){
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(packageName);
		
		dest.writeInt(sentenceId);
		dest.writeInt(confidence);
		dest.writeInt(slotCount);
		
		dest.writeList(slots);

	}
	
	
	public static final Parcelable.Creator<AitalkResult> CREATOR=new Creator<AitalkResult>() {

		@Override
		public AitalkResult[] newArray(int size) {
			return new AitalkResult[size];
		}

		@Override
		public AitalkResult createFromParcel(Parcel source) {
			
			return new AitalkResult(source);
		}
	};	

	public AitalkResult(int sentendId, int confidence, int slots) {
		this.sentenceId = sentendId;
		this.confidence = confidence;
		this.slotCount = slots;
		this.slots = new ArrayList<AitalkSlot>();
		packageName = null;
	}

	/**
	 * Wraps the arguments in a new AitalkSlot and appends it; slotCount is left unchanged.
	 */
	public void addSlot(String slotName, int itemNum, int[] itemIds,
			String[] itemTexts, int confidence) {
		slots.add(new AitalkSlot(slotName, itemNum, itemIds, itemTexts,
				confidence));
	}

	@Override
	public String toString() {
		return "[mSentenceId=" + sentenceId + ", mConfidence=" + confidence
				+ ", mSlot=" + slotCount + ", mSlotList=" + slots.size() + "]";
	}

	public void setPackageName(String mPackageName) {
		packageName = mPackageName;
		
	}
}

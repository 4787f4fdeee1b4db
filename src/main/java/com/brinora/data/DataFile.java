/*
 * Holds one file's index, name and size as strings so a content's file lists can be parceled. The
 * default constructor fills empty strings, so a parcel written from an unfilled entry never
 * carries null.
 */
package com.brinora.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One file of a content. Travels inside DataContentInfo through writeTypedList / readTypedList,
 * so writeToParcel and the Parcel constructor keep the same field order.
 */
public class DataFile implements Parcelable
{
	public String		Idx;
	public String		Name;
	public String		Size;

	public DataFile() {
		Idx = "";
		Name = "";
		Size = "";
	}

	public DataFile(Parcel src) {
		Idx = src.readString();
		Name = src.readString();
		Size = src.readString();
	}

	/**
	 * No file descriptors are written, so the content flags stay 0.
	 */
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Idx);
		dest.writeString(Name);
		dest.writeString(Size);
	}

	public static final Parcelable.Creator<DataFile> CREATOR
	= new Parcelable.Creator<DataFile>() {
		public DataFile createFromParcel(Parcel in) {
			return new DataFile(in);
		}

		public DataFile[] newArray(int size) {
			return new DataFile[size];
		}
	};
}

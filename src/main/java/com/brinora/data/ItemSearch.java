/*
 * Carries a search string and the column to search in, and can be passed between Android
 * components as a Parcelable through CREATOR and writeToParcel.
 */
package com.brinora.data;

import android.os.Parcel;
import android.os.Parcelable;

// 전체목록 검색
public class ItemSearch implements Parcelable {
	public String strSearchVal = "";			// 검색 문자열
	public String strSearchKey = "";			// 검색 컬럼
	
	public ItemSearch() {
		
	}
	
    /**
     * Reads the two strings in the same order writeToParcel writes them, value then key; changing
     * one order without the other swaps the fields.
     */
    public ItemSearch(Parcel src) {
    	strSearchVal = src.readString();
    	strSearchKey = src.readString();
     }
 
    public static final Parcelable.Creator<ItemSearch> CREATOR = new Parcelable.Creator<ItemSearch>() {
        public ItemSearch createFromParcel(Parcel src) {
            return new ItemSearch(src);
        }
 
        public ItemSearch[] newArray(int size) {
            return new ItemSearch[size];
        }
    };

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(strSearchVal);
		dest.writeString(strSearchKey);
	}
}

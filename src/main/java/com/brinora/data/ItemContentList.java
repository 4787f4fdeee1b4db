/*
 * Holds one entry of a content list, seven strings, two counters and a mobile flag, and lets
 * Android pass it between components as a Parcelable. writeToParcel and the Parcel constructor use
 * the same field order: strings first, then the two ints, then the flag in a one-element boolean
 * array. CREATOR rebuilds instances through that constructor.
 */
package com.brinora.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemContentList implements Parcelable
{
	private String 		strBBSIdx;
	private String 		strBBSTitle;
	private String		strSubTitle;
	private String		strOptionTitle;
	private String 		strThumbURL;
	/**
	 * strAdult and strCpPrc are strings whose default is "0" rather than empty, so code that
	 * parses a fresh item's values as numbers gets 0.
	 */
	private String		strAdult;
	private String		strCpPrc;
	private int 		nCreditCount;
	private int 		nCreditPercent;
	private boolean 	bMobile;

	/**
	 * Leaves every string non-null, because the second block replaces all the nulls of the first:
	 * the titles and URL become empty strings and the two numeric strings become "0".
	 */
	public ItemContentList()
	{
		strBBSIdx		=	null;
		strBBSTitle		=	null;
		strSubTitle		=	null;
		strOptionTitle	=	null;
		strThumbURL		=	null;
		strAdult		=	null;
		strCpPrc		=	null;	
		
		strBBSIdx		=	"";
		strBBSTitle		=	"";
		strSubTitle		=	"";
		strOptionTitle	=	"";
		strThumbURL		=	"";
		strAdult		=	"0";
		strCpPrc		=	"0";	
		nCreditCount	=	0;
		nCreditPercent	=	0;
		bMobile			=	false;
	}

	/**
	 * Reads in write order: seven strings, the credit count, the credit percent, then the mobile
	 * flag from a one-element array whose length matches the one-element array written.
	 */
	public ItemContentList(Parcel src)
	{
		strBBSIdx		=	src.readString();
		strBBSTitle		=	src.readString();
		strSubTitle		=	src.readString();
		strOptionTitle	=	src.readString();
		strThumbURL		=	src.readString();
		strAdult		=	src.readString();
		strCpPrc		=	src.readString();	
		nCreditCount	=	src.readInt();
		
		nCreditPercent	=	src.readInt();
		boolean[] Mobile = new boolean[1];
		src.readBooleanArray(Mobile);
		bMobile = Mobile[0];
	}

	public String GetBBSIdx()
	{
		return strBBSIdx;
	}
	public void SetBBSIdx(String strBBSIdx)
	{
		this.strBBSIdx = strBBSIdx;
	}
	public String GetBBSTitle() 
	{ 
		return strBBSTitle; 
	}
	public void SetBBSTitle(String strBBSTitle)
	{
		this.strBBSTitle = strBBSTitle;
	}	
	public String GetSubTitle() 
	{ 
		return strSubTitle; 
	}
	public void SetSubTitle(String strSubTitle)
	{
		this.strSubTitle = strSubTitle; 
	}
	public String GetOptionTitle() 
	{
		return strOptionTitle; 
	}
	public void SetOptionTitle(String strOptionTitle)
	{ 
		this.strOptionTitle = strOptionTitle; 
	}
	public String GetThumbURL() 
	{ 
		return strThumbURL; 
	}
	public void SetThumbURL(String strThumbURL)
	{
		this.strThumbURL = strThumbURL; 
	}
	public String GetAdult() 
	{ 
		return strAdult; 
	}
	public void SetAdult(String strAdult)
	{
		this.strAdult = strAdult;  
	}	
	public String GetCpPrc() 
	{ 
		return strCpPrc; 
	}
	public void SetCpPrc(String strCpPrc)
	{
		this.strCpPrc = strCpPrc;  
	}
		
	public int GetCreditCount() 
	{ 
		return nCreditCount; 
	}
	public void SetCreditCount(int nCreditCount)
	{
		this.nCreditCount = nCreditCount;  
	}
	public int GetCreditPercent() 
	{ 
		return nCreditPercent; 
	}
	public void SetCreditPercent(int nCreditPercent)
	{
		this.nCreditPercent = nCreditPercent;
	}
	
	public boolean GetMobile()
	{
		return bMobile;
	}
	public void SetMobile(boolean bMobile)
	{
		this.bMobile = bMobile;
	}
	
	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() { return 0; }
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
	    dest.writeString(strBBSIdx); 		
		dest.writeString(strBBSTitle);	
		dest.writeString(strSubTitle);	
		dest.writeString(strOptionTitle);
		dest.writeString(strThumbURL);		
		dest.writeString(strAdult);	
		dest.writeString(strCpPrc);
		dest.writeInt(nCreditCount);	
		dest.writeInt(nCreditPercent);
		dest.writeBooleanArray(new boolean[]{bMobile});	
	}
	/**
	 * newArray returns an array of nulls for Android to fill.
	 */
	public static final Parcelable.Creator<ItemContentList> CREATOR
		= new Parcelable.Creator<ItemContentList>() 
			{
				public ItemContentList createFromParcel(Parcel src) 
				{
					return new ItemContentList(src);
				}

				public ItemContentList[] newArray(int size) 
				{
					return new ItemContentList[size];
				}
			};			
}

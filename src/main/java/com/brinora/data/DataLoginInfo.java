/*
 * Holds one user's login fields, six strings and three flags, and lets Android pass them between
 * components as a Parcelable. The Parcel constructor, reached through CREATOR, reads the fields in
 * exactly the order writeToParcel writes them, so a field added to one must be added at the same
 * position in the other.
 */
package com.brinora.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DataLoginInfo implements Parcelable
{
	private String				m_strUserIDX;
	private String				m_strUserID;
	private String				m_strUserPW;
	private String				m_strEncodedUserPW;
	private String				m_strNickName;
	private String				m_strEmail;	
	private boolean				m_bAuthentic;
	private boolean				m_bAdult;
	private boolean				m_bThinkCall;

	/**
	 * Every string starts empty rather than null, and the authentic and think-call flags start
	 * false, but the adult flag starts true.
	 */
	public DataLoginInfo()
	{
		m_strUserIDX		= "";
		m_strUserID			= "";
		m_strUserPW			= "";
		m_strEncodedUserPW	= "";
		m_strNickName 		= "";
		m_strEmail			= "";
		m_bAuthentic		= false;
		m_bAdult			= true;
		m_bThinkCall		= false;
	}

	/**
	 * Reads the six strings in write order, then each flag from its own one-element boolean array;
	 * the array must have length 1 to match each one-element array that writeToParcel writes.
	 */
	public DataLoginInfo(Parcel src)
	{
		m_strUserIDX		= src.readString();
		m_strUserID			= src.readString();
		m_strUserPW			= src.readString();
		m_strEncodedUserPW	= src.readString();
		m_strNickName		= src.readString();
		m_strEmail			= src.readString();
		boolean[] bAuthenitc = new boolean[1];
		src.readBooleanArray(bAuthenitc);
		m_bAuthentic = bAuthenitc[0];
		
		boolean[] bAdult = new boolean[1];
		src.readBooleanArray(bAdult);
		m_bAdult = bAdult[0];
		
		boolean[] bThinkCall = new boolean[1];
		src.readBooleanArray(bThinkCall);
		m_bThinkCall = bThinkCall[0];
	}

	public void SetUserIDX(String strIDX)
	{
		m_strUserIDX = strIDX;
	}
	public String GetUserIDX()
	{
		return m_strUserIDX;
	}
	public String GetUserID()
	{
		return m_strUserID;
	}
	public void SetUserID(String strID)
	{
		m_strUserID = strID;
	}
	public String GetUserPW()
	{
		return m_strUserPW;
	}
	public void SetUserPW(String strPW)
	{
		m_strUserPW = strPW;
	}
	public String GetEncodedUserPW()
	{
		return m_strEncodedUserPW;
	}
	public void SetEncodedUserPW(String strPW)
	{
		m_strEncodedUserPW = strPW;
	}
	
	public String GetNickName()
	{
		return m_strNickName;
	}

	public void SetNickName(String m_strNickName)
	{
		this.m_strNickName = m_strNickName;
	}

	public String GetEmail()
	{
		return m_strEmail;
	}

	public void SetEmail(String m_strEmail)
	{
		this.m_strEmail = m_strEmail;
	}
	
	public boolean GetAuthentic()
	{
		return m_bAuthentic;
	}

	public void SetAuthentic(boolean bAuthentic)
	{
		this.m_bAuthentic = bAuthentic;
	}

	/**
	 * This getter and setter pair works on m_bAdult, which the default constructor sets to true.
	 */
	public boolean getAdlut()
	{
		return m_bAdult;
	}

	public void setAdlut(boolean m_bAdult)
	{
		this.m_bAdult = m_bAdult;
	}

	public boolean GetThinkCall()
	{
		return m_bThinkCall;
	}

	public void SetThinkCall(boolean m_bThinkCall)
	{
		this.m_bThinkCall = m_bThinkCall;
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() { return 0; }
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(m_strUserIDX);
		dest.writeString(m_strUserID);
		dest.writeString(m_strUserPW);
		dest.writeString(m_strEncodedUserPW);
		dest.writeString(m_strNickName);
		dest.writeString(m_strEmail);
		dest.writeBooleanArray(new boolean[]{m_bAuthentic});
		dest.writeBooleanArray(new boolean[]{m_bAdult});
		dest.writeBooleanArray(new boolean[]{m_bThinkCall});
	}
	/**
	 * Android looks up this static CREATOR field to rebuild instances; createFromParcel delegates
	 * to the Parcel constructor, and newArray returns an array of nulls.
	 */
	public static final Parcelable.Creator<DataLoginInfo> CREATOR
		= new Parcelable.Creator<DataLoginInfo>() 
			{
				public DataLoginInfo createFromParcel(Parcel src) 
				{
					return new DataLoginInfo(src);
				}

				public DataLoginInfo[] newArray(int size) 
				{
					return new DataLoginInfo[size];
				}
			};

}

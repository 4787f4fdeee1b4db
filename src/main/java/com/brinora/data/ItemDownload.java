/*
 * Tracks one download: its identifiers, file name and size, progress, smoothed speed, status code,
 * error text, path and two flags. It lets Android pass this state between components as a
 * Parcelable. The status field holds one of the Is* constants and starts at IsAdded in the default
 * constructor. writeToParcel and the Parcel constructor share one field order, which must stay in
 * step, and CREATOR rebuilds instances through that constructor.
 */
package com.brinora.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemDownload implements Parcelable
{
	private String 		m_strBBsIDX;
	private String 		m_strMobileBBsIDX;
	private String 		m_strFileIDX;
	private String 		m_strFilename;
	/**
	 * The file size is kept as a string while the downloaded amount below is a long, so comparing
	 * progress against the total needs a parse first.
	 */
	private String 		m_strFilesize;
	private long		m_nDownloadedsize;
	/**
	 * Holds a running average that SetDownloadSpeed updates, not the last sample; it is also
	 * parcelled, so the average carries across a round trip.
	 */
	private long		m_nDownloadSpeed;
	private String 		m_strPurchaseIDX;
	private String 		m_strStreaming;
	private int 		m_nStatus;
	private String 		m_strErrMsg;
	private String 		m_strPath;
	private boolean 	m_bSDCard;
	private boolean 	m_bMobile;

	/**
	 * These are the status values for m_nStatus, ranging from -1 to 4. Only IsAdded is set in this
	 * class, by the default constructor, and SetStatus stores whatever int it is given.
	 */
	public static final int IsErrored		= -1;
	public static final int IsAdded			= 0;
	public static final int IsIniting		= 1;
	public static final int IsDownloading	= 2;
	public static final int IsStoped		= 3;
	public static final int IsComplemented	= 4;

	public ItemDownload()
	{
		m_strBBsIDX			=	"";
		m_strMobileBBsIDX	=	"";
		m_strFileIDX		=	"";
		m_strFilename		=	"";
		m_strFilesize		=	"";
		m_nDownloadedsize	=	0;
		m_nDownloadSpeed	=	0;
		m_strPurchaseIDX	=	"";		
		m_strStreaming		=	"";	
		m_nStatus			=	IsAdded;
		m_strErrMsg			=	"";
		m_strPath			=	"";
		m_bSDCard			= 	false;
		m_bMobile			= 	false;
	}

	/**
	 * Reads in the order writeToParcel writes: five strings, the two longs, two strings, the
	 * status int, two more strings, then each flag from a one-element boolean array matching the
	 * one-element array written.
	 */
	public ItemDownload(Parcel src)
	{
		m_strBBsIDX			= src.readString();
		m_strMobileBBsIDX	= src.readString();
		m_strFileIDX		= src.readString();		
		m_strFilename		= src.readString();
		m_strFilesize		= src.readString();
		m_nDownloadedsize	= src.readLong();
		m_nDownloadSpeed	= src.readLong();
		m_strPurchaseIDX	= src.readString();
		m_strStreaming		= src.readString();
		m_nStatus			= src.readInt();
		m_strErrMsg			= src.readString();
		m_strPath			= src.readString();
		boolean[] bSDCard	= new boolean[1];
		src.readBooleanArray(bSDCard);
		m_bSDCard			= bSDCard[0];

		boolean[] bMobile	= new boolean[1];
		src.readBooleanArray(bMobile);
		m_bMobile			= bMobile[0];
	}

	public String GetPurchaseIDX()
	{
		return m_strPurchaseIDX;
	}
	public void SetPurchaseIDX(String strIDX)
	{
		m_strPurchaseIDX = strIDX;
	}
	public String GetBBsIDX()
	{
		return m_strBBsIDX;
	}
	public void SetBBsIDX(String strIDX)
	{
		m_strBBsIDX = strIDX;
	}
	public String GetFileIDX() 
	{ 
		return m_strFileIDX; 
	}
	public void SetFileIDX(String strIDX)
	{
		m_strFileIDX = strIDX; 
	}
	public String GetFilename() 
	{
		return m_strFilename; 
	}
	public void SetFilename(String strFilename)
	{ 
		m_strFilename = strFilename; 
	}
	public String GetFilesize() 
	{ 
		return m_strFilesize; 
	}
	public void SetFilesize(String strFilesize)
	{ 
		m_strFilesize = strFilesize; 
	}
	public long GetDownloadedSize() 
	{ 
		return m_nDownloadedsize; 
	}
	public void SetDownloadedSize(long nSize)
	{ 
		m_nDownloadedsize = nSize; 
	}	
	public long GetDownloadSpeed()
	{
		return m_nDownloadSpeed;
	}

	/**
	 * Does not store nSize directly. The new speed is about (3 * old + nSize) / 4, and both
	 * shifts floor. Example: old 100 and nSize 300 give 400 >> 1 = 200, then 100 + 200 = 300, then
	 * 300 >> 1 = 150. Repeated calls with the same nSize move the value toward it.
	 */
	public void SetDownloadSpeed(long nSize)
	{
		// Starting from the constructor's 0, a first sample of 400 gives 400 >> 1 = 200, then 0 +
		// 200 = 200, then 200 >> 1 = 100, so early readings sit well below the sampled rate.
		long nCurrentSize = m_nDownloadSpeed+nSize;
		nCurrentSize >>= 1;
		m_nDownloadSpeed += nCurrentSize;
		m_nDownloadSpeed >>= 1;
	}
	/**
	 * Returns the raw status int, to be compared with the Is* constants.
	 */
	public int GetStatus() 
	{ 
		return m_nStatus; 
	}
	public void SetStatus(int nStatus)
	{ 
		m_nStatus = nStatus; 
	}
	public String GetErrMsg() 
	{ 
		return m_strErrMsg; 
	}
	public void SetErrMsg(String strErrMsg)
	{
		m_strErrMsg = strErrMsg; 
	}
	public String GetPath() 
	{ 
		return m_strPath; 
	}
	public void SetPath(String m_strPath)
	{
		this.m_strPath = m_strPath; 
	}
	public boolean GetSDCard() 
	{ 
		return m_bSDCard; 
	}
	public void SetSDCard(boolean m_bSDCard)
	{
		this.m_bSDCard = m_bSDCard; 
	}
	
	public boolean GetMobile() 
	{ 
		return m_bMobile; 
	}
	public void SetMobile(boolean m_bMobile)
	{ 
		this.m_bMobile = m_bMobile; 
	}
	public String GetMobileBBsIDX()
	{
		return m_strMobileBBsIDX;
	}
	public void SetMobileBBsIDX(String m_strMobileBBsIDX)
	{
		this.m_strMobileBBsIDX = m_strMobileBBsIDX;
	}
	public String GetStreaming()
	{
		return m_strStreaming;
	}
	public void SetStreaming(String m_strStreaming)
	{
		this.m_strStreaming = m_strStreaming;
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(m_strBBsIDX);
		dest.writeString(m_strMobileBBsIDX);
		dest.writeString(m_strFileIDX);
		dest.writeString(m_strFilename);
		dest.writeString(m_strFilesize);	
		dest.writeLong(m_nDownloadedsize);
		dest.writeLong(m_nDownloadSpeed);
		dest.writeString(m_strPurchaseIDX);
		dest.writeString(m_strStreaming);
		dest.writeInt(m_nStatus);
		dest.writeString(m_strErrMsg);
		dest.writeString(m_strPath);
		dest.writeBooleanArray(new boolean[]{m_bSDCard});

		dest.writeBooleanArray(new boolean[]{m_bMobile});
	}
	/**
	 * newArray returns an array of nulls for Android to fill.
	 */
	public static final Parcelable.Creator<ItemDownload> CREATOR
		= new Parcelable.Creator<ItemDownload>() 
			{
				public ItemDownload createFromParcel(Parcel src) 
				{
					return new ItemDownload(src);
				}

				public ItemDownload[] newArray(int size) 
				{
					return new ItemDownload[size];
				}
			};

}

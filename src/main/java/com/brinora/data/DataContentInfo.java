/*
 * Carries one content item's details (indexes, titles, cost, file name and type, flags, credit
 * figures, thumbnail and share text, and two DataFile lists) and moves them through an Android
 * Parcel. A Parcel stores values without field names, so writeToParcel and the Parcel constructor
 * must handle the same fields in the same order and with the same types. CREATOR connects that
 * constructor to the Parcelable machinery so receivers can rebuild the object. The accessors read
 * or replace fields directly, so a list returned by a getter is the same object the instance
 * holds.
 */
package com.brinora.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DataContentInfo implements Parcelable
{
	private String	m_strBBSIdx;
	private String	m_strBBSTitle;
	private int		m_nCash;
	private String	m_strSubLeftTitle;
	private String	m_strSubRightTitle;
	private String	m_strFileType;
	private String	m_strFileName;
	private boolean	m_bAdult;
	private boolean	m_bMobile;
	private String	m_strMobileBBSIdx;
	private String	m_strContents;
	private int		m_nCreditCount;
	private int		m_nCreditPercent;
	private String	m_strThumbURL;
	private String	m_strKakaoMsg;
	private String	m_strKakaoUrl;
	/**
	 * Both constructors create these lists empty; the setters replace them with the caller's own
	 * list object rather than a copy.
	 */
	private ArrayList<DataFile>	m_DataFile		= null;
	private ArrayList<DataFile>	m_DataFileMobile	= null;
	private boolean m_bClick;
	private boolean m_bCpPrc;
	
	public String GetBBSIdx() { return m_strBBSIdx; }
	public void SetBBSIdx(String strBBSIdx) { m_strBBSIdx = strBBSIdx; }
	
	public String GetBBSTitle() { return m_strBBSTitle; }
	public void SetBBSTitle(String strBBSTitle) { m_strBBSTitle = strBBSTitle; }

	public int GetCash() { return m_nCash; }
	public void SetCash(int nCash) { m_nCash = nCash; }
	
	public String GetSubLeftTitle() { return m_strSubLeftTitle; }
	public void SetSubLeftTitle(String strSubLeftTitle) { m_strSubLeftTitle = strSubLeftTitle; }
	
	public String GetSubRightTitle() { return m_strSubRightTitle; }
	public void SetSubRightTitle(String strSubRightTitle) { m_strSubRightTitle = strSubRightTitle; }

	public String GetFileType() { return m_strFileType; }
	public void SetFileType(String strFileType) { m_strFileType = strFileType; }
	
	public String GetFileName() { return m_strFileName; }
	public void SetFileName(String strFileName) { m_strFileName = strFileName; }

	public boolean GetAdult() { return m_bAdult; }
	public void SetAdult(boolean bAdult) { m_bAdult = bAdult; }
	
	public boolean GetMobile() { return m_bMobile; }
	public void SetMobile(boolean bMobile) { m_bMobile = bMobile; }
	
	public String GetMobileBBSIdx() { return m_strMobileBBSIdx; }
	public void SetMobileBBSIdx(String strMobileBBSIdx) { m_strMobileBBSIdx = strMobileBBSIdx; }
	
	public String GetContents() { return m_strContents; }
	public void SetContents(String strContents) { m_strContents = strContents; }

	public int GetCreditCount() { return m_nCreditCount; }
	public void SetCreditCount(int nCreditCount) { m_nCreditCount = nCreditCount; }
	
	public int GetCreditPercent() { return m_nCreditPercent; }
	public void SetCreditPercent(int nCreditPercent) { m_nCreditPercent = nCreditPercent; }

	public String GetThumbURL() { return m_strThumbURL; }
	public void SetThumbURL(String strContentImage) { m_strThumbURL = strContentImage; }
	
	public String GetKakaoMsg() { return m_strKakaoMsg; }
	public void SetKakaoMsg(String strKakaoMsg) { m_strKakaoMsg = strKakaoMsg; }
	
	public String GetKakaoUrl() { return m_strKakaoUrl; }
	public void SetKakaoUrl(String strKakaoUrl) { m_strKakaoUrl = strKakaoUrl; }

	public ArrayList<DataFile> GetDataFile() { return m_DataFile; }
	public void SetDataFile(ArrayList<DataFile> DataFile) { m_DataFile = DataFile; }

	public ArrayList<DataFile> GetDataFileMobile() { return m_DataFileMobile; }
	public void SetDataFileMobile(ArrayList<DataFile> DataFileMobile) {
		m_DataFileMobile = DataFileMobile;
	}
	
	public boolean GetClick() { return m_bClick; }
	public void SetClick(boolean bClick) { m_bClick = bClick; }
	
	public boolean GetbCpPrc() { return m_bCpPrc; }
	public void SetbCpPrc(boolean bCpPrc) { m_bCpPrc = bCpPrc; }
	
	/**
	 * Defaults are empty strings, zero numbers and empty lists; m_bCpPrc starts true while every
	 * other boolean starts false.
	 */
	public DataContentInfo() {
		m_strBBSIdx = "";
		m_strBBSTitle = "";
		m_nCash = 0;
		m_strSubLeftTitle = "";
		m_strSubRightTitle = "";
		m_strFileType = "";
		m_strFileName = "";
		m_bAdult = false;
		m_bMobile = false;
		m_strMobileBBSIdx = "";
		m_strContents = "";
		m_nCreditCount = 0;
		m_nCreditPercent = 0;
		m_strThumbURL = "";
		m_strKakaoMsg = "";
		
		m_DataFile = new ArrayList<DataFile>();
		m_DataFileMobile = new ArrayList<DataFile>();
		m_bClick = false;
		m_bCpPrc = true;
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes; reading one value out of place would shift
	 * every later field onto the wrong data.
	 */
	public DataContentInfo(Parcel src) {
		m_strBBSIdx = src.readString();
		m_strBBSTitle = src.readString();
		m_nCash = src.readInt();
		m_strSubLeftTitle = src.readString();
		m_strSubRightTitle = src.readString();
		m_strFileType = src.readString();
		m_strFileName = src.readString();
		// Each boolean was written as a one-element array, so it is read back into a fresh array
		// of length 1 and unpacked.
		boolean[] bAdult = new boolean[1];
		src.readBooleanArray(bAdult);
		m_bAdult = bAdult[0];
		boolean[] bMobile = new boolean[1];
		src.readBooleanArray(bMobile);
		m_bMobile = bMobile[0];
		m_strMobileBBSIdx = src.readString();
		m_strContents = src.readString();
		m_nCreditCount = src.readInt();
		m_nCreditPercent = src.readInt();
		m_strThumbURL = src.readString();
		m_strKakaoMsg = src.readString();
		m_strKakaoUrl = src.readString();
		
		// readTypedList fills the fresh list using DataFile.CREATOR, mirroring writeTypedList in
		// writeToParcel.
		m_DataFile = new ArrayList<DataFile>();
		src.readTypedList(m_DataFile, DataFile.CREATOR);
		m_DataFileMobile = new ArrayList<DataFile>();
		src.readTypedList(m_DataFileMobile, DataFile.CREATOR);
		boolean[] bClick = new boolean[1];
		src.readBooleanArray(bClick);
		m_bClick = bClick[0];
		boolean[] bCpPrc = new boolean[1];
		src.readBooleanArray(bCpPrc);
		m_bCpPrc = bCpPrc[0];
	}
	
	/**
	 * 0 means the parcel holds no special objects such as file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Android finds this through the public static final field named CREATOR; newArray returns an
	 * array of nulls for the framework to fill.
	 */
	public static final Parcelable.Creator<DataContentInfo> CREATOR
	= new Parcelable.Creator<DataContentInfo>() {
	public DataContentInfo createFromParcel(Parcel in) {
	    return new DataContentInfo(in);
	  	}
		  
		public DataContentInfo[] newArray(int size) {
		    return new DataContentInfo[size];
		}
	};
		  
	/**
	 * Write order: seven scalars, two booleans, six more scalars, the two DataFile lists, then two
	 * booleans. A new field must go at the same position here and in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(m_strBBSIdx);
		dest.writeString(m_strBBSTitle);
		dest.writeInt(m_nCash);
		dest.writeString(m_strSubLeftTitle);
		dest.writeString(m_strSubRightTitle);
		dest.writeString(m_strFileType);
		dest.writeString(m_strFileName);
		// Booleans are written as single-element arrays, which the Parcel constructor unpacks at
		// the same position.
		dest.writeBooleanArray(new boolean[]{m_bAdult});
		dest.writeBooleanArray(new boolean[]{m_bMobile});
		dest.writeString(m_strMobileBBSIdx);
		dest.writeString(m_strContents);
		dest.writeInt(m_nCreditCount);
		dest.writeInt(m_nCreditPercent);
		dest.writeString(m_strThumbURL);
		dest.writeString(m_strKakaoMsg);
		dest.writeString(m_strKakaoUrl);
		
		dest.writeTypedList(m_DataFile);
		dest.writeTypedList(m_DataFileMobile);		
		dest.writeBooleanArray(new boolean[]{m_bClick});
		dest.writeBooleanArray(new boolean[]{m_bCpPrc});
	}
}

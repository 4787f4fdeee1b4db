/*
 * Holds one file entry for a list: name, size, last-modified time, path, a checked flag and a
 * drawable resource id. It is a plain mutable holder that does not implement Parcelable, unlike
 * the other item classes here, so it is not passed through a Parcel.
 */
package com.brinora.data;

import com.brinora.filebong.R;

public class ItemFileList
{
	private String		m_strFileName;
	private long 		m_nFileSize;
	private long 		m_nLastModified;
	private String		m_strFilePath;
	private boolean		m_bChecked;
	private int			m_nDrawable;

	/**
	 * Every new entry starts with R.drawable.ext_audio as its icon, whatever the file, until
	 * SetDrawable replaces it.
	 */
	public ItemFileList()
	{
		m_strFileName				= "";
		m_nFileSize					= 0;
		m_nLastModified				= 0;
		m_strFilePath				= "";
		m_bChecked					= false;
		SetDrawable(R.drawable.ext_audio);
	}

	public String GetFileName()
	{ 
		return m_strFileName; 
	}
	public void SetFileName(String m_strFileName)
	{ 
		this.m_strFileName = m_strFileName; 
	}
	public long GetFileSize() 
	{
		return m_nFileSize; 
	}
	public void SetFileSize(long m_nFileSize)
	{ 
		this.m_nFileSize = m_nFileSize; 
	}
		
	public long GetLastModified() 
	{
		return m_nLastModified; 
	}
	public void SetLastModified(long m_nLastModified)
	{ 
		this.m_nLastModified = m_nLastModified; 
	}
	
	public String GetFilePath() 
	{
		return m_strFilePath; 
	}
	public void SetFilePath(String m_strFilePath)
	{ 
		this.m_strFilePath = m_strFilePath; 
	}
	
	public boolean GetChecked() 
	{
		return m_bChecked;
	}
	public void SetChecked(boolean m_bChecked)
	{ 
		this.m_bChecked = m_bChecked; 
	}	
	
	public int GetDrawable() 
	{
		return m_nDrawable;
	}
	public void SetDrawable(int m_nDrawable)
	{ 
		this.m_nDrawable = m_nDrawable; 
	}
}

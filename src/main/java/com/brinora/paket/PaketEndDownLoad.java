package com.brinora.paket;

import com.brinora.util.ByteUtils;

/**
* 다운로드가 끝났음을 알린다.
*/

public class PaketEndDownLoad 
{
	/** 패킷 실제 데이터*/
	public byte[] data = null;
	
	public PaketEndDownLoad()
	{
		// 44 bytes: type 0-3, purchase 4-11, board 12-19, file 20-27, begin 28-35, end 36-43.
		data = new byte[44];
	}
	
	public PaketEndDownLoad(byte[] b)
	{
		// Uses the array as given, with no copy and no header skip, so offsets count from its byte
		// 0 and setters write into the caller's array.
		data = b;
	}
	
	 /**
	 * 기록판 고유번호를 리턴한다.
	 * @return 64bit 기록판 고유번호
	 */
	public long getBoardIndex()
	{
		return ByteUtils.byteArrayToLong(data, 12);
	}
	/**
	 * 구매의 고유번호를 리턴한다.
	 * @return 64bit 구매의 고유번호
	 */
	public long getPurchaseIdx()
    {
		return ByteUtils.byteArrayToLong(data, 4);
    }
	/**
	 * 파일의 고유번호를 리턴한다.
	 * @return 64bit 파일의 고유번호
	 */
	public long getFileIdx()
    {
		return ByteUtils.byteArrayToLong(data, 20);
    }
	
	/**
	 * 파일의 종류을 리턴한다.
	 * @return 32bit 파일의 종류
	 */
	public int getFileType()
    {
		return ByteUtils.byteArrayToInt(data, 0);
    }
	
	/**
	 * 파일 수신 시작 위치
	 * @return 64bit
	 */
	public long getSizeBegin()
    {
		return ByteUtils.byteArrayToLong(data, 28);
    }
	/**
	 * 파일 수신 종료 위치
	 * @return 64bit
	 */
	public long getSizeEnd()
    {
		return ByteUtils.byteArrayToLong(data, 36);
    }
	
	/**
	 * 기록판 고유번호를 세팅한다.
	 * @param boardIndex 64bit 기록판 고유번호
	 */
    public void setBoardIndex(long boardIndex)
    {
    	ByteUtils.longToByteArray(data, 12, boardIndex);
    }
    
    /**
	 * 구매의 고유번호를 세팅한다.
	 * @param purchaseIdx 64bit 구매의 고유번호
	 */
    public void setPurchaseIdx(long purchaseIdx)
    {
    	ByteUtils.longToByteArray(data, 4, purchaseIdx);
    }
    
    /**
	 * 파일의 고유번호를 세팅한다.
	 * @param fileIdx 64bit 파일의 고유번호
	 */
    public void setFileIdx(long fileIdx)
    {
    	ByteUtils.longToByteArray(data, 20, fileIdx);
    }
    /**
	 * 파일의 종류을 세팅한다.
	 * @param fileType 32bit
	 */
    public void setFileType(int fileType)
    {
    	ByteUtils.intToByteArray(data, 0, fileType);
    }
    /**
	 * 다운로드 시작 위치
	 * @param sizeBegin sizeBegin
	 */
    public void setSizeBegin(long sizeBegin)
    {
    	ByteUtils.longToByteArray(data, 28, sizeBegin);
    }
    /**
	 * 다운로드 종료 위치
	 * @param sizeEnd sizeEnd
	 */
    public void setSizeEnd(long sizeEnd)
    {
    	ByteUtils.longToByteArray(data, 36, sizeEnd);
    }
	
}

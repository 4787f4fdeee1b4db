package com.brinora.paket;

import com.brinora.util.ByteUtils;

/**
* 파일을 다운로드 하기위한 패킷
*/

public class PaketDownLoad 
{
	/** 패킷 실제 데이터*/
	public byte[] data = null;
	
	public PaketDownLoad()
	{
		// 94 = 44 bytes of fields plus the 50-byte server info read at offset 44.
		data = new byte[94];
	}
	
	/** 수신 버퍼에서 앞의 12byte 헤더를 제외한 부분을 복사한다. */
	public PaketDownLoad(byte[] b, int lenght)
	{
		// A lenght under 12 gives a negative size and throws NegativeArraySizeException.
		data = new byte[lenght - 12];
		System.arraycopy(b, 12, data, 0, lenght - 12);
	}
	
	/**
	 * 서버로 부터 결과 값을 리턴한다.
	 * @return 32bit 결과값
	 */
	public int getResult()
	{
		// Reads bytes 0-3 of a received body; setters write an outgoing layout, so offsets overlap
		// across directions.
		return ByteUtils.byteArrayToInt(data, 0);
	}
	
	/**
	 * 파일 종류를 세팅한다.
	 * @param fileType fileType
	 */
    public void setFileType(int fileType)
    {
    	// The int at 2-5 comes before the longs at 10, 18, 26 and 36.
    	ByteUtils.intToByteArray(data, 2, fileType);
    }
	/**
	* 기록판 색인번호
	* @param boardIndex boardIndex
	*/
    public void setBoardIndex_(long boardIndex)
    {
    	ByteUtils.longToByteArray(data, 10, boardIndex);
    }
	/**
	 * 기록판 색인번호
	 * @param boardIndex boardIndex
	 */
    public void setBoardIndex(long boardIndex)
    {
    	ByteUtils.longToByteArray(data, 18, boardIndex);
    }
	/**
	 * 파일 내 고유번호
	 * @param fileIdx fileIdx
	 */
    public void setFileIdx(long fileIdx)
    {
    	ByteUtils.longToByteArray(data, 26, fileIdx);
    }
	/**
	 * 다운로드 시작 위치를 세팅한다.
	 * @param downStartPoint : 다운로드위치
	 */
    public void setDownStartPoint(long downStartPoint)
    {
    	ByteUtils.longToByteArray(data, 36, downStartPoint);
    }

    /**
     * 44번째 byte부터 50byte의 서버 정보 문자열을 리턴한다.
     */
    public String getServerInfo()
    {
    	byte[] b = new byte[50];
    	System.arraycopy(data, 44, b, 0, b.length);
    	// Uses the platform default charset and keeps any trailing zero bytes as characters.
    	return new String(b);
    }
	
}

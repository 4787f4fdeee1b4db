package com.brinora.paket;

import com.brinora.util.ByteUtils;

/**
* 다운로드 가능한지 알린다.
*/

public class PaketLoadDownPre 
{
	/** 패킷 실제 데이터*/
	public byte[] data = null;
	
	public PaketLoadDownPre()
	{
		// The setters use bytes 2-33; the rest of the 100 stays zero.
		data = new byte[100];
	}
	
	/** 수신 버퍼에서 앞의 12byte 헤더를 제외한 부분을 복사한다. */
	public PaketLoadDownPre(byte[] buf, int lenght)
	{
		// A lenght under 12 throws NegativeArraySizeException.
		data = new byte[lenght - 12];
		System.arraycopy(buf, 12, data, 0, lenght - 12);
	}
	
	/**
	 * 서버로 부터 결과 값을 리턴한다.
	 * @return 32bit  결과값
 	 */
	public int getResult()
	{
		return ByteUtils.byteArrayToInt(data, 0);
	}
	
	 /**
	 * 파일 종류를 세팅한다.
	 * @param fileType fileType
	 */
    public void setFileType(int fileType)
    {
    	// Same offsets as PaketDownLoad: type at 2, board indexes at 10 and 18, file at 26.
    	ByteUtils.intToByteArray(data, 2, fileType);
    }
	/**
	 * 게시판색인번호
	 * @param boardIndex boardIndex
	 */
    public void setBoardIndex_(long boardIndex)
    {
    	ByteUtils.longToByteArray(data, 10, boardIndex);
    }
	/**
	 * 게시판색인번호
	 * @param boardIndex boardIndex
	 */
    public void setBoardIndex(long boardIndex)
    {
    	ByteUtils.longToByteArray(data, 18, boardIndex);
    }    
	/**
	 * 파일 색인번호
	 * @param fileIdx fileIdx
	 */
    public void setFileIdx(long fileIdx)
    {
    	ByteUtils.longToByteArray(data, 26, fileIdx);
    }
}

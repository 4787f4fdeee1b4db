package com.brinora.paket;

import com.brinora.util.ByteUtils;

/**
* 유저 인증 정보를 전달한다
*/

public class PaketInfoAuth 
{
	/** 패킷 실제 데이터*/
	public byte[] data = null;
	
	public PaketInfoAuth()
	{
		// 144 bytes: UID 0-7, user ID 8-71, password 72-135, mode 136-139, result 140-141, process
		// 142-143.
		data = new byte[144];
	}
	
	/** 수신 버퍼에서 앞의 12byte 헤더를 제외한 부분을 복사한다. */
	public PaketInfoAuth(byte[] buf, int lenght)
	{
		// A lenght under 12 throws NegativeArraySizeException.
		data = new byte[lenght - 12];
		System.arraycopy(buf, 12, data, 0, lenght - 12);
	}
	
	/**
	 * 사용자 고유번호 설정.
	 * @param index index
	 */
	public void setUID(long index)
    {
		ByteUtils.longToByteArray(data, 0, index);
    }
	
	/**
	 * 사용자 ID를 세팅
	 * @param userID userID
	 */
	public void setUserID(String userID)
	{
		byte[] b = userID.getBytes();
		// At most 64 bytes are copied; a shorter ID leaves the rest of the field unchanged, which
		// is zero in a new packet.
		System.arraycopy(b, 0, data, 8, Math.min(b.length, 64)); 
	}
	
	/**
	 * 사용자 암호로 password를 설정한다.
	 * @param userPW userPW
	 */
	public void setUserPW(String userPW)
	{
		byte[] b = userPW.getBytes();
		System.arraycopy(b, 0, data, 8 + 64, Math.min(b.length, 64)); 
	}
	
	/**
	 * 인증 형태를 결정한다
	 * @param mode mode
	 */
	public void setLoginMode(int mode)
	{
		ByteUtils.intToByteArray(data, 8 + 64 + 64, mode);
	}
	
	/**
	 * 서버로 부터 결과 값을 리턴한다.
	 * @return 16bit 결과값
	 */
	public int getResult()
	{
		// Little-endian 16-bit value at 140-141: bytes 0x01 and 0x02 give 0x0201 = 513.
		return (data[8 + 64 + 64 + 4] & 0xff) + ((data[9 + 64 + 64 + 4] & 0xff) << 8);
	}
	
	
	/**
	 * 프로세스(16)를 설정한다
	 * @param process process
	 */
	public void setProcess(int process)
	{
		byte[] b = ByteUtils.intToByteArray(process);
		// Only the first two bytes of the converted int are kept, so which 16 bits survive depends
		// on ByteUtils' byte order.
		System.arraycopy(b, 0, data, 8 + 64 + 64 + 6, 2);
	}
}

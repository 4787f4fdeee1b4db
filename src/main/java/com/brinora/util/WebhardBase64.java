/*
 * Turns passwords into reversible hex strings and back, wraps Android Base64, and turns text into
 * digit strings by modular exponentiation of each character. passLock subtracts each character
 * code from passis, writes the result in uppercase hex and reverses the whole string. passUnLock
 * reverses it again, splits it into equal-width hex chunks and subtracts back. dataEncode chains
 * stringToHex and modSquare.
 */
package com.brinora.util;

import android.util.Base64;

public class WebhardBase64 {

	static final int passis = 72649;
	static final int original_value = 10;
	static final int chunk_value = 2;

	static final String suffix = "∈";
	/**
	 * 비밀번호를 암호화하는 메소드
	 * 
	 * @param 비밀번호
	 */
	public static String passLock(String enc_passwd) 
	{		
		int limit_length = enc_passwd.length();
		String encode_String="";
		for(int i=0; i < limit_length; i++){	
			// For 'A' (65), 72649-65 = 72584 = 0x11B88, so "A" locks to "88B11". Chunks are joined
			// without separators, which is why passUnLock depends on every chunk having the same
			// width.
			String tem = String.valueOf(passis-enc_passwd.charAt(i));
			encode_String += getDecToHex(tem);//16진수로 변환
		}		
		return reverseString(encode_String);
	}
	
	/**
	 * 비밀번호를 복호화하는 메소드
	 * 
	 * @param 비밀번호
	 */
	public static String passUnLock(String dec_passwd) 
	{
		String out_String = "";
		// The chunk width is the hex length of passis minus the first encoded character. For
		// "88B11", '8' (56) gives 72593, which is 5 hex digits. Integer division drops any
		// leftover characters.
		String tem = String.valueOf(passis-dec_passwd.charAt(0));//16진수 한 단위의 길이를 구함
		String retrun_String = getDecToHex(tem);
		String tmp_passwd= reverseString(dec_passwd);//변환된 문자를 뒤집어준다
		
		String[] temp = new String[tmp_passwd.length()/retrun_String.length()]; // 뒤집은 후 16진수 단위로 쪼개기 위한 String 배열
		
		for(int i=0; i< tmp_passwd.length()/retrun_String.length();i++){
			temp[i] = tmp_passwd.substring(retrun_String.length()*i, retrun_String.length()*(i+1));//16진수 스트링을 쪼깬다            
		}
		for(String hex_String : temp ){
			// Undoes passLock: "11B88" is 72584, and 72649-72584 = 65, which is 'A'.
			tem = String.valueOf((char)(passis-Integer.parseInt(hex_String, 16)));//아스키값으로 복호화하는 공식
	        out_String += tem; 
		}		
		return out_String; 
	}
	
	/**
	 * base64의 인코드 메소드
	 */
	public static String e_encode(String encode_string)
	{
		// Both getBytes and new String use the platform default charset. Base64.DEFAULT output
		// contains line breaks, including a trailing newline.
		return new String(Base64.encode(encode_string.getBytes(),Base64.DEFAULT));
	}
	
	/**
	 * base64의 디코드 메소드
	 */
	public static String e_decode(String decode_string)
	{
		return new String(Base64.decode(decode_string.getBytes(),Base64.DEFAULT));
	}
	
	/**
	 * int형을 String형으로 16진수 암호화 하기
	 */
	public static String getDecToHex(String tem)
	{
		Long intDec = Long.parseLong(tem);
		tem = Long.toHexString(intDec);
		return tem.toUpperCase();
	}
	
	/**
	 * 문자열 뒤집기
	 * @param 뒤집을 문자열
	 */
	public static String reverseString(String tmp_String)
	{
		StringBuffer sb = new StringBuffer(tmp_String);
	    sb = sb.reverse();
	    return sb.toString();
	}
	
	/**
	 * String형을 int형으로 16진수 해석하기
	 */
	public static String getHexToDec(String tem)
	{
		long v = Long.parseLong(tem, 16);
		return String.valueOf(v);
	}
	/**
	 * Computes base^jisu mod md with jisu-1 multiplications. Each product is below md², which fits
	 * in an int for the 377 used by dataEncode. A jisu of 1 or less returns base%md. For example,
	 * base 2, jisu 3, md 5 goes 2, 4, then 3.
	 */
	public static int modSquare(int base, int jisu, int md)
{
    // 오버플로를 방지하기 위해서 제곱보다는 작은 값을 모듈러한다.(오버플로가 안생기는 범위에서 모듈러 곱셈함)
    int tmp = base % md;
    int result = tmp;
    for (int i = 1; i < jisu; i++) {
        result = (result * tmp)%md;
    }
    return result;
	}
	public static String[] stringToHex(String s) {
	    String[] result = new String[s.length()];
	 
	    for (int i = 0; i < result.length; i++) {
	          // "%02X" pads each code to at least two digits, and characters above 0xFF produce
	          // more digits.
	          result[i] = String.format("%02X", (int) s.charAt(i));
	    }
	 
    return result;
}
	 public static String dataEncode(String strHex)
	{
	    String enc_hex = "";
	    String[] strHexs = stringToHex(strHex);
	    for (int i = 0, nLength = strHexs.length; i < nLength; i++) {
	    	int val = Integer.parseInt(strHexs[i], 16);
	    	// Each code is raised to the 17th power mod 377 and padded to three digits, which
	    	// always fit because results are below 377. For example, 'A' (65) gives "169".
	    	enc_hex += String.format("%03d", modSquare(val, 17, 377));
	    }
	    return enc_hex;
	}
}

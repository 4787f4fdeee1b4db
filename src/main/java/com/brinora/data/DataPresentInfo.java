package com.brinora.data;

/**
 * Gifting is off and the notice text is empty until assigned.
 */
public class DataPresentInfo 
{
	public boolean			bPresent	= false;//선물하기 사용여부
	public String			strMsg		= "";//안내문구
}

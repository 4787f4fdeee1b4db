package com.brinora.data;

//상품의 구매방식
public class DataPayInfo 
{
	/**
	 * All price and period values are kept as strings and stay empty until assigned.
	 */
	public String					CashBase	= "";//기본가격
	public String					CashBonus	= "";//보너스캐시
	public String					Coupon		= "";//쿠폰
	public boolean					ration		= false;//정액제가능여부
	public String					FixTimeStart= "";//정액제 시작시간
	public String					FixTimeEnd	= "";//정액제 끝나는 시간
	public String					FixDateEnd	= "";//정액제 끝나는 날짜
	public String					Sort		= "";
}

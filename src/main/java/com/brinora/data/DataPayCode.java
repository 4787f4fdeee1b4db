/*
 * Maps a server message string to a result code and to a user-facing Korean text, using the same
 * chain of prefix tests in both methods. Each test uses startsWith, so any text after a known
 * prefix is ignored and the first matching prefix wins. Both chains must keep the same prefixes in
 * the same order, so that the code from GetCode and the text from GetMessage describe the same
 * case.
 */
package com.brinora.data;

public class DataPayCode 
{
	/**
	 * Returns 1 to 23 for a recognised prefix and 0 otherwise; a null strMsg throws
	 * NullPointerException at the first startsWith. For example, "_notime_point..." yields 11, not
	 * 13, because the longer prefixes are tested before "_notime"; moving the "_notime" test above
	 * them would turn codes 11 and 12 into 13.
	 */
	static public int GetCode(String strMsg)
	{
		if(strMsg.startsWith("_purchase"))
			return 1;
		else if(strMsg.startsWith("_nologin"))
			return 2;
		else if(strMsg.startsWith("_common"))
			return 3;
		else if(strMsg.startsWith("_ration"))
			return 4;
		else if(strMsg.startsWith("_bonus"))
			return 5;
		else if(strMsg.startsWith("_freeP"))
			return 6;
		else if(strMsg.startsWith("_coupon"))
			return 7;
		else if(strMsg.startsWith("_partner"))
			return 8;
		else if(strMsg.startsWith("_expire"))
			return 9;
		else if(strMsg.startsWith("restrain"))
			return 10;
		else if(strMsg.startsWith("_notime_point"))
			return 11;
		else if(strMsg.startsWith("_notime_free_point"))
			return 12;
		else if(strMsg.startsWith("_notime"))
			return 13;
		else if(strMsg.startsWith("_noadult"))
			return 14;
		else if(strMsg.startsWith("_nocash"))
			return 15;
		else if(strMsg.startsWith("_nocoupon"))
			return 16;
		else if(strMsg.startsWith("_badserver"))
			return 17;
		else if(strMsg.startsWith("_hash"))
			return 18;
		else if(strMsg.startsWith("_down_deny"))
			return 19;
		else if(strMsg.startsWith("_timeout"))
			return 20;
		else if(strMsg.startsWith("_down_exs"))
			return 21;
		else if(strMsg.startsWith("_noration"))
			return 22;
		else if(strMsg.startsWith("_cpnnotime"))
			return 23;

		return 0;
	}
	
	/**
	 * Returns a text for the same prefixes as GetCode, some full sentences and some short labels.
	 * Codes 11 and 12 share one text, and an unmatched string falls through to a fixed fallback
	 * text.
	 */
	static public String GetMessage(String strMsg)
	{
		if(strMsg.startsWith("_purchase"))
			return "이미 구매한 컨텐츠입니다.";
		else if(strMsg.startsWith("_nologin"))
			return "로그인 되어있지 않습니다.";
		else if(strMsg.startsWith("_common"))
			return "포인트";
		else if(strMsg.startsWith("_ration"))
			return "정액제";
		else if(strMsg.startsWith("_bonus"))
			return "보너스";
		else if(strMsg.startsWith("_freeP"))
			return "무료포인트";
		else if(strMsg.startsWith("_coupon"))
			return "쿠폰";
		else if(strMsg.startsWith("_partner"))
			return "파트너";
		else if(strMsg.startsWith("_expire"))
			return "만료된 컨텐츠입니다.";
		else if(strMsg.startsWith("restrain"))
			return "회원님의 제재로 인해 다운로드를 하실 수 없습니다.";
		else if(strMsg.startsWith("_notime_point"))
			return "정액제 사용시간이 아닙니다. 포인트가 차감됩니다 구매하시겠습니까?";
		else if(strMsg.startsWith("_notime_free_point"))
			return "정액제 사용시간이 아닙니다. 포인트가 차감됩니다 구매하시겠습니까?";			
		else if(strMsg.startsWith("_notime"))
			return "정액제 사용시간이 아닙니다.";
		else if(strMsg.startsWith("_noadult"))
			return "성인 컨텐츠는 성인인증 후 이용하실 수 있습니다.";
		else if(strMsg.startsWith("_nocash"))
			return "포인트가 부족합니다. 충전 후 다시 내려받기 하시기 바랍니다. ";
		else if(strMsg.startsWith("_nocoupon"))
			return "회원님께서는 사용할 수 있는 쿠폰이 없습니다. ";
		else if(strMsg.startsWith("_badserver"))
			return "서버오류";
		else if(strMsg.startsWith("_hash"))
			return "hash";			
		else if(strMsg.startsWith("_down_deny"))
			return "판매자의 요청에 의해서 해당 컨텐츠의 내려받기를 하실 수 없습니다.";
		else if(strMsg.startsWith("_timeout"))
			return "세션시간이 종료되었습니다. 다시 로그인해주세요";
		else if(strMsg.startsWith("_down_exs"))
			return "정상적인 정액제 이용이 아닌 것으로 판단되어 금일 더이상 내려받기를 할 수 없습니다.";
		else if(strMsg.startsWith("_noration"))
			return "판매자의 요청에 의해서 해당 컨텐츠의 내려받기를 하실 수 없습니다";
		else if(strMsg.startsWith("_cpnnotime"))
			return "쿠폰은 주간(03:00 ~ 21:00)에 사용이 가능합니다";
		
		return "다운 받지마 임마";
	}
}

/*
 * Turns numeric login and download result codes into display messages through two static switch
 * lookups. A code with no matching case falls to a default message, so every int input returns a
 * non-empty string.
 */
package com.brinora.data;

public class DataErrorMsg
{
	/**
	 * Login codes 1 to 7, 0 and -1 have their own text; any other value, such as 8, takes the
	 * default branch.
	 */
	public static String getLoginResultMsg(int nLoginResult)
	{
		// The empty string is always overwritten, because the switch has a default branch.
		String strLoginResult = "";
		 
		switch(nLoginResult) {
		case 1: strLoginResult = "인증 성공"; break;
		case 2: strLoginResult = "인증 실패"; break;
		case 3: strLoginResult = "정지 유저 입니다"; break;
		case 4: strLoginResult = "아이디가 존재하지 않습니다."; break;
		case 5: strLoginResult = "비밀번호가 틀립니다."; break;
		case 6: strLoginResult = "중복접속되었습니다."; break;
		case 7: strLoginResult = "비회원 모드"; break;
		case 0: strLoginResult = "서버 정검 중 입니다."; break;
		case -1: strLoginResult = "로그인 실패"; break;
		default: strLoginResult = "알수 없는 에러"; break;
		}
		
		 return strLoginResult;
	}
	
	/**
	 * Handled download codes are 0 to 5, 7, 10 to 15 and 20 to 22; gaps such as 6, 8, 9 and 16 to
	 * 19 take the default branch.
	 */
	public static String getDownloadResultMsg(int nDownloadResult) {
		String strDownloadResult = "";
		switch(nDownloadResult) {
			case 1: strDownloadResult = "파일이 존재하지 않습니다."; break;
			case 2: strDownloadResult = "업로드가 완료되지 않았습니다."; break;
			case 3: strDownloadResult = "업로드된 파일사이즈와 맞지 않습니다."; break;
			case 4: strDownloadResult = "다운로드 가능"; break;
			case 5: strDownloadResult = "삭재 대상 파일"; break;
			
			case 7: strDownloadResult = "파일서버 운영중지된 상태"; break;
			
			case 10: strDownloadResult = "회원결제 정보 체크 에러"; break;
			case 11: strDownloadResult = "구매자료 기간 경과"; break;
	    	case 12: strDownloadResult = "정액제 가능 시간이 아닙니다"; break;
	    	case 13: strDownloadResult = "정액제 기간 만료"; break;
	    	case 14: strDownloadResult = "본인의 자료가 아닙니다"; break;
	    	case 15: strDownloadResult = "황불 처리된 게시물입니다."; break;

			case 0: strDownloadResult = "알수없는 에러"; break;
			case 20: strDownloadResult = "알수 없는 중지"; break;
			case 21: strDownloadResult = "서버 부하 상태"; break;
			case 22: strDownloadResult = "서비스가 중지된 상태"; break;
			default: strDownloadResult = "알수 없는 에러"; break;
		}
		
		return strDownloadResult;
	}
	
}

package com.brinora.data;

// 로그인 정보
public class LoginResult {
	// 사용자 고유번호
	private String m_strUserIDX = "";
	
	//사용자 이메일 아이디
	private String m_strUserID = "";
	
	// 사용자 비밀번호
	private String m_strUserEncodedPW = "";
	
	// 사용자 닉네임
	private String m_strNickname = "";
	
	// 사용자 이메일 주소
	private String m_strEmail = "";
	
	// 사용자 인증 여부
	private String m_strAuthentic = "0";
	
	// 성인 인증 여부
	private boolean m_bAdult = false;
    
    
	// 사용자 고유번호 가져오기
	public String GetUserIDX() {
		// String fields default to empty strings rather than null. Each setter stores the passed
		// value unchanged, null included.
		return m_strUserIDX;
	}
	
	// 사용자 고유번호 설정하기
	public void SetUserIDX(String strIDX) {
		this.m_strUserIDX = strIDX;
	}
	
	// 사용자 아이디 얻어오기
	public String GetUserID() {
		return this.m_strUserID;
	}

	// 사용자 아이디 설정하기
	public void SetUserID(String strID) {
		this.m_strUserID = strID;
	}
	
	// 사용자 비밀번호 가져오기
	public String GetUserEncodedPW() {
		// This holds the encoded password, kept apart from any plain form.
		return m_strUserEncodedPW;
	}
	
	// 사용자 비밀번호 설정하기
	public void SetUserEncodedPW(String strPW) {
		this.m_strUserEncodedPW = strPW;
	}
	
	// 사용자 닉네임 가져오기
	public String GetNickname() {
		return this.m_strNickname;
	}
	
	// 사용자 닉네임 설정하기
	public void SetNickname(String strNickname) {
		this.m_strNickname = strNickname;
	}
	
	// 사용자 이메일 주소얻어오기
	public String GetEmail() {
		return this.m_strEmail;
	}
	
	// 사용자 이메일 주소 설정하기
	public void SetEmail(String m_strEmail) {
		this.m_strEmail = m_strEmail;
	}
	
	// 사용자 인증 값 얻어오기
	public String GetAuthentic() {
		// Authentic is a string defaulting to "0" here, while MyApplication keeps the same flag as
		// a boolean.
		return this.m_strAuthentic;
	}
	
	// 사용자 인증값 설정하기
	public void SetAuthentic(String strValue) {
		this.m_strAuthentic = strValue;
	}
	
	// 성인 인증 값 얻어오기
	public boolean GetAdult() {
		// Adult stays false until SetAdult is called.
		return this.m_bAdult;
	}
	
	// 성인 인증값 설정하기
	public void SetAdult(boolean m_bAdult) {
		this.m_bAdult = m_bAdult;
	}
	
}

/*
 * Holds one purchased content entry as five text fields (post number, title, subtitle, remaining
 * time, registration date), each starting as an empty string with a plain getter and setter;
 * nothing is parsed or checked.
 */
package com.brinora.data;

// 구매한 콘텐츠 목록 정보
public class ItemPurchaseList {
	private String m_strBBSIdx = "";			// 게시물 번호	
	private String m_strBBSTitle = "";			// 제목
	private String m_strSubTitle = "";			// 부제목
	/**
	 * Remaining time is kept as text, so no countdown or time arithmetic happens here.
	 */
	private String m_strRemainTime = "";		// 남은 시간
	private String m_strRegDate = "";			// 게시물 등록일자
	
	public String GetBBSIdx() { return m_strBBSIdx; }
	public void SetBBSIdx(String strIdx) { this.m_strBBSIdx = strIdx; }
	
	public String GetBBSTitle() { return m_strBBSTitle; }
	public void SetBBSTitle(String strTitle) { this.m_strBBSTitle = strTitle; }
	
	public String GetSubTitle() { return m_strSubTitle; }
	public void SetSubTitle(String strSubTitle) { this.m_strSubTitle = strSubTitle; }
	
	public String GetRemainTime() { return m_strRemainTime; }
	public void SetRemainTime(String strTime) { this.m_strRemainTime = strTime; }
	
	public String GetRegDate() { return m_strRegDate; }
	public void SetRegDate(String strDate) { this.m_strRegDate = strDate; }
	
}

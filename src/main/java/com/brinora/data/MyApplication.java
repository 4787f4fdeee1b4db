/*
 * Process-wide state holder that Android creates before any activity: onCreate starts ACRA crash
 * reporting, loads saved settings from one private SharedPreferences file and gathers device
 * identity values. Persisted settings are written back through their setters by committing to the
 * same key onCreate reads, and the mobile-data and SD card setters also notify a registered
 * IConfig listener. Login session values live only in memory and are reset on each process start.
 * Screens share data through it: a dialog hands over a DataContentInfo and triggers the IDownList
 * callback, and list screens keep content items and paging state in public fields. onCreate must
 * run before any preference-writing setter, since m_prefs is null until then.
 */
package com.brinora.data;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;

import com.brinora.filebong.R;
import com.brinora.interfase.IConfig;
import com.brinora.interfase.IDownList;
import com.brinora.util.PhoneInfo;

import java.util.ArrayList;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

// 각 설정값 및 공통 값을 저장함
// 사용자 정보 및 문서의 시작과 끝 값

@ReportsCrashes(formKey = "",
        mailTo = "crash-report@app.example", mode = ReportingInteractionMode.DIALOG, resDialogIcon = android.R.drawable.ic_dialog_info,
        resDialogTitle = R.string.crash_dialog_title,
        resDialogText = R.string.crash_dialog_text, resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
        resDialogOkToast = R.string.crash_dialog_ok_toast
        , resToastText = R.string.crash_toast_text
        )
    public class MyApplication extends Application {

    // 다운로드 리스너 객체
    private IDownList m_IDownlist;
    // 다운로드 기본설정 객체
    private IConfig m_IConfig;
	// 모바일 데이터 사용 여부
	private boolean m_bUse3G;
	// 자동 로그인
	private boolean m_bAutoLogin;
	// SDCard 사용여부
	private boolean m_bSDCard;
	// CopyRight : 저작권 비공개 설정
	private boolean m_bCopyRight;
	// 성인 확인 여부
	private boolean m_bAdult;
	// thinkcall 푸시동의
	private boolean m_bThinkCall;
	// 함께하문 푸시 동의
	private boolean m_bEntogether;
	// 구글 플레이 자동 업데이트 여부
	private boolean m_bGooglePlay;
	// 구글 플레이 업데이트 여부
	private boolean m_bGooglePlayCheck;
	// 노티 바 사용여부
	private boolean m_bNoti;
	// 사용자 고유번호
	private String m_strUserIDX;
	// 사용자 아이디
	private String m_strUserID;
	// 사용자 비밀번호 복호화
	private String m_strUserPW;
	// 사용자 비밀번호
	private String m_strUserEncodedPW;
	// 로그인 시 아이디 확인
	private String m_strSaveID;
	// 로그인 시 패스워드 확인
	private String m_strSavePW;
	// 닉네임
	private String m_strNickname;
	// 이메일
	private String m_strEmail;
	// 실명 확인 및 성인 확인
	private boolean m_bAuthentic;
	// 사이트 코드
	private int m_nSiteCode;
	// 디바이스 고유번호
	private String m_strDeviceID;
	// 폰번호
	private String m_strPhoneNumber;
	// 이동통신사 이름
	private String m_strNetworkOperatorName;
	// RegID 값
	private String m_strRegID;
	// 함께하문 최종 접속 시간
	private long m_nEntogetherTime;
    // 콘텐츠 목록 및 페이지 상태
    public ArrayList<ItemContentList> arrItem = null;
    /**
     * Next page number to request for the content list; together with bContentEnd and arrItem it
     * lets a list screen resume paging where it left off.
     */
    public int nContentNextPage;
    /**
     * Becomes true once no more pages remain; onCreate resets it to false.
     */
    public boolean bContentEnd;
    // 데이터 전달 객체
    private DataContentInfo m_DataContentInfo;
    // 카테고리 정보
    private CategoryResult m_CategoryResult = null;
    // 환경설정 값을 저장할 변수
    private SharedPreferences m_prefs = null;
    /**
     * Post index passed in from a web link; null or empty means no pending link, as IsWebBBSIdx
     * checks.
     */
    private String m_strWebBBSIdx = null;
	
	@Override
	public void onCreate() {
        super.onCreate();
        // Initialised right after super.onCreate so a crash in the rest of startup is already
        // reported through the dialog set in the annotation.
        ACRA.init(this);
        
		// Every persisted setting lives in this one private file; each key read here must match
		// the key its setter writes, or saved values are lost on restart.
		m_prefs = getSharedPreferences("Fileham", MODE_PRIVATE);
		m_bUse3G = m_prefs.getBoolean("Use3G", false);
		m_bAutoLogin = m_prefs.getBoolean("AutoLogin", false);
		m_bSDCard = m_prefs.getBoolean("UseSDCard", false);
		m_bCopyRight = m_prefs.getBoolean("CopyRight", false);
        // The adult flag is not read from preferences, so it is false at each start even if set
        // earlier.
        m_bAdult = false;
		m_bThinkCall = false;
		m_bEntogether = m_prefs.getBoolean("Entogether", false);
		m_bGooglePlay = m_prefs.getBoolean("GooglePlay", false);
		// Update check flag is memory only and starts false at each start.
		m_bGooglePlayCheck = false;
		// Notifications default to on, unlike the other flags, so a fresh install shows them.
		m_bNoti = m_prefs.getBoolean("Noti", true);
		// Session fields start empty and are only filled through setters; none of them is written
		// to preferences.
		m_strUserIDX = "";
		m_strUserID = "";
		m_strUserPW = "";
		m_strUserEncodedPW = "";
		// Saved ID and password are restored here, empty when never saved.
		m_strSaveID = m_prefs.getString("SaveID", "");
		m_strSavePW = m_prefs.getString("SavePW", "");
		m_strNickname = "";
		m_strEmail = "";
		m_bAuthentic = false;
		// Site code is 1 until SetSiteCode stores another value.
		m_nSiteCode = m_prefs.getInt("SiteCode", 1);
		// Only a null device ID triggers the Wi-Fi address fallback; an empty string is kept as
		// is.
		m_strDeviceID = PhoneInfo.GetDeviceID(getApplicationContext());
		if(m_strDeviceID == null) {
			WifiManager manager = (WifiManager) getSystemService(WIFI_SERVICE);
		    m_strDeviceID = manager.getConnectionInfo().getMacAddress();
		}

		m_strPhoneNumber = PhoneInfo.GetPhoneNumber(getApplicationContext());
		m_strNetworkOperatorName = PhoneInfo.GetNetworkOperatorName(getApplicationContext());
		m_strRegID = "";
		// 0 means no last access time has been stored.
		m_nEntogetherTime = m_prefs.getLong("EntogetherTime", 0);
		
		// Listeners start unset; setters check for null, so changes made before a screen registers
		// only update fields and preferences.
		m_IDownlist = null;
		m_DataContentInfo = null;
		m_IConfig = null;

		// A new empty list and page 1 mean every process start begins paging from the first page.
		arrItem = new ArrayList<ItemContentList>();
		nContentNextPage = 1;
		bContentEnd = false;
		m_CategoryResult = null;
		m_strWebBBSIdx = "";
	}

	public boolean GetUse3G() { return m_bUse3G; }
	/**
	 * Updates the field, tells the IConfig listener with code 0, then commits; e.g. SetUse3G(true)
	 * stores Use3G=true, so the next onCreate reads true.
	 */
	public void SetUse3G(boolean bUse) { 
		m_bUse3G = bUse;
		if(m_IConfig != null) {
			// 0: 모바일 데이터 사용 설정
			m_IConfig.ConfigChange(0, bUse);
		}
		SharedPreferences.Editor editor = m_prefs.edit();
		editor.putBoolean("Use3G", bUse);
		// commit writes synchronously, so the value is on disk when the setter returns.
		editor.commit();
	}
	
	public boolean GetAutoLogin() { return m_bAutoLogin; }
	public void SetAutoLogin(boolean bLogin) {
		m_bAutoLogin = bLogin;
		
		SharedPreferences.Editor editor = m_prefs.edit();
		editor.putBoolean("AutoLogin", bLogin);
		editor.commit();
	}

	public boolean GetUseSDCard() { return m_bSDCard; }
	/**
	 * Same order as SetUse3G but with code 1 for the SD card setting.
	 */
	public void SetUseSDCard(boolean bUse) { 
		m_bSDCard = bUse;
		if(m_IConfig != null) {
			// 1: SDCard 사용 설정
			m_IConfig.ConfigChange(1, bUse);		
		}
		SharedPreferences.Editor editor = m_prefs.edit();
		editor.putBoolean("UseSDCard", bUse);
		editor.commit();
    }
	
	public boolean GetCopyRight() { return m_bCopyRight; }
	/**
	 * The parameter shadows the field, so the assignment needs this.
	 */
	public void SetCopyRight(boolean m_bCopyRight) {
		this.m_bCopyRight = m_bCopyRight;
		
		SharedPreferences.Editor editor = m_prefs.edit();
		editor.putBoolean("CopyRight", m_bCopyRight);
		editor.commit();
	}
	
	public boolean getAdult() { return m_bAdult; }
	/**
	 * Memory only; onCreate resets it to false.
	 */
	public void setAdult(boolean m_bAdult) {
		this.m_bAdult = m_bAdult;
	}

	  public boolean GetThinkCall() { return m_bThinkCall; }
	  /**
	   * Memory only; onCreate resets it to false.
	   */
	  public void SetThinkCall(boolean m_ThinkCall) { this.m_bThinkCall = m_ThinkCall; }
	
	  public boolean GetEntogether() { return m_bEntogether; }
	  public void SetEntogether(boolean m_bEntogether) { 
	  		this.m_bEntogether = m_bEntogether; 
	  		
	  		SharedPreferences.Editor editor = m_prefs.edit();
	  		editor.putBoolean("Entogether", m_bEntogether);
	  		editor.commit();
	  }
	  
	  public boolean GetGooglePlay() { return m_bGooglePlay; }
	  public void SetGooglePlay(boolean m_bGooglePlay) {
		  this.m_bGooglePlay = m_bGooglePlay;
		  
		  SharedPreferences.Editor editor = m_prefs.edit();
		  editor.putBoolean("GooglePlay", m_bGooglePlay);
		  editor.commit();
	  }
	  
	  public boolean GetGooglePlayCheck() { return this.m_bGooglePlayCheck; }
	  public void SetGooglePlayCheck(boolean m_bGooglePlayCheck) { this.m_bGooglePlayCheck = m_bGooglePlayCheck; }
	  
	  public boolean GetNoti() { return m_bNoti; }
	  public void SetNoti(boolean m_bNoti) {
		  this.m_bNoti = m_bNoti;
		  
		  SharedPreferences.Editor editor = m_prefs.edit();
		  editor.putBoolean("Noti", m_bNoti);
		  editor.commit();
	  }
	
	  public String GetUserIDX() { return m_strUserIDX; }
	  public void SetUserIDX(String strIDX) { this.m_strUserIDX = strIDX; }
	
	  public String GetUserID() { return m_strUserID; }
	  public void SetUserID(String strID) { this.m_strUserID = strID; }
	  
	  public String GetUserPW() { return m_strUserPW; }
	  public void SetUserPW(String strPW) { this.m_strUserPW = strPW; }
	  
	  public String GetUserEncodedPW() { return m_strUserEncodedPW; }
	  public void SetUserEncodedPW(String strPW) { this.m_strUserEncodedPW = strPW; }
	  
	  public String GetSaveID() { return m_strSaveID; }
	  /**
	   * The saved ID is committed at once so the next start can restore it.
	   */
	  public void SetSaveID(String m_strSaveID) { 
		  this.m_strSaveID = m_strSaveID; 
		  
		  SharedPreferences.Editor editor = m_prefs.edit();
		  editor.putString("SaveID", m_strSaveID);
		  editor.commit();
	  }
	  
	  public String GetSavePW() { return m_strSavePW; }
	  public void SetSavePW(String m_strSavePW) { 
		  this.m_strSavePW = m_strSavePW; 
		  
		  SharedPreferences.Editor editor = m_prefs.edit();
		  editor.putString("SavePW", m_strSavePW);
		  editor.commit();
	  }
	  
	  public String GetNickname() { return m_strNickname; }
	  public void SetNickname(String strNickname) { this.m_strNickname = strNickname; }
	
	  public String GetEmail() { return m_strEmail; }
	  public void SetEmail(String strEmail) { this.m_strEmail = strEmail; }
	  
	  public boolean GetAuthentic() { return m_bAuthentic; }
	  public void SetAuthentic(boolean bAuthenic) { this.m_bAuthentic = bAuthenic; }
	
	  public int GetSiteCode() { return m_nSiteCode; }
	  /**
	   * Stored with putInt to match the getInt read in onCreate.
	   */
	  public void SetSiteCode(int nSiteCode) { 
		  this.m_nSiteCode = nSiteCode; 
		  
		  SharedPreferences.Editor editor = m_prefs.edit();
		  editor.putInt("SiteCode", m_nSiteCode);
		  editor.commit();
	  }
	  
	  public String GetDeviceID() { return m_strDeviceID; }
	  /**
	   * Changes only the in-memory value; the next onCreate computes it again.
	   */
	  public void SetDeviceID(String strDevice) { this.m_strDeviceID = strDevice; }
	  
	  public String GetPhoneNumber() { return m_strPhoneNumber; }
	  public String GetNetworkOperatorName() { return m_strNetworkOperatorName; }
	  
	  // 메인에서 다운로드시 목록을 refresh 하기 위해 설정하는 리스너 등록
	  public void setOnDownListListener(IDownList iDownEvent) {
		  // Only one listener is kept; a new call replaces the previous one and null stops the
		  // callbacks.
		  m_IDownlist = iDownEvent;
	  }
	
	  // Dialog에서 메인액티비티로 데이터를 전달하기 위한 메소드
	  public DataContentInfo GetDataContentInfo() { return m_DataContentInfo; }
	  /**
	   * The object is stored before addList runs, so the listener can read it back through
	   * GetDataContentInfo inside the callback.
	   */
	  public void SetDataContentInfo(DataContentInfo m_DataContentInfo) { 
		  this.m_DataContentInfo = m_DataContentInfo; 
		  // 알려진 리스너가 있으면 처리 메소드 실행
		  if(m_IDownlist != null){
			  m_IDownlist.addList();
		  }
	  }
	  
	  public void setOnConfigListener(IConfig iConfig) {
	    	// One config listener only; SetUse3G and SetUseSDCard skip the call while it is null.
	    	m_IConfig = iConfig;
	  }
	  
	  // 카테고리 정보가 담겨 있는 자료구조 가져오기
	  public CategoryResult getCategoryResult() {
		  return	m_CategoryResult;
	  }
	  
	  // 카테고리 정보 저장하기
	  public void setCategoryResult(CategoryResult mCategoryResult) {
		  // Keeps the given reference only; it stays null until first set and after each restart.
		  m_CategoryResult = mCategoryResult;
	  }
	  
	  // RegID 값 얻어오기
	  public String GetRegID() { return m_strRegID; }
	  
	  // RegID 값 설정하기
	  public void SetRegID(String m_strRegID) { this.m_strRegID = m_strRegID; }
	  
	  // 함께하문 최종 접속 시간 얻어오기
	  public long GetEntogetherTime() { return m_nEntogetherTime; }
	  
	  // 함께하문 최종 접속 시간 저장하기
	  public void SetEntogetherTime(long m_nEntogetherTime) { 
		  // Stored with putLong to match the getLong read in onCreate, where 0 is the default.
		  this.m_nEntogetherTime = m_nEntogetherTime; 
		  SharedPreferences.Editor editor = m_prefs.edit();
		  editor.putLong("EntogetherTime", m_nEntogetherTime);
		  editor.commit();
	  }
	  
	  // 웹에서 연결하여 상세보기를 하는지 여부
	  public boolean IsWebBBSIdx() {
		  // Any non-empty string counts as a pending web link, e.g. "" gives false and "12" gives
		  // true.
		  if(m_strWebBBSIdx == null || m_strWebBBSIdx.length() < 1) {
			  return false;
		  } 
		  return true;
	  }
	  
	  // 웹에서 연결된 BBSIdx 얻어오기
	  public String GetWebBBSIdx() { return m_strWebBBSIdx; }
	  
	  // 웹에서 연결된 BBSIdx 설정하기
	  public void SetWebBBSIdx(String m_strWebBBSIdx) { this.m_strWebBBSIdx = m_strWebBBSIdx; }
}

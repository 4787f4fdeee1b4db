/*
 * Shows the sign-in screen, restores the saved ID and, when auto sign-in is on, the stored
 * password, then signs in through the LoginThread task. onCreate restores the checkbox and site
 * code from MyApplication before readUserData, because the password is only restored when the box
 * is already checked. The task encrypts the credentials and queries the login endpoint. It then
 * fills MyApplication with the user data and runs follow-up checks for categories, the call
 * setting, the device ID, event popups, the reset flag and the store-rating flag. On success
 * onPostExecute saves the credentials and opens an event popup or the main tab screen; after a
 * popup closes, onActivityResult opens the main screen.
 */
package com.brinora.filebong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brinora.data.CategoryResult;
import com.brinora.data.LoginResult;
import com.brinora.data.MyApplication;
import com.brinora.data.MyData;
import com.brinora.util.DESManager;
import com.brinora.util.HttpManager;
import com.brinora.util.MobileCipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends Activity
		implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	// 컨트롤 변수 및 자료구조, 기타 변수들
	private EditText m_EditID = null;
	private EditText m_EditPW = null;
	private Button m_BtnLogin = null;
	private CheckBox m_CheckBoxAutoLogin = null;

	private TextView m_txtAutoLogin = null;
	private Button m_BtnMember = null;
	private Button m_btnIDPWFind = null;
	private Button m_btnFileContent = null;
	private RadioGroup m_radioSite = null;

	/**
	 * Parser for the server JSON, used only from the background task.
	 */
	private MyData m_FilehamData = null;
	private MyApplication myApp = null;

	/**
	 * Working copies of the credentials: readUserData fills them from storage, and the login
	 * button and saveUserData refill them from the text fields.
	 */
	private String m_strID = "";
	private String m_strPW = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// 컨트롤, 자료구조, 기타 변수들 설정 및 생성
		myApp = (MyApplication) getApplication();
		m_FilehamData = new MyData();

		m_EditID = (EditText) findViewById(R.id.edtID);
		m_EditPW = (EditText) findViewById(R.id.edtPW);
		m_BtnLogin = (Button) findViewById(R.id.btnLogin);
		m_CheckBoxAutoLogin = (CheckBox) findViewById(R.id.checkBoxAutoLogin);
		m_txtAutoLogin = (TextView) findViewById(R.id.txtAutoLogin);
		m_BtnMember = (Button) findViewById(R.id.btnMember);
		m_btnIDPWFind = (Button) findViewById(R.id.btnIDPWFind);
		m_btnFileContent = (Button) findViewById(R.id.btnFileContent);
		m_radioSite = (RadioGroup) findViewById(R.id.radioSite);

		m_BtnLogin.setOnClickListener(this);
		m_CheckBoxAutoLogin.setOnClickListener(this);
		m_BtnMember.setOnClickListener(this);
		m_btnIDPWFind.setOnClickListener(this);
		m_btnFileContent.setOnClickListener(this);
		m_radioSite.setOnCheckedChangeListener(this);
		m_txtAutoLogin.setOnClickListener(this);

		// Site code 1 or 2 selects a radio button; any other value leaves none checked. The
		// listener is already attached, so check() calls onCheckedChanged, which writes the same
		// code back.
		boolean bCheckAutoLogin = myApp.GetAutoLogin();
		int nSiteCode = myApp.GetSiteCode();
		if (nSiteCode == 1)
			m_radioSite.check(R.id.radioSiteFileham);
		else if (nSiteCode == 2)
			m_radioSite.check(R.id.radioSiteFilelot);
		// The checkbox must be set before readUserData, which only restores the password when the
		// box is checked.
		m_CheckBoxAutoLogin.setChecked(bCheckAutoLogin);

		try {
			readUserData();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		m_EditID.setText(m_strID);
		m_EditPW.setText(m_strPW);

		// Auto sign-in needs both a saved ID and a password that decrypted; a failed decrypt
		// leaves the password empty, so the user has to type it.
		if (bCheckAutoLogin && m_strID.length() > 0 && m_strPW.length() > 0) {
			LoginThread logThread = new LoginThread();
			// For site code 2 the MoreSite string is appended to the ID sent to the server, while
			// the text field keeps the bare ID.
			logThread.execute(m_strID
					+ ((myApp.GetSiteCode() == 2) ? getString(R.string.MoreSite)
							: ""), m_strPW);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.checkBoxAutoLogin) {
			// 자동 로그인 처리
			myApp.SetAutoLogin(m_CheckBoxAutoLogin.isChecked());
			try {
				saveUserData();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (id == R.id.btnLogin) {
			// 로그인 처리
			m_strID = m_EditID.getText().toString();
			m_strPW = m_EditPW.getText().toString();

			// An empty field stops here with a toast, and no request is made.
			if (m_strID.length() == 0) {
				Toast.makeText(this, "아이디를 입력해주세요.", Toast.LENGTH_LONG).show();
			} else if (m_strPW.length() == 0) {
				Toast.makeText(this, "비밀번호를 입력해주세요.", Toast.LENGTH_LONG).show();
			} else {
				LoginThread logThread = new LoginThread();
				logThread.execute(
						m_strID
								+ ((myApp.GetSiteCode() == 2) ? getString(R.string.MoreSite)
										: ""), m_strPW);
			}
		} else if (id == R.id.btnMember) {
			// 회원 가입 처리
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(getString(R.string.HTTP_MemberJoin)));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (id == R.id.btnIDPWFind) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(getString(R.string.HTTP_ID_PW_Find)));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (id == R.id.btnFileContent) {
			Intent intent = new Intent(this, TabActivityFileList.class);
			intent.putExtra("Login", false);
			startActivity(intent);
		} else if (id == R.id.txtAutoLogin) {
			// Toggles the checkbox and fires its click listener, so tapping the label runs the
			// same save path as tapping the box.
			m_CheckBoxAutoLogin.performClick();
		}
		return;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 사이트 선택 시
		if (checkedId == R.id.radioSiteFileham)
			myApp.SetSiteCode(1);
		else if (checkedId == R.id.radioSiteFilelot)
			myApp.SetSiteCode(2);
	}

	/**
	 * Runs the sign-in on a background thread. publishProgress carries error text to a toast on
	 * the UI thread, and the popup fields set in doInBackground are read in onPostExecute.
	 */
	class LoginThread extends AsyncTask<String, String, Boolean> {
		/**
		 * Created when the task is built, which happens on the UI thread in onCreate or onClick.
		 */
		ProgressDialog progDialog = new ProgressDialog(ActivityLogin.this);
		boolean bEventPopup = false;
		String strEventUrl = "";
		String strEventMessage = "";
		
		boolean bNewEventPopup = false;
		String strNewEventUrl = "";
		String strNewEventMessage = "";
		
		@Override
		protected void onPreExecute() {
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setMessage("로그인중입니다");
			progDialog.setCancelable(false);
			progDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			
			// params[0] is the ID with any site suffix and params[1] the plain password; both are
			// sent encrypted in the query string.
			String strUserID = MobileCipher.encrypt(params[0]);
			String strUserPW = MobileCipher.encrypt(params[1]);
			
			// 로그인 검증
			String strFileContentUrl = String.format("%s&UserID=%s&UserPW=%s",
					getString(R.string.HTTP_Login), strUserID, strUserPW);
			JSONObject content = HttpManager.GetJSonFromUrl(strFileContentUrl);

			if (content == null) {
				publishProgress("인터넷 연결 상태를 체크해주세요.");
				return false;
			} else {
				try {
					// A response without an "error" key throws here, is caught, and is then
					// treated as a normal reply.
					if (content.getBoolean("error")) {
						String strErrorMsg = content.getString("error_msg");
						publishProgress(strErrorMsg);
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 로그인 데이터 가져옴
				LoginResult loginResult = null;
				try {
					loginResult = m_FilehamData.GetLoginResult(content
							.getJSONObject("user"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Missing or unparsable "user" data counts as a failed sign-in.
				if (loginResult == null) {
					publishProgress("로그인을 실패하였습니다.");
					return false;
				} else {
					// 로그인 데이터를 어플리케이션에 세팅
					myApp.SetUserIDX(loginResult.GetUserIDX());
					myApp.SetUserID(loginResult.GetUserID());
					// The trimmed plain password is kept as typed, alongside the encoded form the
					// server returns.
					myApp.SetUserPW(params[1].trim());
					myApp.SetUserEncodedPW(loginResult.GetUserEncodedPW());
					myApp.SetNickname(loginResult.GetNickname());
					myApp.SetEmail(loginResult.GetEmail());
					// Authentic is true only when the server sends exactly "1".
					myApp.SetAuthentic(loginResult.GetAuthentic()
							.equals("1"));
					// 성인 체크 여부
					myApp.setAdult(loginResult.GetAdult());

					// Adult is sent as 1 or 0, so the category list follows the flag stored just
					// above.
					String strCategoryUrl = String.format(
							"%s&UserID=%s&Adult=%d", ActivityLogin.this.getString(
									R.string.HTTP_Category),
							myApp.GetUserID(), (myApp.getAdult() ? 1 : 0));
					JSONObject objCategory = HttpManager
							.GetJSonFromUrl(strCategoryUrl);

					CategoryResult cate = null;
					try {
						cate = m_FilehamData.getCategoryResult(objCategory);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A failed category request still leaves a non-null result in MyApplication.
					if (cate == null)
						myApp.setCategoryResult(new CategoryResult(false));
					else
						myApp.setCategoryResult(cate);
					
					// 생각전화 설정여부 체크(성인이면 노출 안함)
					String strThink = String.format("%s&UserID=%s",
							getString(R.string.HTTP_ThinkCallCheck),
							myApp.GetUserID());
					// If this request returns null, the call below throws and the catch leaves the
					// ThinkCall flag as it was; it is only ever set to true here.
					JSONObject objThink = HttpManager.GetJSonFromUrl(strThink);
					try {
						if (!objThink.getBoolean("adult"))
							myApp.SetThinkCall(true);
					} catch (JSONException e) {
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}
					
					// 기기의 고유 아이디 얻기
					if(myApp.GetDeviceID() == null){
						WifiManager wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
						String strMacAddress = wifi.getConnectionInfo().getMacAddress();
						myApp.SetDeviceID(strMacAddress);
					}
					
					// 이벤트 팝업창 보여주기 여부 체크
					String strEventCheckUrl = String
							.format("%s&ID=%s&DeviceID=%s&app_type=%s",
									getString(R.string.HTTP_EventCheck),
									myApp.GetUserID(), myApp.GetDeviceID(),  getString(R.string.APP_Type));
					String strEventJSON = HttpManager.GetXmlFromUrl(strEventCheckUrl);
					// This check returns raw text. Null or "ok" means no popup; anything else is
					// parsed for a "success" object with url and message, and any parse error
					// clears the flag.
					if (strEventJSON == null || strEventJSON.equals("ok")) {
						bEventPopup = false;
					} else {
						try {
							JSONObject objEventCheck = new JSONObject(strEventJSON)
									.getJSONObject("success");
							if (objEventCheck != null){
								bEventPopup = true;
								strEventUrl = objEventCheck.getString("url");
								strEventMessage = objEventCheck.getString("message");
							}else
								bEventPopup = false;
						} catch (Exception e) {
							e.printStackTrace();
							bEventPopup = false;
						}
					}
					
					
					// 새로운 이벤트 체크
					String strNewEventCheckUrl = String.format("%s&UserID=%s&DeviceID=%s",
							getString(R.string.HTTP_NewEventCheck), myApp.GetUserID(),  myApp.GetDeviceID());
					JSONObject objNewEventCheck = HttpManager.GetJSonFromUrl(strNewEventCheckUrl);
					try {
						// A null response or a missing key lands in the catch and leaves
						// bNewEventPopup false.
						if(objNewEventCheck.getBoolean("result")){
							bNewEventPopup = true;
							strNewEventUrl = objNewEventCheck.getString("url");
							strNewEventMessage = objNewEventCheck.getString("msg");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// 심쿵알림 이벤트 상태 체크
					String strEntogetherReset = String.format("%s&CurTime=%d",
							getString(R.string.HTTP_EntogetherReset), myApp.GetEntogetherTime());
					JSONObject objEntogetherReset = HttpManager.GetJSonFromUrl(strEntogetherReset);
					try {
						// When the server reports a reset for the stored time, the Entogether flag
						// is cleared.
						if(objEntogetherReset.getBoolean("result")){
							myApp.SetEntogether(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// 구글스토어 평가하기 팝업 체크
					myApp.SetGooglePlayCheck(false);
					if(!myApp.GetGooglePlay()){
						String strAppInstallEvent = String.format("%s&mode=check&UserID=%s&DeviceID=%s", 
								getString(R.string.HTTP_AppInstallEvent),
								myApp.GetUserID(), myApp.GetDeviceID());
						JSONObject objAppInstallEvent = HttpManager.GetJSonFromUrl(strAppInstallEvent);
						try {
							if(!objAppInstallEvent.getBoolean("result")){
								myApp.SetGooglePlayCheck(true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Reached only after the user data was stored; failures in the follow-up checks don't
			// fail the sign-in.
			return true;
		}

		@Override
		protected void onProgressUpdate(String... msg) {
			Toast.makeText(ActivityLogin.this, msg[0], Toast.LENGTH_LONG).show();
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On failure the dialog closes and this screen stays, the error having already been
			// shown through onProgressUpdate.
			if (progDialog != null && progDialog.isShowing()) {
				progDialog.dismiss();
				progDialog = null;
			}
			if (result) {
				try {
					// Credentials are saved only after a successful sign-in, taken from whatever
					// the text fields hold now.
					saveUserData();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// 키보드 종료
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(m_EditID.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(m_EditPW.getWindowToken(), 0);
				
				// The new-event popup takes priority over the older event popup. Either one opens
				// with request code 100 and leaves the main screen to onActivityResult.
				if(bNewEventPopup){
					Intent PIntent = new Intent(ActivityLogin.this,ActivityEventPopup.class);
					PIntent.putExtra("url", strNewEventUrl);
					startActivityForResult(PIntent, 100);
				}else if(bEventPopup){
					Intent PIntent = new Intent(ActivityLogin.this,ActivityGCMPopup2.class);
					PIntent.putExtra("url", strEventUrl);
					PIntent.putExtra("msg", strEventMessage);
					PIntent.putExtra("type", "url");
					PIntent.putExtra("Activity", false);
					startActivityForResult(PIntent, 100);
				}else{
					Intent intent = new Intent(ActivityLogin.this, TabActivityMain.class);
					intent.putExtra("SendCode", 0);
					startActivity(intent);
					// finish removes the sign-in screen, so Back from the main screen doesn't
					// return here.
					finish();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from a code-100 popup, including a cancel, goes on to the main screen.
		if(requestCode==100){
			Intent intent = new Intent(ActivityLogin.this, TabActivityMain.class);
			intent.putExtra("SendCode", 0);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * The saved ID is stored URL-encoded and is decoded here.
	 */
	void readUserData() throws UnsupportedEncodingException {
		m_strID = URLDecoder.decode(myApp.GetSaveID(), "UTF-8");

		// 자동로그인이 되어 있으면....
		if (m_CheckBoxAutoLogin.isChecked()) {
			// Reverses saveUserData: URL-decode the stored text, DES-decrypt it, then URL-decode
			// the result to get the plain password.
			m_strPW = URLDecoder.decode(myApp.GetSavePW(), "UTF-8");
			try {
				m_strPW = DESManager.decrypt(m_strPW);
				m_strPW = URLDecoder.decode(m_strPW, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				m_strPW = "";
			}
		}
	}

	void saveUserData() throws UnsupportedEncodingException {
		// Values come from the text fields rather than from the values used to start sign-in, so
		// any edits made since then are what get saved.
		m_strID = m_EditID.getText().toString();
		m_strPW = m_EditPW.getText().toString();

		String strSaveID = "";
		String strSavePW = "";

		// An empty ID leaves the previously saved ID untouched.
		if (m_strID.length() > 0) {
			strSaveID = URLEncoder.encode(m_strID, "UTF-8");
			myApp.SetSaveID(strSaveID);
		}

		// 자동로그인이 설정 되어 있으면 비밀번호를 암호화해 저장
		if (m_CheckBoxAutoLogin.isChecked() && m_strPW.length() > 0) {
			strSavePW = URLEncoder.encode(m_strPW, "UTF-8");
			try {
				strSavePW = DESManager.encrypt(strSavePW);
			} catch (Exception e) {
				e.printStackTrace();
				strSavePW = "";
			}
			myApp.SetSavePW(URLEncoder.encode(strSavePW, "UTF-8"));
		} else {
			myApp.SetSavePW("");
		}
	}

	/**
	 * Keeps a timestamp file on external storage and sets the adult flag once at least a day has
	 * passed since the file was written.
	 */
	public void SetupTime() {
		String strPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/fileham/Data/";
		String strFilepath = strPath + "Fileham.dat";
		File file = new File(strPath);
		file.mkdirs();

		File rwFile = new File(strFilepath);
		if (rwFile.exists()) {
			StringBuffer strBuffer = new StringBuffer();
			try {
				FileInputStream input = new FileInputStream(rwFile);
				while (true) {
					byte[] byRead = new byte[1024];
					int nReadSize = input.read(byRead);
					if (nReadSize <= 0)
						break;
					// Each chunk becomes a String of all 1024 bytes, so the trailing zero
					// characters are removed by the trim below before parsing.
					strBuffer.append(new String(byRead));
				}
				input.close();
				String strData = strBuffer.toString().trim();
				long lCurtime = System.currentTimeMillis();
				// 1000*60*60*24 = 86,400,000 ms. A file stamped 90,000,000 ms ago passes, and one
				// stamped 3,600,000 ms ago does not. A non-numeric file throws, and the exception
				// is caught and printed.
				if (lCurtime - Long.parseLong(strData) >= 1000 * 60 * 60 * 24) {
					myApp.setAdult(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The first call only writes the current time as decimal text and leaves the adult
			// flag unchanged.
			String strData = "" + System.currentTimeMillis();
			try {
				FileOutputStream fos = new FileOutputStream(rwFile);
				fos.write(strData.getBytes());
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// Leaving with Back still saves the ID and the password state.
			saveUserData();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		super.onBackPressed();
	}
}

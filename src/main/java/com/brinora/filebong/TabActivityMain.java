/*
 * Hosts the app's five-tab main screen after login and registers the device for push messages.
 * onCreate copies login data from the launching intent into the shared MyApplication, sends the
 * user to ActivityLogin when no user id is stored, and otherwise builds the tabs with
 * CreateIndicator and chooses the starting tab from the intent's SendCode and the stored web board
 * index. It then calls registGCM, which reports an existing registration id to the server on a
 * background regIDInsertTask. Finally it clears one notification and may open an install or
 * Entogether popup. onResume can return the view to the first tab.
 */
package com.brinora.filebong;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gcm.GCMRegistrar;
import com.brinora.data.DataLoginInfo;
import com.brinora.data.MyApplication;
import com.brinora.data.MyData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class TabActivityMain extends TabActivity  {

	/**
	 * Shared application object; the login fields stored here in onCreate are the ones the other
	 * screens and the registration task read.
	 */
	private MyApplication myApp = null;
	private MyData m_FilehamData = null;
    private TabHost m_TabHost = null;
	
	/**
	 * Analytics tracker obtained in onCreate; the tab change listener sends each tab id through it
	 * as a screen view.
	 */
	private Tracker m_tracker = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity_main);
		
		// 글로벌 변수 가져오기
		myApp = (MyApplication)getApplication();
		m_FilehamData = new MyData();
		
		// google analytics
		EasyTracker.getInstance().setContext(getApplicationContext());
		m_tracker = EasyTracker.getTracker();
		
		// 전달받은 로그인 정보 저장
 		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle != null)
		{
			// Bundle.getInt returns 0 when the key is missing, so a bundle without SendCode
			// behaves like code 0 here and in the tab switch below.
			int nResend = bundle.getInt("SendCode");
			if ((nResend == 10) || (nResend == 11))
			{
				DataLoginInfo loginInfo = bundle.getParcelable("LoginInfo");
				if(loginInfo != null)
				{
					myApp.SetUserIDX(loginInfo.GetUserIDX());
					myApp.SetUserID(loginInfo.GetUserID());
					myApp.SetUserPW(loginInfo.GetUserPW());
					myApp.SetUserEncodedPW(loginInfo.GetEncodedUserPW());
					myApp.SetNickname(loginInfo.GetNickName());
					myApp.SetEmail(loginInfo.GetEmail());
					myApp.SetAuthentic(loginInfo.GetAuthentic());
					myApp.setAdult(loginInfo.getAdlut());
					myApp.SetThinkCall(loginInfo.GetThinkCall());
				}
			}
		}
		
		// 로그인을 처음으로 했을 경우.
		if(myApp.GetUserID().length() == 0) {
			myApp.onCreate();
			
	 		// 서비스 종료
	 		Intent m_ServiceIntent = new Intent();
	 		m_ServiceIntent.setAction("com.brinora.filebong.StopServiceReciver");
	 		sendBroadcast(m_ServiceIntent);
			
			Intent eintent = new Intent(this, ActivityLogin.class);		//새로운 인텐트를 생성하고 다음페이지로 이동
			startActivity(eintent);
			
			finish();
			return;
		}
		
		// 탭셋팅
		m_TabHost = getTabHost();
		
        m_TabHost.addTab(m_TabHost.newTabSpec("MyContents").setIndicator(CreateIndicator("보관함", getResources().getDrawable(R.drawable.tab_selector_mycontents))).setContent(new Intent(this, TabActivityFileList.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
    	m_TabHost.addTab(m_TabHost.newTabSpec("NewMovie").setIndicator(CreateIndicator("찜한자료", getResources().getDrawable(R.drawable.tab_selector_newmovie))).setContent(new Intent(this, TabActivityContentList.class)));
        m_TabHost.addTab(m_TabHost.newTabSpec("Download").setIndicator(CreateIndicator("다운로드", getResources().getDrawable(R.drawable.tab_selector_down))).setContent(new Intent(this, TabActivityDownload.class)));
        m_TabHost.addTab(m_TabHost.newTabSpec("PurchaseList").setIndicator(CreateIndicator("내자료", getResources().getDrawable(R.drawable.tab_selector_purchase))).setContent(new Intent(this, TabActivityPurchaseList.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
        m_TabHost.addTab(m_TabHost.newTabSpec("Config").setIndicator(CreateIndicator("설정", getResources().getDrawable(R.drawable.tab_selector_more))).setContent(new Intent(this, TabActivityMore.class)));
        
        m_TabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
			public void onTabChanged(String tabId) {
            	m_tracker.sendView(tabId);
            }
        });

        if(bundle != null) {
        	int nResend = bundle.getInt("SendCode");
        	switch(nResend) {
	            case 0:
	            	// Selecting the download tab before tab 0 makes the host build the download
	            	// tab's content once, while the screen still ends on tab 0.
	            	m_TabHost.setCurrentTab(2);
	            	m_TabHost.setCurrentTab(0);
	            	break;
	            case 10:
	            case 11:
	            	m_TabHost.setCurrentTab(2);
	            	break;
        	}
        }
        
        // Runs after the SendCode switch, so a non-empty web board index overrides it and opens
        // tab 1. For example, SendCode 10 first selects tab 2, and then an index of "5" moves the
        // view to tab 1.
        if(myApp.GetWebBBSIdx() != null) {
        	if(myApp.GetWebBBSIdx().length() >= 1)
        		m_TabHost.setCurrentTab(1);
        }
        
        registGCM();
        
        // Besides registGCM, a registration request is also sent as a service intent carrying a
        // broadcast PendingIntent and the sender id.
        Intent registration = new Intent("com.google.android.c2dm.intent.REGISTER");
        registration.setPackage("com.google.android.gsf");
        registration.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
        registration.putExtra("sender", GCMIntentService.SEND_ID);
        startService(registration);
 		
        // 설치유도 액티비티
        Intent NotiIntent = null;
        
        // 노티피케이션 클리어
        NotificationManager NotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification posted with id 100.
        NotiManager.cancel(100);
        
        // At most one popup opens. The Google Play check wins; otherwise the Entogether popup
        // needs the flag to be false and a non-empty phone number.
        if(myApp.GetGooglePlayCheck())
        	NotiIntent = new Intent(this, ActivityAppInstallPopup.class);
        else if(myApp.GetEntogether() == false) {
        	String strPhoneNumber = myApp.GetPhoneNumber();
        	if(strPhoneNumber != null && strPhoneNumber.length() > 0)
        		NotiIntent = new Intent(this, ActivityEntoGetherPopup.class);
        }
		
 		if(NotiIntent != null)
 			startActivity(NotiIntent);
	}
	
	/**
	 * Inflates one tab header from tab_activity_widget and fills its title and icon; every addTab
	 * call above passes its result as the indicator.
	 */
	public View CreateIndicator(String strTitle, Drawable icon){
		LayoutInflater mInflater =(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mLinearNone = mInflater.inflate(R.layout.tab_activity_widget, null);
        TextView mTextView = (TextView) mLinearNone.findViewById(R.id.tabTitle);
        ImageView mImageView = (ImageView) mLinearNone.findViewById(R.id.tabIcon);
        mTextView.setText(strTitle);
        mImageView.setImageDrawable(icon);
        return mLinearNone;
    }
	
	/**
	 * Background task that asks the server for a registration id and ignores the result in
	 * onPostExecute.
	 */
	private class getSendID extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute(){
			super.onPreExecute();   
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String result = HttpPostData();
			return result;
		}
		
		@Override
		protected void onPostExecute(String result){
		}
	
		/**
		 * Posts passkey and mode=get to the HTTP_GCM address and reads the reply as euc-kr. It
		 * expects JSON shaped like {"get":{"data":{"GCM_RegistrationID":...}}}. A bad URL, an I/O
		 * error or a missing JSON key is printed and gives null.
		 */
		public String HttpPostData(){
			try {
				 URL url= new URL(getString(R.string.HTTP_GCM));
				   // 터미널에서 수행하는 것 처럼 웹에 요청하고 응답결과를 스트림으로 받기 위해
				   // URL을 이용해서 HttpURLConnection객체를 생성합니다. 
				   HttpURLConnection http = (HttpURLConnection) url.openConnection();
				   // 여러가지 HTTP 요청 옵션(GET/POST방식, 캐시사용여부 등)을 줍니다. 
				   http.setDefaultUseCaches(false);
				   http.setDoInput(true);                         // 서버에서 읽기 모드로 지정 
				   http.setDoOutput(true);                       // 서버로 쓰기 모드 지정
				   http.setRequestMethod("POST");         // 전송 방식은 POST
				   
				   http.setRequestProperty("content-type", "application/x-www-form-urlencoded");
				   // POST로 넘길 값들 넣기 위한 StringBuffer 객체
				   StringBuffer buffer = new StringBuffer();
				   buffer.append("passkey").append("=").append(getString(R.string.GCM_PassKey)).append("&");
				   buffer.append("mode").append("=").append("get");
			 		
				   OutputStreamWriter outStream = new OutputStreamWriter(http.getOutputStream(), "UTF-8");
				   PrintWriter writer = new PrintWriter(outStream);
				   writer.write(buffer.toString());
				   writer.flush();
				   
				   InputStreamReader tmp = new InputStreamReader(http.getInputStream(), "euc-kr");
				   BufferedReader reader = new BufferedReader(tmp);
				   StringBuilder builder = new StringBuilder();
				   String str;
				   while ((str = reader.readLine()) != null) { // 라인단위로 읽는다
					   builder.append(str + "\n");    // 라인 구분자 추가 
				   }
				   
				   JSONObject GCMJson = new JSONObject(builder.toString());
				   GCMJson = GCMJson.getJSONObject("get");
				   GCMJson = GCMJson.getJSONObject("data");
				   return GCMJson.getString("GCM_RegistrationID");
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) { 
				e.printStackTrace();
			}
			return null;
		}
	}  
  
	/**
	 * An empty id from GCMRegistrar means the device is not registered yet; register() then starts
	 * registration asynchronously. A stored id is kept in MyApplication and sent to the server
	 * with the device id. When no device id is stored, the Wi-Fi MAC address is used instead, and
	 * if that is null nothing is sent.
	 */
	private void registGCM() {
		final String regId;
		
		//manifest 설정 유효성 검사
		GCMRegistrar.checkDevice(this);
		// Both checks run before any registration call, so a device or manifest that cannot use
		// GCM stops here.
		GCMRegistrar.checkManifest(this);
		//등록된 아이디 가져오기 
		regId = GCMRegistrar.getRegistrationId(this);
		Log.i("123","regID : " + regId);
		
		if("".equals(regId)){
			GCMRegistrar.register(this, GCMIntentService.SEND_ID);
		}
		else {
			myApp.SetRegID(regId);
			
			if(myApp.GetDeviceID() != null) {
				new regIDInsertTask().execute(myApp.GetUserID(), regId, myApp.GetDeviceID());
			}
			else {
				// Wifi 모드에서 DeviceID가 Mac Address
				WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String strMacAddress = wifiInfo.getMacAddress();
				
				if(strMacAddress != null) {
					new regIDInsertTask().execute(myApp.GetUserID(), regId, strMacAddress);
				}
			}
		}
	}
	
	/**
	 * Sends user id, registration id and device id to the server off the main thread; execute must
	 * get exactly these three strings in this order.
	 */
	private class regIDInsertTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			HttpPostData(params[0], params[1], params[2]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
		}

		/**
		 * Each value is URL-encoded as UTF-8 except app_type, which is appended as it stands. The
		 * response is read only for logging. Exceptions are printed, and the connection is always
		 * disconnected in finally.
		 */
		public void HttpPostData(String UserID, String RegID, String DeviceID){
			HttpURLConnection http = null;
			try {
				 URL url= new URL(getString(R.string.HTTP_GCM));
				   // 터미널에서 수행하는 것 처럼 웹에 요청하고 응답결과를 스트림으로 받기 위해
				   // URL을 이용해서 HttpURLConnection객체를 생성합니다. 
				   http = (HttpURLConnection) url.openConnection();
				   // 여러가지 HTTP 요청 옵션(GET/POST방식, 캐시사용여부 등)을 줍니다. 
				   http.setDefaultUseCaches(false);
				   http.setDoInput(true);                         // 서버에서 읽기 모드로 지정 
				   http.setDoOutput(true);                       // 서버로 쓰기 모드 지정
				   http.setRequestMethod("POST");         // 전송 방식은 POST
				   
				   http.setRequestProperty("content-type", "application/x-www-form-urlencoded");
				   // POST로 넘길 값들 넣기 위한 StringBuffer 객체
				   StringBuffer buffer = new StringBuffer();
				   buffer.append("UserID").append("=").append(URLEncoder.encode(UserID, "UTF-8")).append("&");
				   buffer.append("RegID").append("=").append(URLEncoder.encode(RegID, "UTF-8")).append("&");
				   buffer.append("DeviceID").append("=").append(URLEncoder.encode(DeviceID, "UTF-8")).append("&");
				   buffer.append("app_type").append("=").append(getString(R.string.APP_Type)).append("&");
				   buffer.append("model").append("=").append(URLEncoder.encode(Build.MODEL, "UTF-8"));
				   Log.i("123", "app : " + buffer.toString());
				   
				   OutputStreamWriter outStream = new OutputStreamWriter(http.getOutputStream(), "UTF-8");
				   PrintWriter writer = new PrintWriter(outStream);
				   writer.write(buffer.toString());
				   writer.flush();
				   
				   InputStreamReader tmp = new InputStreamReader(http.getInputStream(), "euc-kr");
				   BufferedReader reader = new BufferedReader(tmp);
				   StringBuilder builder = new StringBuilder();
				   String str;
				   while ((str = reader.readLine()) != null) { // 라인단위로 읽는다
					   builder.append(str + "\n");    // 라인 구분자 추가 
				   }
				   Log.i("123", "result : " + builder.toString());
				   writer.close();
				   reader.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(http != null)
					http.disconnect();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Coming back while a web board index is pending returns the view to tab 0.
		if(myApp.IsWebBBSIdx()) {
			m_TabHost.setCurrentTab(0);
		}
	}
}

/*
 * Shows the account settings screen. Each checkbox starts from the value saved in MyApplication
 * and writes back to it when toggled. Each surrounding row forwards its taps to its checkbox, so
 * both paths reach the same branch of onClick. On creation the screen shows the decoded user ID
 * and app version and starts GetPayInfoThread. That task fetches pay data over HttpManager, parses
 * it with MyData.GetPayInfo and fills the point, bonus and ration labels. Logout either returns
 * result 101 to a calling activity or clears the credentials and goes to the login screen. Charge
 * and ration open a browser on an auto-login address that carries the encrypted ID and password
 * plus a target page.
 */
package com.brinora.filebong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinora.data.DataPayInfo;
import com.brinora.data.MyApplication;
import com.brinora.data.MyData;
import com.brinora.util.HttpManager;
import com.brinora.util.MobileCipher;
import com.brinora.util.SDCardManager;

import org.json.JSONObject;

import java.net.URLDecoder;

public class ActivityConfig extends Activity implements View.OnClickListener {

	private TextView m_txtUserID = null;
	private TextView m_txtPoint = null;
	private TextView m_txtRation = null;
	private TextView m_txtBonus = null;
	private TextView m_txtVerson = null;
	
	private Button m_btnLogout = null;
	private Button m_btnCharge = null;
	private Button m_btnRation = null;
	
	private CheckBox m_chkAutoLogin = null;
	private CheckBox m_chkNoti = null;
	private CheckBox m_chkSDCard = null;
	private CheckBox m_chk3G = null;
	
	private LinearLayout m_layoutAutoLogin = null;
	private LinearLayout m_layoutNoti = null;
	private LinearLayout m_layoutSDCard = null;
	private LinearLayout m_layout3G = null;
	
	private MyApplication myApp = null;	
	private MyData m_FilehamData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config);
		
		myApp = (MyApplication)getApplication();
		m_FilehamData = new MyData();
		
		m_txtUserID = (TextView)findViewById(R.id.txtConfigUserID);
		m_txtPoint = (TextView)findViewById(R.id.txtConfigPoint);
		m_txtRation = (TextView)findViewById(R.id.txtConfigRation);
		m_txtBonus = (TextView)findViewById(R.id.txtConfigBonus);
		m_txtVerson = (TextView)findViewById(R.id.txtConfigVerson);
		
		m_btnLogout = (Button)findViewById(R.id.btnConfigLogout);
		m_btnCharge = (Button)findViewById(R.id.btnConfigCharge);
		m_btnRation = (Button)findViewById(R.id.btnConfigRation);
		
		m_chkAutoLogin = (CheckBox)findViewById(R.id.chkConfigAutoLogin);
		m_chkNoti = (CheckBox)findViewById(R.id.chkConfigNoti);
		m_chkSDCard = (CheckBox)findViewById(R.id.chkConfigSDCard);
		m_chk3G = (CheckBox)findViewById(R.id.chkConfig3G);
		
		m_layoutAutoLogin = (LinearLayout)findViewById(R.id.layoutConfigAutoLogin);
		m_layoutNoti = (LinearLayout)findViewById(R.id.layoutConfigNoti);
		m_layoutSDCard = (LinearLayout)findViewById(R.id.layoutConfigSDCard);
		m_layout3G = (LinearLayout)findViewById(R.id.layoutConfig3G);
		
		m_btnLogout.setOnClickListener(this);
		m_btnCharge.setOnClickListener(this);
		m_btnRation.setOnClickListener(this);
		
		m_chkAutoLogin.setOnClickListener(this);
		m_chkNoti.setOnClickListener(this);
		m_chkSDCard.setOnClickListener(this);
		m_chk3G.setOnClickListener(this);
		
		m_layoutAutoLogin.setOnClickListener(this);
		m_layoutNoti.setOnClickListener(this);
		m_layoutSDCard.setOnClickListener(this);
		m_layout3G.setOnClickListener(this);
		
		m_chk3G.setChecked(myApp.GetUse3G());
		m_chkNoti.setChecked(myApp.GetNoti());
		m_chkAutoLogin.setChecked(myApp.GetAutoLogin());
		m_chkSDCard.setChecked(myApp.GetUseSDCard());
		
		// This runs after the checkbox was loaded from the saved setting, so with no external card
		// path it overrides that setting: the setting is turned off and its row is hidden.
		if(SDCardManager.getExtSDCardPath() == null)	{
			myApp.SetUseSDCard(false);
			m_layoutSDCard.setVisibility(View.GONE);
			m_chkSDCard.setChecked(false);
			m_chkSDCard.setEnabled(false);
		}
		
		showVersionName();
		
		// The saved ID is URL-decoded before display, so "%40" in the stored value is shown as
		// "@".
		m_txtUserID.setText(URLDecoder.decode(myApp.GetSaveID()));
		
		new GetPayInfoThread().execute();  
	}
	
	public void showVersionName() 
	{ 
		PackageInfo pi; 
		try { 
			pi = getPackageManager().getPackageInfo(getPackageName(), 0); 
			String version = pi.versionName;			
			String strVersion = String.format("Ver. %s" , version);
			m_txtVerson.setText(strVersion);
		} catch (PackageManager.NameNotFoundException e) { 
			e.printStackTrace(); 
		} 
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnConfigLogout)	{
			if(getCallingActivity() != null)	{	// the more menu that opened it logs out (result 101) and closes the main tabs
				setResult(101);
				finish();
				return;
			}
			// The password and auto-login flag are cleared before myApp.onCreate() runs again, so
			// that re-run sees them already cleared.
			myApp.SetUserEncodedPW("");
			myApp.SetAutoLogin(false);
			myApp.onCreate();	
			
			Intent m_ServiceIntent = new Intent();
			// Sends a broadcast with this action before opening the login screen.
			m_ServiceIntent.setAction("com.brinora.filebong.StopServiceReciver");
			sendBroadcast(m_ServiceIntent);
	        
			Intent intent = new Intent(this, ActivityLogin.class);
			startActivity(intent);
			finish();
			
		}	else if(v.getId() == R.id.btnConfigCharge)	{
			// Builds the auto-login address from HTTP_AutoLogin, the encrypted ID and password,
			// and the charge page as the url parameter. The try block catches the exception thrown
			// when no app can handle the view intent.
			String strUrl = String.format("%s&UserID=%s&UserPW=%s&url=%s" 
					, getString(R.string.HTTP_AutoLogin)
					, MobileCipher.encrypt(myApp.GetUserID()), MobileCipher.encrypt(myApp.GetUserPW())
					, getString(R.string.HTTP_Point) );
			
			try	{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
				startActivity(intent);
			}	catch (Exception e)	{
				e.printStackTrace();
			}
			
		}	else if(v.getId() == R.id.btnConfigRation)	{
			// The same as charge, but the target page is HTTP_Fixed.
			String strUrl = String.format("%s&UserID=%s&UserPW=%s&url=%s" 
					, getString(R.string.HTTP_AutoLogin)
					, MobileCipher.encrypt(myApp.GetUserID()), MobileCipher.encrypt(myApp.GetUserPW())
					, getString(R.string.HTTP_Fixed) );
			
			try	{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
				startActivity(intent);
			}	catch (Exception e)	{
				e.printStackTrace();
			}
			
		}	else if(v.getId() == R.id.chkConfigAutoLogin)	{
			myApp.SetAutoLogin(m_chkAutoLogin.isChecked());
			
		}	else if(v.getId() == R.id.chkConfigNoti)	{
			myApp.SetNoti(m_chkNoti.isChecked());
			
		}	else if(v.getId() == R.id.chkConfig3G)	{
			myApp.SetUse3G(m_chk3G.isChecked());
			
		}	else if(v.getId() == R.id.chkConfigSDCard)	{
			myApp.SetUseSDCard(m_chkSDCard.isChecked());
			
		}	else if(v.getId() == R.id.layoutConfigAutoLogin)	{
			// performClick toggles the checkbox and calls its listener, which is this method, so
			// the matching checkbox branch saves the new state.
			m_chkAutoLogin.performClick();
			
		}	else if(v.getId() == R.id.layoutConfigNoti)	{
			m_chkNoti.performClick();
			
		}	else if(v.getId() == R.id.layoutConfigSDCard)	{
			m_chkSDCard.performClick();
			
		}	else if(v.getId() == R.id.layoutConfig3G)	{
			m_chk3G.performClick();
		}
	}
	
	class GetPayInfoThread extends AsyncTask<Void, Void, Boolean> {
		ProgressDialog progDialog = null;
		DataPayInfo dataInfo = null;
		
		@Override
		protected void onPreExecute()    
		{
			progDialog = new ProgressDialog(ActivityConfig.this);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setMessage("목록을 불러오는 중입니다.");
			progDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(Void... voids) 
		{
			String strUrl = String.format("%s&UserID=%s" 
					, getString(R.string.HTTP_PayInfo)
					, MobileCipher.encrypt(myApp.GetUserID()) );
			
			boolean blnResult = false;			
			JSONObject json = HttpManager.GetJSonFromUrl(strUrl);
			
			try {
				// A null response or error=true leaves blnResult false, so the labels keep their
				// layout text.
				if ((json != null) && (json.getBoolean("error") == false)) 
				{
					JSONObject userInfo = json.getJSONObject("user");
					
					// GetPayInfo always returns an object, so dataInfo is non-null whenever
					// blnResult is true.
					dataInfo = m_FilehamData.GetPayInfo(userInfo);
					blnResult = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return blnResult;
		}
		
		@Override
		protected void onPostExecute(Boolean result) 
		{
			if (result) 
			{
				m_txtPoint.setText(dataInfo.CashBase + " P");
				m_txtBonus.setText(dataInfo.CashBonus + " B");
				
				// When ration is true the label reads Sort followed by FixDateEnd in parentheses,
				// so Sort "X" with end "Y" shows "X(Y)". Otherwise it shows a fixed "not applied"
				// label.
				if(dataInfo.ration)	{
					m_txtRation.setText(String.format("%s(%s)", dataInfo.Sort , dataInfo.FixDateEnd ));
				}	else	{
					m_txtRation.setText("미신청");
				}
			}
			// The dialog is dismissed whether or not the fetch succeeded.
			progDialog.dismiss();
		}
		
		@Override
		protected void onCancelled() 
		{
		}
	}
}

/*
 * Shows a popup that offers to install an app and marks the shared MyApplication through
 * SetGooglePlay(true) when it opens. OK opens a store page with a market: view intent, started for
 * result with request code 100, and Cancel closes the popup. When the user comes back from that
 * screen, sendMarket sends the user ID and device ID to the install-event address. If the server's
 * answer qualifies, it hides OK, swaps the image and restyles Cancel, leaving closing as the only
 * action.
 */
package com.brinora.filebong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.brinora.data.MyApplication;
import com.brinora.util.HttpManager;

import org.json.JSONObject;

public class ActivityAppInstallPopup extends Activity  implements View.OnClickListener {
	
	private MyApplication myApp = null;
	
	private ImageView m_imgView = null;
	private Button m_btnOK = null;
	private Button m_btnCancel = null;	

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_appinstall_popup);
		
		myApp = (MyApplication)getApplication();
		
		m_imgView = (ImageView)findViewById(R.id.imgAppInstall);
		m_btnOK = (Button)findViewById(R.id.btnAppInstallOK);
		m_btnCancel = (Button)findViewById(R.id.btnAppInstallCancel);
		
	    m_btnOK.setOnClickListener(this);
	    m_btnCancel.setOnClickListener(this);
	    
	    myApp.SetGooglePlay(true);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnAppInstallOK)	{
			Intent goMarket = new Intent(Intent.ACTION_VIEW);
			goMarket.setData(Uri.parse("market://details?id=com.itsbenetworks.fileham_market"));
			startActivityForResult(goMarket, 100);
		}	else	{
			this.finish();
		}
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    // resultCode is ignored, so the server check runs whenever the user returns from the store
	    // screen, however that screen was left.
	    if(requestCode == 100)
	    	new sendMarket().execute();
	}
	
	// Activity가 소멸될때 작업 마무리
	@Override
	public void onDestroy()	{
		super.onDestroy();
	}
	
	private class sendMarket extends AsyncTask<Void, Void, Boolean> {
		/**
		 * The dialog is built when the task is constructed in onActivityResult, which runs on the
		 * UI thread.
		 */
		ProgressDialog progDialog = new ProgressDialog(ActivityAppInstallPopup.this);
		
		@Override
		protected void onPreExecute()    {
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setMessage("잠시만 기다려주세요.");
			progDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(Void... voids) {
			// The resource string is used as a base that already carries a query, so the
			// parameters are appended with "&".
			String strUrl = String.format("%s&mode=get&UserID=%s&DeviceID=%s", 
					getString(R.string.HTTP_AppInstallEvent), 
					myApp.GetUserID(), myApp.GetDeviceID() );
			
			JSONObject json = HttpManager.GetJSonFromUrl(strUrl);
			
			try {
				// Returns true only when the server's "result" is false. A true result, a null
				// response or a missing key, whose exception is caught, all give false and leave
				// the popup unchanged.
				if(json.getBoolean("result"))	{
					return false;
				}	else	{
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			progDialog.dismiss();
			if(result)	{
				m_btnOK.setVisibility(View.GONE);
				m_imgView.setImageResource(R.drawable.app_install_event_ok);
				m_btnCancel.setBackgroundResource(R.drawable.app_cancel);
			}
		}
	}
}

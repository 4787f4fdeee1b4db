/*
 * Shows a push popup over the lock screen with the screen switched on. Its WebView loads a URL or
 * inline HTML, chosen by the "type" extra. OK closes the popup and, unless the "Activity" extra is
 * false, first starts ActivityLogo. A screen-on wake lock is taken in onCreate, released in
 * onStop, taken again in onRestart and released in onDestroy, so it is held only while the popup
 * is visible.
 */
package com.brinora.filebong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

public class ActivityGCMPopup2 extends Activity {

	private WebView				m_webMsg		= null;
	private Button			m_btnOK		= null;
	private PowerManager m_PowerManager = null;
	private PowerManager.WakeLock m_WakeLock = null;
	/**
	 * Read from the "Activity" extra and defaulting to true; it decides whether OK opens
	 * ActivityLogo.
	 */
	private boolean m_bActivity = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));   
		getWindow().addFlags(   
			     WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
			    |WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON    
			    |WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD   
			    |WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON  
			); 		
		
		setContentView(R.layout.activity_gcm_popup2);
		
		m_PowerManager = (PowerManager)getSystemService( Context.POWER_SERVICE );
		m_WakeLock = m_PowerManager.newWakeLock( PowerManager.FULL_WAKE_LOCK
			|PowerManager.ACQUIRE_CAUSES_WAKEUP
			|PowerManager.ON_AFTER_RELEASE, "PowerControlManager");
		
		try
		{
			m_WakeLock.acquire();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		
		m_webMsg = (WebView)findViewById(R.id.webGCMPopup);
		m_btnOK = (Button)findViewById(R.id.btnGCM2OK);
		
		// 전달 내용
		Intent	intent = getIntent();
		if (intent == null) ActivityGCMPopup2.this.finish();
		
		m_bActivity = intent.getBooleanExtra("Activity", true);
		
		String strType = intent.getStringExtra("type");
		// A type other than "url" or "html" leaves the WebView empty.
		if ( strType.equals("url") ) {
			m_webMsg.loadUrl( intent.getStringExtra("url") );
		} else if ( strType.equals("html") ) {
			m_webMsg.loadDataWithBaseURL("", intent.getStringExtra("msg"), "text/html", "UTF-8", null);
		}
		
	
		
		m_btnOK.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					if ( m_bActivity )
					{
						// ActivityLogo is started before this popup finishes, so it appears once
						// the popup closes.
						Intent	it = new Intent(ActivityGCMPopup2.this, ActivityLogo.class);
						startActivity(it);
					}
					
					ActivityGCMPopup2.this.finish();
				}
			});

	}

	
	
	@Override
	public void onStop() {
		super.onStop();
		if ( m_WakeLock != null && m_WakeLock.isHeld() )	// 화면을 떠나면 화면 켜짐 유지를 풀고, 돌아오면 다시 잡음
			m_WakeLock.release();
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		// Pairs with the release in onStop; the lock is not reference-counted by this code, so
		// each acquire here matches one release there.
		if ( m_WakeLock != null )
			m_WakeLock.acquire();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		try
		{
			// The isHeld check skips a lock already released in onStop; releasing a lock that is
			// not held would throw.
			if ( m_WakeLock != null && m_WakeLock.isHeld() ) {
				m_WakeLock.release();
				m_WakeLock = null;
			}
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}		
		
		m_webMsg.destroy();

	}
	

	/**
	 * On message 0 this releases the wake lock and closes the popup, as the timer does in
	 * ActivityGCMPopup.
	 */
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
				case 0 : 		// 타이머 체크
				{
					try
					{
						if ( m_WakeLock != null ) {
							m_WakeLock.release();
							m_WakeLock = null;
						}
					}
					catch ( Exception e ) {
						e.printStackTrace();
					}			
					ActivityGCMPopup2.this.finish();
					break;
				}
			}
		};
	};

}

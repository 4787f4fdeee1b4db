/*
 * Shows a push message popup, taking its title and HTML body from the "title" and "msg" intent
 * extras, over the lock screen with the screen switched on. A screen-on wake lock is acquired in
 * onCreate. It is released either by m_Handler's message 0, which also closes the popup, or by
 * onDestroy. Message 0 is scheduled five seconds after creation. A touch on the touch layout
 * removes it, so the popup then stays until OK is pressed.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActivityGCMPopup extends Activity {

	private TextView			m_txtTitle	= null;
	private WebView				m_webMsg		= null;
	private Button				m_btnOK			= null;
	private LinearLayout				m_layoutTouch			= null;
	private PowerManager m_PowerManager = null;
	/**
	 * Shared by the timer and onDestroy; whichever releases it first sets it to null so the other
	 * skips it.
	 */
	private PowerManager.WakeLock m_WakeLock = null;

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
		
		setContentView(R.layout.activity_gcm_popup);
		
		m_PowerManager = (PowerManager)getSystemService( Context.POWER_SERVICE );
		// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and
		// ON_AFTER_RELEASE keeps it on briefly after release.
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
		
		
		m_txtTitle = (TextView)findViewById(R.id.txtAppInstallTitle);
		m_webMsg = (WebView)findViewById(R.id.webPopupMsg);
		m_btnOK = (Button)findViewById(R.id.btnPopupOK);
		m_layoutTouch = (LinearLayout)findViewById(R.id.layoutPopupTouch);
		
		// 전달 내용
		Intent	intent = getIntent();
		m_txtTitle.setText(intent.getStringExtra("title"));
		// The body is rendered as HTML text with an empty base URL rather than loaded from a
		// network address.
		m_webMsg.loadDataWithBaseURL("", intent.getStringExtra("msg"), "text/html", "UTF-8", null);
		
		m_btnOK.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					ActivityGCMPopup.this.finish();
				}
			});

		m_layoutTouch.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				
				// Cancels the pending auto-close; returning false leaves the touch for normal
				// handling.
				m_Handler.removeMessages(0);
				return false;
			}
		});
		
		
		m_Handler.sendEmptyMessageDelayed(0, 5000);		// 5초후 닫힌다
	}

	
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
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
			// Covers closing by OK or back before the timer fires; after a timer close the field
			// is already null.
			if ( m_WakeLock != null ) {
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
	 * Created with the activity on the main thread, so the delayed message arrives there and can
	 * finish the activity directly.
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
					ActivityGCMPopup.this.finish();
					break;
				}
			}
		};
	};

}

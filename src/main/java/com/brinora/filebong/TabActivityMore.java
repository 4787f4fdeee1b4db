/*
 * Shows the settings ("more") tab: a grid of four items and a small event badge that stays visible
 * until the event item has been tapped once. The first three items open a browser URL built from
 * the auto-login address with the encrypted user id and password. The fourth opens ActivityConfig,
 * and a logout result from it resets the session and returns to ActivityLogin. The back key is
 * intercepted to ask before quitting and, optionally, to stop the download service.
 */
package com.brinora.filebong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brinora.data.AdapterMore;
import com.brinora.data.ItemMore;
import com.brinora.data.MyApplication;
import com.brinora.data.MyData;
import com.brinora.util.MobileCipher;

import java.net.URLEncoder;

public class TabActivityMore extends Activity implements AdapterView.OnItemClickListener {
	private MyApplication myApp = null;
	private MyData m_FilehamData = null;
	private GridView m_gridMoreItem = null;
	private AdapterMore m_AdapterMore = null;
	private ImageView m_imgEvent = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity_more);
		
		// 글로벌 변수 가져오기
		myApp = (MyApplication)getApplication();
		m_FilehamData = new MyData();

		m_gridMoreItem = (GridView)findViewById(R.id.gridMoreItem);
		m_imgEvent = (ImageView)findViewById(R.id.imgEventSmall);
		
		// The EventClick flag in the "Event" preferences is set when the event item is tapped;
		// once it is true the badge is never shown again.
		SharedPreferences prefs = getSharedPreferences("Event", MODE_PRIVATE);
		boolean bEventClick = prefs.getBoolean("EventClick", false);
		
		if(bEventClick) {
			m_imgEvent.setVisibility(View.GONE);
		} else {	// 이벤트 클릭이 안됐을 경우.
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Positions the badge over the grid by working out a quarter of its width. Example:
			// 480 px wide at 240 dpi gives 20*1.5 = 30 plus 60 = 90, so 480-90 = 390; 390>>2 = 97,
			// and the right margin becomes 194.
			int nGridWidth = metrics.widthPixels - ((int)(20 * (metrics.densityDpi / 160f)) + 60);
			int nWidth = nGridWidth >> 2;
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_imgEvent.getLayoutParams();
			lp.setMargins(0, 5, (nWidth * 2), 0);
			m_imgEvent.setLayoutParams(lp);
		}
		
		if(m_AdapterMore == null) {
			m_AdapterMore = new AdapterMore(this, android.R.id.list);
		}
		
		// The first argument is the id that onItemClick switches on; the icon resources do not
		// follow that numbering.
		ItemMore itemCustomer = new ItemMore(1, "고객센터", R.drawable.morecon_02);
		m_AdapterMore.add(itemCustomer);

		ItemMore itemCharge = new ItemMore(2, "충전", R.drawable.morecon_03);
		m_AdapterMore.add(itemCharge);

		ItemMore itemEvent = new ItemMore(3, "이벤트", R.drawable.morecon_04);
		m_AdapterMore.add(itemEvent);
		
		ItemMore itemSettings = new ItemMore(4, "환경설정", R.drawable.morecon_01);
		m_AdapterMore.add(itemSettings);
		
		m_AdapterMore.notifyDataSetChanged();
		
		m_gridMoreItem.setAdapter(m_AdapterMore);
		m_gridMoreItem.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ItemMore item = m_AdapterMore.getItem(position);
		String strUrl;
		
		switch(item.nID) {
			case 1	:		// 고객센터
				// The account fields are appended with & after the auto-login base string. Only
				// the notice URL is URL-encoded here; the charge and event URLs are appended as
				// they stand.
				strUrl = String.format("%s&UserID=%s&UserPW=%s&url=%s", getString(R.string.HTTP_AutoLogin),  MobileCipher.encrypt(myApp.GetUserID()), MobileCipher.encrypt(myApp.GetUserPW()), URLEncoder.encode(getString(R.string.HTTP_Notice)));
		        try
		        {
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(strUrl));
					startActivity(intent);
		        }
		        catch(Exception e) {
		        	e.printStackTrace();
		        }
		        
				break;
			case 2	:		// 충전
				strUrl = String.format("%s&UserID=%s&UserPW=%s&url=%s", getString(R.string.HTTP_AutoLogin),  MobileCipher.encrypt(myApp.GetUserID()), MobileCipher.encrypt(myApp.GetUserPW()),  getString(R.string.HTTP_Point));
		        try
		        {
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(strUrl));
					startActivity(intent);
		        }
		        catch(Exception e) {
		        	e.printStackTrace();
		        }
		        
				break;
			case 3	:		// 이벤트
				// The flag is committed before the badge is hidden, so the badge stays gone the
				// next time this activity is created.
				getSharedPreferences("Event", MODE_PRIVATE).edit().putBoolean("EventClick", true).commit();
				m_imgEvent.setVisibility(View.GONE);
				strUrl = String.format("%s&UserID=%s&UserPW=%s&url=%s", getString(R.string.HTTP_AutoLogin),  MobileCipher.encrypt(myApp.GetUserID()), MobileCipher.encrypt(myApp.GetUserPW()), getString(R.string.HTTP_Event));
		        try
		        {
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(strUrl));
					startActivity(intent);
		        }
		        catch(Exception e) {
		        	e.printStackTrace();
		        }
		        
				break;
			case 4	:		// 환경설정
				Intent intent = new Intent(this, ActivityConfig.class);
         		// onActivityResult looks only at the result code, so request code 200 is not
         		// checked there.
         		startActivityForResult(intent, 200);
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (resultCode)
		{
			// Logout clears the encoded password and auto-login, resets the app state, stops the
			// service through the broadcast, opens login and finishes this tab.
			case 101 :		// 로그아웃
			{
				myApp.SetUserEncodedPW("");
				myApp.SetAutoLogin(false);
				myApp.onCreate();
				
		 		// 서비스 종료
		 		Intent m_ServiceIntent = new Intent();
		 		m_ServiceIntent.setAction("com.brinora.filebong.StopServiceReciver");
		 		sendBroadcast(m_ServiceIntent);
		 		
				Intent intent = new Intent(this, ActivityLogin.class);		//새로운 인텐트를 생성하고 다음페이지로 이동
				startActivity(intent);
				finish();
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The "down" flag in the "down" preferences chooses between the dialog offered during
			// a download and the plain exit question.
			SharedPreferences prefs = getSharedPreferences("down", MODE_PRIVATE);
			boolean m_bDownload = prefs.getBoolean("down", false);
			if(m_bDownload)
			{
				// The dialog is built on getParent(), the activity hosting the tabs, rather than
				// on this embedded activity.
				AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
				builder.setTitle("프로그램 종료");
				builder.setMessage("파일을 다운로드 중입니다.\n정말로 종료하시겠습니까?\n\n취소) 앱을 종료하지 않습니다.");
				// "Keep download" only finishes this activity and sends no stop broadcast; the
				// neutral button stops the service first.
				builder.setPositiveButton("다운로드 유지", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.setNeutralButton("다운로드 종료", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent m_ServiceIntent = new Intent();
						m_ServiceIntent.setAction("com.brinora.filebong.StopServiceReciver");
						sendBroadcast(m_ServiceIntent);
						finish();
					}
				});
				builder.setNegativeButton("취소", null);
				builder.show();
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
				builder.setTitle("프로그램 종료");
				builder.setMessage("종료 하시겠습니까?");
				builder.setPositiveButton(	"예", new DialogInterface.OnClickListener() 
											{
												@Override
												public void onClick(DialogInterface dialog, int which) 
												{
													Intent m_ServiceIntent = new Intent();
													m_ServiceIntent.setAction("com.brinora.filebong.StopServiceReciver");
													sendBroadcast(m_ServiceIntent);
													finish();
												}
											});
				builder.setNegativeButton("아니요", null);
				builder.show();
			}
			
			// Returning true consumes the back key, so the default finish does not happen and only
			// the dialog buttons end the activity.
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}

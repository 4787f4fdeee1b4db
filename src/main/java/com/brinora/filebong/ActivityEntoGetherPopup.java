/*
 * Shows an agreement page in a WebView with an agree checkbox and OK and Cancel buttons. Agreeing
 * sends one GET request to the HTTP_Entogether address, using a background task under a spinner,
 * and then closes the popup. The query carries fixed codes plus the user ID, network operator name
 * and phone number from MyApplication. The page's own script can send a similar request or close
 * the popup through the "android" bridge, and its alert and confirm calls appear as native
 * dialogs. Every exit path ends in onDestroy, which records on MyApplication that the popup ran
 * and at what time.
 */
package com.brinora.filebong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.brinora.data.MyApplication;
import com.brinora.util.HttpManager;

import java.net.URLEncoder;

/**
 * Views are looked up once in onCreate and kept in these fields for the click handlers; myApp
 * supplies the user values and receives the shown flag.
 */
public class ActivityEntoGetherPopup extends Activity implements View.OnClickListener {
	private WebView m_webMsg = null;
	private CheckBox m_chkAgree = null;
	private Button m_btnOK = null;
	private Button m_btnCancel = null;
	private MyApplication myApp = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_entogether_popup);
		
		myApp = (MyApplication)getApplication();
		m_webMsg = (WebView) findViewById(R.id.webEntogether);
		m_chkAgree = (CheckBox)findViewById(R.id.chkEntogetherAgree);
		m_btnOK = (Button)findViewById(R.id.btnEntogetherOK);
		m_btnCancel = (Button)findViewById(R.id.btnEntogetherCancel);
		
		m_btnOK.setOnClickListener(this);
		m_btnCancel.setOnClickListener(this);
		
		m_webMsg.getSettings().setJavaScriptEnabled(true);									// 자바스크립트 사용 허용
		m_webMsg.getSettings().setPluginsEnabled(true);										// 플러그인 사용 허용
		m_webMsg.getSettings().setLoadsImagesAutomatically(true);						// 이미지 자동 로드
		m_webMsg.getSettings().setAppCacheEnabled(true);										// 캐쉬 사용 여부
		m_webMsg.getSettings().setBuiltInZoomControls(true);                   // 내장 줌 사용여부
		m_webMsg.getSettings().setDomStorageEnabled(true);
		// Script alerts, confirms and new-window requests from the page go through
		// HelloWebChromeClient.
		m_webMsg.setWebChromeClient(new HelloWebChromeClient());
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)	// 4.2 미만에서는 스크립트가 브리지의 모든 메소드에 접근하므로 연결하지 않음
			m_webMsg.addJavascriptInterface(new AndroidBridge(), "android");			
		m_webMsg.loadUrl(getString(R.string.HTTP_EntogetherAgree));	

	}
	
	/**
	 * Both buttons share this listener and are told apart by view id.
	 */
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.btnEntogetherOK : {
				// Without the checkbox ticked, no request is sent; the user is offered to tick it
				// instead.
				if(m_chkAgree.isChecked()) {
					// The query has ten placeholders, joined by $ and |. With user ID ab, operator
					// X and phone 010 the value becomes
					// 144$359$15$1$94711$0$ab$X|010$nedisk|nedisk. URLEncoder has already encoded
					// the user values, so the replace below turns only the separators into %24 and
					// %7C.
					String strUrl = String.format("%s?event_idx=%s$%s$%s$1$%s$0$%s$%s|%s$%s|%s", getString(R.string.HTTP_Entogether), 
						"144","359", "15", "94711", URLEncoder.encode(myApp.GetUserID()), URLEncoder.encode(String.valueOf(myApp.GetNetworkOperatorName())), URLEncoder.encode(String.valueOf(myApp.GetPhoneNumber())), "nedisk","nedisk");
					strUrl = strUrl.replace("$", "%24").replace("|", "%7C");
					new ThreadEntogether().execute(strUrl);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setCancelable(false);
					builder.setTitle("확인");
					builder.setMessage("동의를 하셔야 합니다.\n 지금 체크하시겠습니까?");
					builder.setNegativeButton("취소", null);
					builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							m_chkAgree.setChecked(true);
							// The checkbox is ticked first, and the same request as the OK path is
							// sent 200 ms later on this thread's handler.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									String strUrl = String.format("%s?event_idx=%s$%s$%s$1$%s$0$%s$%s|%s$%s|%s", 
										getString(R.string.HTTP_Entogether), 
										"144","359", "15", "94711", URLEncoder.encode(myApp.GetUserID()), URLEncoder.encode(String.valueOf(myApp.GetNetworkOperatorName())), URLEncoder.encode(String.valueOf(myApp.GetPhoneNumber())), "nedisk","nedisk");
									strUrl = strUrl.replace("$", "%24").replace("|", "%7C");
									new ThreadEntogether().execute(strUrl);			
								}
							}, 200);	
						}
					});	
					AlertDialog alertDlg = builder.create();
					alertDlg.show();
				}
				
				break; 
			}

			case R.id.btnEntogetherCancel : {
				// Cancel closes without a request, yet onDestroy still marks the popup as shown.
				ActivityEntoGetherPopup.this.finish();
				break;
			}
		}
	}
	
	
 @Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		// This runs however the popup closes: Cancel, back key, after the request, or the bridge's
		// close. The time is stored in whole seconds, so 1234567 ms becomes 1234.
		myApp.SetEntogether(true);
		long currentTime = System.currentTimeMillis() / 1000L;
		myApp.SetEntogetherTime(currentTime );		
		super.onDestroy();
	}

	/* This Class is for calling Java func from Javascript */
	@SuppressLint("DefaultLocale") 
	public class AndroidBridge {
		/**
		 * Called by page script as android.setMessage. Case is ignored: "ok" sends the request
		 * with a different code set ending in fileham, "close" finishes the activity, and any
		 * other text does nothing.
		 */
		@JavascriptInterface
		public void setMessage(final String ret_message) { // must be final
			new Handler().post(new Runnable() {
				public void run() {
					if(ret_message.toLowerCase().equals("ok")) {
						String strUrl = String.format("%s?event_idx=%s$%s$%s$1$%s$0$%s$%s|%s$%s|%s", 
							getString(R.string.HTTP_Entogether), 
							"144","378", "15", "94712", URLEncoder.encode(myApp.GetUserID()), URLEncoder.encode(String.valueOf(myApp.GetNetworkOperatorName())), URLEncoder.encode(String.valueOf(myApp.GetPhoneNumber())), "fileham","fileham");
						strUrl = strUrl.replace("$", "%24").replace("|", "%7C");
						
						new ThreadEntogether().execute(strUrl);	
					} else if(ret_message.toLowerCase().equals("close")) {
						ActivityEntoGetherPopup.this.finish();
					}
				}
			});
		}
	}

	
	/**
	 * Returning true from these callbacks tells the WebView that the app handles the window or
	 * dialog itself.
	 */
	private class HelloWebChromeClient extends WebChromeClient {
		@Override
		public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {   // 새창을 열리게 하기 위해서
			WebView newWebView = new WebView(ActivityEntoGetherPopup.this);
			newWebView.getSettings().setJavaScriptEnabled(true);
			m_webMsg.addView(newWebView);
			WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
			transport.setWebView(newWebView);
			resultMsg.sendToTarget();
			return true;
		}
		
		/**
		 * The page's alert call stays blocked until result is confirmed (OK) or cancelled.
		 */
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			AlertDialog.Builder          builder  = new AlertDialog.Builder(ActivityEntoGetherPopup.this);
			builder.setMessage(message);
			DialogInterface.OnClickListener btnOKListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			};
			builder.setPositiveButton(android.R.string.ok, btnOKListener);		
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {	// 뒤로 키나 바깥 터치로 닫아도 스크립트가 계속되도록
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			});
			builder.create();
			builder.show();
			return true;
		}

		/**
		 * The page's confirm call returns true only on OK; the Cancel button and dismissal both
		 * report false.
		 */
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) 
		{
			AlertDialog.Builder          builder  = new AlertDialog.Builder(ActivityEntoGetherPopup.this);
			builder.setMessage(message);
			DialogInterface.OnClickListener btnOKListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			};
			DialogInterface.OnClickListener btnCancelListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			};
			
			
			// Set up the buttons
			builder.setPositiveButton(android.R.string.ok, btnOKListener);
			builder.setNegativeButton(android.R.string.cancel, btnCancelListener);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {	// 뒤로 키나 바깥 터치로 닫아도 스크립트가 계속되도록
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			});

			builder.create();
			builder.show();
			return true;
		}
	}
	
	/**
	 * The dialog is built when the task is constructed, shown before the request, and dismissed
	 * after it together with closing the activity.
	 */
	private class ThreadEntogether extends AsyncTask<String , Void , Void> {
	    ProgressDialog progDialog = new ProgressDialog(ActivityEntoGetherPopup.this);
	    
	    @Override
	    protected void onPreExecute() {
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setMessage("잠시만 기다려주세요.");
	        progDialog.show();
	    }
	    
	    @Override 
	    protected Void doInBackground(String... params) {
	    	// The response is discarded, so onPostExecute behaves the same whatever the server
	    	// returned.
	    	HttpManager.GetXmlFromUrl(params[0]);
	        return null;
	    }
	    
	    @Override
	    protected void onPostExecute(Void result) {
	    	ActivityEntoGetherPopup.this.finish();
			try{ if(progDialog != null && progDialog.isShowing()) { progDialog.dismiss(); progDialog = null; } }
			catch(Exception e){ e.printStackTrace(); }
	    }
	}	



}

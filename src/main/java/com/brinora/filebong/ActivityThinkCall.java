/*
 * Opens the think-call page through the auto-login address, with the stored ID and password
 * encrypted by MobileCipher. The page closes the screen through a listener set on an
 * AndroidThinkCall bridge object.
 */
package com.brinora.filebong;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brinora.data.MyApplication;
import com.brinora.interfase.AndroidThinkCall;
import com.brinora.util.MobileCipher;

/**
 * Shows the think-call page for the logged-in user. The page answers through the "android"
 * bridge: "ok" sets the ThinkCall flag and closes, "close" only closes.
 */
public class ActivityThinkCall extends Activity {
	private WebView m_webThinkCall = null;
	private MyApplication myApp = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_thinkcall);

		myApp = (MyApplication)getApplication();
		m_webThinkCall = (WebView)findViewById(R.id.webThinkCall);

		AndroidThinkCall thinkCall = new AndroidThinkCall();
		thinkCall.setOnThinkCall(new AndroidThinkCall.IAndroidThinkCall() {
			public void setMessage(final String strMessage) {
				// The bridge calls in on a WebView thread, so the flag change and finish run on
				// the UI thread; words other than ok and close are ignored.
				runOnUiThread(new Runnable() {
					public void run() {
						if("ok".equalsIgnoreCase(strMessage)) {
							myApp.SetThinkCall(true);
							ActivityThinkCall.this.finish();
						} else if("close".equalsIgnoreCase(strMessage)) {
							ActivityThinkCall.this.finish();
						}
					}
				});
			}
		});

		// Example: resource values A and T give A&UserID=<enc id>&UserPW=<enc pw>&url=T. A is
		// joined with '&', so it must already hold a query, and T goes in as it is, without URL
		// encoding.
		String strUrl = String.format("%s&UserID=%s&UserPW=%s&url=%s", getString(R.string.HTTP_AutoLogin),
				MobileCipher.encrypt(myApp.GetUserID()), MobileCipher.encrypt(myApp.GetUserPW()), getString(R.string.HTTP_ThinkCall));

		m_webThinkCall.getSettings().setJavaScriptEnabled(true);
		m_webThinkCall.setWebViewClient(new WebViewClient());
		m_webThinkCall.addJavascriptInterface(thinkCall, "android");
		m_webThinkCall.loadUrl(strUrl);
	}
}

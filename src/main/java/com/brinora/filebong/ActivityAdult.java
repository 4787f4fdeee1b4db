/*
 * Hosts a JavaScript page in a full-screen WebView and closes itself when the page's bridge call
 * tells it to, passing success back as the result code.
 */
package com.brinora.filebong;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the adult-check page reached through the auto-login URL in the "LoadURL" extra. When the
 * page reports success through the "android" bridge, result 202 goes back to the list.
 */
public class ActivityAdult extends Activity {
	private WebView m_webAdult = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_adult);

		m_webAdult = (WebView)findViewById(R.id.webAdult);
		m_webAdult.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links opened by the page inside this WebView instead of
		// handing them to a browser.
		m_webAdult.setWebViewClient(new WebViewClient());
		m_webAdult.addJavascriptInterface(new AndroidBridge(), "android");
		m_webAdult.loadUrl(getIntent().getStringExtra("LoadURL"));
	}

	/* This Class is for calling Java func from Javascript */
	public class AndroidBridge {
		@JavascriptInterface
		public void setMessage(final String ret_message) {
			// Bridge methods are called on a WebView thread, not the main thread, so setResult and
			// finish are posted to the UI thread. "close" leaves the default RESULT_CANCELED, and
			// any other word, in any letter case, is ignored.
			runOnUiThread(new Runnable() {
				public void run() {
					if("ok".equalsIgnoreCase(ret_message)) {
						setResult(202);
						ActivityAdult.this.finish();
					} else if("close".equalsIgnoreCase(ret_message)) {
						ActivityAdult.this.finish();
					}
				}
			});
		}
	}
}

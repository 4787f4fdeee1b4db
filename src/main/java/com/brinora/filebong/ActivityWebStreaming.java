/*
 * Loads the streaming page for one content with the user's encrypted credentials. The URL that the
 * page reports back through an AndroidStreamingCall bridge is handed to whichever app plays video.
 */
package com.brinora.filebong;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brinora.data.MyApplication;
import com.brinora.interfase.AndroidStreamingCall;
import com.brinora.util.MobileCipher;

/**
 * Shows the streaming page of the content in the "bbsIdx" extra. The page's callStreaming(url),
 * through the "android" bridge, plays that URL in a video player and closes this screen.
 */
public class ActivityWebStreaming extends Activity {
	private WebView m_webStreaming = null;
	private MyApplication myApp = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web_streaming);

		myApp = (MyApplication)getApplication();
		m_webStreaming = (WebView)findViewById(R.id.webStreaming);

		AndroidStreamingCall streamingCall = new AndroidStreamingCall();
		streamingCall.setOnStreamingCall(new AndroidStreamingCall.IAndriodStreamingCall() {
			public void callStreaming(final String strUrl) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse(strUrl), "video/*");
							startActivity(intent);
						} catch(Exception e) {
							e.printStackTrace();
						}
						ActivityWebStreaming.this.finish();
					}
				});
			}
		});

		// As on the think-call page, the query is appended with '&' to a resource string that
		// already has one. bbsIdx is passed unencoded, and a missing extra is formatted as the
		// text null.
		String strUrl = String.format("%s&UserID=%s&UserPW=%s&bbsIdx=%s", getString(R.string.HTTP_Streaming),
				MobileCipher.encrypt(myApp.GetUserID()), MobileCipher.encrypt(myApp.GetUserPW()), getIntent().getStringExtra("bbsIdx"));

		m_webStreaming.getSettings().setJavaScriptEnabled(true);
		m_webStreaming.setWebViewClient(new WebViewClient());
		m_webStreaming.addJavascriptInterface(streamingCall, "android");
		m_webStreaming.loadUrl(strUrl);
	}
}

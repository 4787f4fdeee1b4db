/*
 * Shows a web page in a title-less WebView with a close button. No JavaScript bridge is added, so
 * besides Back only that button closes the screen.
 */
package com.brinora.filebong;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

/**
 * Shows the new-event page from the "url" extra. Closing returns to ActivityLogin (request 100),
 * which then opens the main tabs whatever the result code.
 */
public class ActivityEventPopup extends Activity {
	private WebView m_webEvent = null;
	private Button m_btnClose = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_event_popup);

		m_webEvent = (WebView)findViewById(R.id.webEventPopup);
		m_btnClose = (Button)findViewById(R.id.btnEventPopupClose);

		m_webEvent.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient, links tapped on the page would leave the app for a browser.
		m_webEvent.setWebViewClient(new WebViewClient());
		m_webEvent.loadUrl(getIntent().getStringExtra("url"));

		m_btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No result is set, so the caller receives RESULT_CANCELED.
				ActivityEventPopup.this.finish();
			}
		});
	}
}

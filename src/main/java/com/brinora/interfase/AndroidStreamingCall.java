/*
 * Exposes callStreaming to WebView JavaScript and hands each URL to the listener set by
 * setOnStreamingCall; calls arriving before any listener is set are dropped.
 */
package com.brinora.interfase;

import android.webkit.JavascriptInterface;

public class AndroidStreamingCall {

	IAndriodStreamingCall m_AndriodStreamingCall;
	public interface IAndriodStreamingCall
	{
		void callStreaming(String strUrl);
			
	}
	
	public void setOnStreamingCall(IAndriodStreamingCall StreamingCall) {
		m_AndriodStreamingCall = StreamingCall;
	}
	
	@JavascriptInterface
	public void callStreaming(String strUrl)
	{
		if(m_AndriodStreamingCall != null)
		{
			m_AndriodStreamingCall.callStreaming(strUrl);
		}
	}

}

/*
 * Lets WebView JavaScript pass a message string through setMessage to the listener registered with
 * setOnThinkCall; without a listener the message is simply discarded.
 */
package com.brinora.interfase;

import android.webkit.JavascriptInterface;

public class AndroidThinkCall {

	IAndroidThinkCall m_IAndroidThinkCall;
	public interface IAndroidThinkCall
	{
		public void setMessage(String strMessage);
			
	}
	
	public void setOnThinkCall(IAndroidThinkCall ThinkCall) {
		m_IAndroidThinkCall = ThinkCall;
	}
	
	@JavascriptInterface
	public void setMessage(String ret_message)
	{
		if(m_IAndroidThinkCall != null)
		{
			m_IAndroidThinkCall.setMessage(ret_message);
		}
	}

}

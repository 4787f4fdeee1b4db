/*
 * Reports whether the device's active network is Wi-Fi, or mobile or WiMAX, by reading its type
 * from ConnectivityManager. Both methods return false when no network is active. Reading the
 * network state requires the ACCESS_NETWORK_STATE permission.
 */
package com.brinora.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WifiStatus {
	 public static boolean IsWIFI(Context context) {
	     boolean bWifi = false;
	     ConnectivityManager cManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	     NetworkInfo alc = cManager.getActiveNetworkInfo();
	     // getActiveNetworkInfo returns null when there is no connection, so that case falls to
	     // false.
	     if(alc != null && alc.getType() == ConnectivityManager.TYPE_WIFI){
	    	 bWifi = true;
	     }else{
	    	 bWifi = false;
	     }
	     return bWifi;
	 }
	 
	 /**
	  *  current 3G status
	  * @return TYPE_MOBILE or TYPE_WIMAX : true
	 */
	 public static boolean Is3G(Context context) {
		 boolean b3G = false;
		 ConnectivityManager cManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo alc = cManager.getActiveNetworkInfo();
		 if(alc == null){
			 return false;
		 }
		 int net_type = alc.getType();
		 
		 // WiMAX counts as well as mobile data, and any other type, such as Wi-Fi, gives false.
		 if(net_type == ConnectivityManager.TYPE_MOBILE || net_type == ConnectivityManager.TYPE_WIMAX ){
			 b3G = true;
		 }else{
			 b3G = false;
		 }
		return b3G;
	 }

}

/*
 * Receives GCM push messages and, when the application's notification setting is on, turns their
 * extras into a popup activity and a status-bar notification. onMessage logs every extra and
 * passes the Bundle to GET_GCM, which posts it to a Handler. handleMessage reads title, msg, url,
 * image and a numeric code. Code 100 vibrates, opens the HTML popup at once and posts notification
 * 100. Code 101 hands the work to sendNoti, which may download a large picture, then opens the URL
 * popup and posts notification 111. Other codes do nothing.
 */
package com.brinora.filebong;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.BigPictureStyle;
import android.support.v4.app.NotificationCompat.Builder;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.brinora.data.MyApplication;
import com.brinora.util.HttpManager;

import java.util.Iterator;
import java.util.Set;

public class GCMIntentService extends GCMBaseIntentService {


	public static String SEND_ID = "YOUR_GCM_SENDER_ID";
	private Context m_Context = null;
	
	
    public GCMIntentService() {
        super("GCMIntentService");
    }
 
    @Override 
    protected void onRegistered(Context context, String registrationId) {
    	Log.i(TAG, "Device registered: regId = " + registrationId);
    }
 
    @Override 
    protected void onUnregistered(Context context, String registrationId) {
    	Log.i(TAG, "unregistered = " + registrationId);
    }
 
    @Override 
    protected void onMessage(Context context, Intent intent)
    {
    	Log.i("123", "onMessage");
    	
    	// The cast requires the application class to be MyApplication, otherwise this throws
    	// ClassCastException.
    	MyApplication myApp = (MyApplication)this.getApplication();
    	
    	
    	// 알림셋팅에 따라  알림여부 결정
    	if(myApp.GetNoti() == true)
    	{
    		m_Context = context;
            Bundle extras = intent.getExtras();
             
            Set<String> keys = extras.keySet();
            Iterator<String> iterate = keys.iterator();
            while(iterate.hasNext()) {
                String key = iterate.next();
                    String msg = extras.get(key).toString();
                    Log.i("123", "onMessage. "+key+" : "+msg);
            }
            GET_GCM(extras);

    	}
    }
    
    
    // Hands the message payload over to the handler from a worker thread
    public void GET_GCM(final Bundle b) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.setData(b);
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the service, so
	 * handleMessage runs there rather than on the worker thread started in GET_GCM.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {

			Bundle b = msg.getData();
			String strTitle = b.getString("title");
			String strMessage = b.getString("msg");
			String strUrl = b.getString("url");
			String strDate = b.getString("date");
			String strImage = b.getString("image");

			// The code arrives as a string extra and selects the branch below.
			int nCode = Integer.parseInt(b.getString("code"));
			
			Log.i("123", "code : " + nCode);
			switch (nCode) {
			case 100:
				
				 Vibrator vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE); 
				 // No initial delay, vibrate 1000 ms, pause 500 ms, vibrate 1000 ms; the -1 index
				 // means the pattern plays once without repeating.
				 long pattern[] = {0, 1000, 500, 1000 }; 
				 vibe.vibrate(pattern, -1);
				
				Intent popupIntent = new Intent(getApplicationContext(), ActivityGCMPopup2.class);
				popupIntent.putExtra("msg", strMessage);
				popupIntent.putExtra("Activity", true);
				popupIntent.putExtra("type", "html");
				
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each code-100
				// push replaces the extras of earlier ones (code 101 has its own, request code 1).
				PendingIntent PIntent = PendingIntent.getActivity(getApplicationContext(), 0,
						popupIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	
				try {
					// Sending launches the popup immediately, without waiting for a tap; the same
					// PendingIntent also becomes the notification's tap action below.
					PIntent.send();
				} catch (CanceledException e) {
					e.printStackTrace();
				}
				
				Notification noti = new Notification(R.drawable.ic_launcher,
						strTitle, System.currentTimeMillis());
				noti.setLatestEventInfo(
						getApplicationContext(),
						strTitle, strMessage, PIntent);

				noti.flags |= Notification.FLAG_AUTO_CANCEL;
				
				NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// A fixed id of 100 means each new code-100 push replaces the notification already
				// shown.
				notiManager.notify(100, noti);
				break;

			case 101:
				new sendNoti().execute(strTitle, strMessage, strUrl, strImage);
			default:
				break;
			}
		}
	};
	
	/**
	 * Parameters are positional: title, message, url, image URL.
	 */
	private class sendNoti extends AsyncTask<String, Void, Void> {

		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		NotificationCompat.Builder noti = null;
		Intent popupIntent = null;
		PendingIntent PIntent = null;
		 
		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			noti = new Builder(getApplicationContext());
			popupIntent = new Intent(getApplicationContext(), ActivityGCMPopup2.class);
			
			
			
		}

		@SuppressLint("NewApi")
		@Override
		protected Void doInBackground(String... params) {
			
			
			popupIntent.putExtra("url", params[2]);
			popupIntent.putExtra("Activity", true);
			popupIntent.putExtra("type", "url");
			
			PIntent = PendingIntent.getActivity(getApplicationContext(), 1,
					popupIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			noti.setContentIntent(
					PIntent);
			noti.setSmallIcon(R.drawable.ic_launcher);
			noti.setTicker(params[1]);
			noti.setWhen(System.currentTimeMillis());
			noti.setNumber(10);
			noti.setContentTitle(params[0]);
			noti.setContentText(params[1]);
			// 소리,진동셋팅
			noti.setDefaults(Notification.DEFAULT_SOUND
					| Notification.DEFAULT_VIBRATE);
			// 알림바에서 삭제가능
			noti.setAutoCancel(true);
			noti.setPriority(Notification.PRIORITY_MAX);
			
			//노티피케이션 이미지 넣어주기위해서 큰그림을 보여줄때 다운로드할 필요가 있음.
			if(params[3] != null)
    		{
    			Bitmap bigPicture = HttpManager.GetImageFromURL(params[3]);
    			
    			if(bigPicture != null)
    			{
    				BigPictureStyle bpStyle = new NotificationCompat.BigPictureStyle().bigPicture(bigPicture);
    				noti.setStyle(bpStyle);
    			}
    			
			}
    		
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// Runs after doInBackground finishes, opens the URL popup, then posts the built
			// notification under id 111.
			try {
				PIntent.send();
			} catch (CanceledException e) {
				e.printStackTrace();
			}
				nm.notify(111, noti.build());

		}

	}

	/**
	 * Registration errors are ignored.
	 */
	@Override
	protected void onError(Context context, String errorId) {
		
	}
	
	
	
    
 
}

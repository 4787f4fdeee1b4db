/*
 * Splash screen that records an optional board index from the launch intent, waits two seconds,
 * then asks the server whether a newer build exists before going on to the login screen. A
 * postDelayed Runnable starts VersonThread, which fetches JSON off the UI thread and branches on
 * its "error" code in onPostExecute. An update either opens the returned address in a viewer or
 * downloads the APK through AppDownloadFileTask and hands it to the package installer.
 * m_strAppDownUrl is shared by the update dialog, the unknown-sources prompt and onActivityResult
 * so the download can resume after the settings screen returns.
 */
package com.brinora.filebong;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.brinora.data.MyApplication;
import com.brinora.util.HttpManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogo extends Activity {
	/**
	 * Download address from the version response; set in VersonThread.onPostExecute and read again
	 * in onActivityResult after the settings screen closes.
	 */
	private String m_strAppDownUrl = "";
	private MyApplication myApp = null;
	
	/**
	 * Downloads one APK, given as params[0], into the app folder on external storage, shows
	 * percentage progress, and installs it on success or shows an error dialog on failure.
	 */
	private class AppDownloadFileTask extends AsyncTask<String, Integer, String>
	{
		private ProgressDialog progressDialog;
		private String path = "";
		
		@Override
		protected void onPreExecute() {
			// The folder is created and any earlier APK of the same name deleted before the dialog
			// appears, so the file that doInBackground writes is always a fresh one.
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.App_Path);
			File outrule = new File(path);
			if(!outrule.isDirectory()){
				outrule.mkdirs();
			}
			path = outrule.getAbsolutePath();
			outrule = new File(path, getString(R.string.app_name_en) + ".apk");
			if(outrule.isFile()){
				outrule.delete();
			}
			
			progressDialog = new ProgressDialog(ActivityLogo.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(getString(R.string.app_name_en) + "을 다운로드 중입니다");
			// Not cancelable, so the user cannot leave the splash screen while the download runs.
			progressDialog.setCancelable(false);
			progressDialog.setMax(100);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			boolean bError = false;
			URL url;
			
			OutputStream fileOutStream = null;
			BufferedInputStream bufferInStream = null;
			
			File outRule_file = new File(path, getString(R.string.app_name_en) + ".apk");
			int nFileSize = 0, nRealFileSize = 0;
			
			try{
				url = new URL(params[0]);
				// One connection is opened only for the content length; the bytes themselves come
				// from a second url.openStream() call.
				URLConnection conection = url.openConnection();

				conection.connect();
	            // this will be useful so that you can show a typical 0-100%
	            // progress bar
				nFileSize = conection.getContentLength();
				// nRealFileSize keeps the total while nFileSize counts down the bytes still
				// expected; both are passed to onProgressUpdate.
				nRealFileSize = nFileSize;
				
	            bufferInStream = new BufferedInputStream(url.openStream());
	            
				fileOutStream = new FileOutputStream(outRule_file);
				
				byte[] data = new byte[4096];
				int count;

				if(fileOutStream != null)
				{
					while ((count = bufferInStream.read(data)) > 0) {
						nFileSize -= count;
						// writing data to file
						fileOutStream.write(data, 0, count);

						// publishing the progress....
						publishProgress(nRealFileSize, nFileSize);

						if(nRealFileSize > 0 && nFileSize <= 0){	// 길이를 모르면(-1) 끝까지 받음
							break;
						}
					}
					
					fileOutStream.flush();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				bError = true;
			} catch (IOException e){
				e.printStackTrace();
				bError = true;
			} catch(Exception e){
				bError = true;
			}
			finally
			{
				try{
					if(bufferInStream != null)
						bufferInStream.close();
					if(fileOutStream != null)
						fileOutStream.close();
				}
				catch(IOException ex)
				{
					ex.printStackTrace();
				}
			}
			
			progressDialog.dismiss();
			
			if(bError){
				// Cancelling here makes the framework run onCancelled, with its error dialog,
				// instead of onPostExecute, so a partial file is never handed to the installer
				// even though the path is still returned.
				this.cancel(true);
			}
			
			return outRule_file.getAbsolutePath();
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			int nPersent = 0;
			if(progress[0] == 0 || progress[1] == 0)
				nPersent = 0;
			else
			{
				float nDownRate = (float)progress[1] / progress[0];
				nPersent = 100 - (int)(nDownRate * 100);
			}
			progressDialog.setProgress(nPersent);
		}
		
		@Override
        protected void onPostExecute(String result) {
            // Hands the downloaded file to the system package installer by its APK MIME type, then
            // closes the splash screen.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(result)), 
                    "application/vnd.android.package-archive");
            
            startActivity(intent);
            finish();
        }

        @Override
        protected void onCancelled(){
        	AlertDialog.Builder builder = new AlertDialog.Builder(ActivityLogo.this);
			builder.setTitle("에러");
			builder.setMessage("네트워크 연결이 불안정하여 서버 접속에 실패 하였습니다. 잠시후 다시 이용 바랍니다.");
			
			builder.setPositiveButton(android.R.string.ok, null);

			builder.setCancelable(true);
			
			builder.create();
			builder.show();
        }
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        myApp = (MyApplication)getApplication();
        Log.i("123", "intro");
        if(getIntent() != null)
        {
        	Uri uri = getIntent().getData();
        	if(uri != null)
        	{
        		String strBBSIdx = uri.getQueryParameter("idx");
        		Log.i("123", "bbsIdx : " + strBBSIdx);
        		
        		if(strBBSIdx != null){
        			myApp.SetWebBBSIdx(strBBSIdx);
        		}
        	}
        	
        	Bundle getData = getIntent().getExtras();
        	if(getData != null)
        	{
        		String strBBSIdx = getData.getString("idx");
        		Log.i("123", "bbsIdx2 : " + strBBSIdx);
        		
        		if(strBBSIdx != null && strBBSIdx.length() != 0){
        			myApp.SetWebBBSIdx(strBBSIdx);
        		}
        	}
        }
        
        
        Handler handler = new Handler();
        // The version check only starts after a fixed 2000 ms splash delay.
        handler.postDelayed(new splashhandler(), 2000);
    }
	
	class splashhandler implements Runnable{

		public void run() {
			// 버전체크 
			new VersonThread().execute();
		}
	}
	
	/**
	 * Compares the installed versionCode with the server's and decides between update, login or
	 * quitting.
	 */
	class VersonThread extends AsyncTask<Void, Void, Boolean>
	{
		int nVersonCode = 0;
		String strPackageName = "";
		JSONObject object = null;
		@Override
		protected void onPreExecute() {
			try
			{
				PackageInfo pi;
				pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			       
				nVersonCode = pi.versionCode;
				strPackageName = pi.packageName;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				// If the lookup fails, nVersonCode stays 0 and the package name stays empty, so
				// any positive server version asks for an update.
				e.printStackTrace();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			String strMarket = "";
			// The ismarket flag is "true" only when the App_Path resource is exactly "mobile".
			if(getString(R.string.App_Path).equals("mobile")){
				strMarket = "true";
			}
			else{
				strMarket = "false";
			}
			
			// The package name and market flag are appended to the version-check URL as extra
			// parameters joined with '&'.
			String strUrl = String.format("%s&name=%s&ismarket=%s", getString(R.string.HTTP_VersonCheck), strPackageName, strMarket);
			object = HttpManager.GetJSonFromUrl(strUrl);	
			// A null response means no usable JSON, and onPostExecute then goes straight to login.
			if(object == null) {
				return false;
			}
			
			return true;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Boolean result) {
			if(result)
			{
				try {
					// Code 100 carries a version and address, 200 and unknown codes go to login,
					// and 1000 shows the server's message and closes the app; any JSON error also
					// falls back to login.
					int nError = object.getInt("error");
					switch(nError)
					{
					case 100:
						// Only a strictly higher server version prompts; an equal one goes to
						// login.
						if(nVersonCode < object.getInt("verson"))
						{	
							m_strAppDownUrl = object.getString("address");
							
							AlertDialog.Builder builder = new AlertDialog.Builder(ActivityLogo.this);
							builder.setTitle("알림");
							builder.setMessage("최신버전으로 업데이트가 필요합니다. 바로 업데이트 하시겠습니까?");
							builder.setIcon(R.drawable.ic_launcher);
							builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									if(m_strAppDownUrl.startsWith("https://play.google.com/store/apps/details"))
									{
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(m_strAppDownUrl)));
										finish();
									}
									else if(m_strAppDownUrl.startsWith("http://"))
									{
										// Before downloading, the user is sent to settings if
										// installing from unknown sources is off.
										if(!checkUnknownSoruce())
										{
											settingAlert(m_strAppDownUrl);
										}
										else
										{
											new AppDownloadFileTask().execute(m_strAppDownUrl);
										}
									}
									else
									{	
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(m_strAppDownUrl)));
										finish();
									}
								}
							});
							builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Declining the update closes the app instead of continuing to
									// login.
									finish();
								}
							});
							
							builder.setCancelable(false);
							builder.create();
							builder.show();
						}
						else
						{
							startLoginActivity();		
						}
						
						break;
					case 200:
						startLoginActivity();
						break;
					case 1000:
					{
						Toast.makeText(ActivityLogo.this, object.getString("message"), Toast.LENGTH_LONG).show();
						finish();
					}
					break;
					default:
						startLoginActivity();
					break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					startLoginActivity();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					startLoginActivity();
				}	
			}
			else
			{
				startLoginActivity();
			}
		}
		@Override
		protected void onCancelled() {
			startLoginActivity();
		}
	}
	
	/**
	 * "설정" opens the security settings (application settings before Honeycomb) with request code
	 * 200, and onActivityResult downloads afterwards; "진행" downloads right away.
	 */
	public void settingAlert(final String appDownloadUrl)
	{
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("알림");
		builder.setIcon(R.drawable.ic_launcher);
		builder.setMessage(getString(R.string.app_name_en) + " 앱을 설치 하는 도중에 차단 될수 도 있습니다. [설정에서 알수없는 소스] 체크해주세요!");
		
		builder.setPositiveButton("설정", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intentSettings = new Intent();
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
					intentSettings.setAction(Settings.ACTION_SECURITY_SETTINGS);
				}else{
					intentSettings.setAction(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
				}
				
				startActivityForResult(intentSettings, 200);
				
			} // end onClick
		});
		
		builder.setNegativeButton("진행", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new AppDownloadFileTask().execute(appDownloadUrl);
			}  // end onClick
		});
		
		builder.show();
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public boolean checkUnknownSoruce(){
		
		// Queries the secure settings table for an INSTALL_NON_MARKET_APPS row whose value is "1";
		// exactly one matching row means unknown sources are allowed.
		Uri settingsUri = android.provider.Settings.Secure.CONTENT_URI;
		
		String [] projection = {Settings.Secure.VALUE};
		String selection = Settings.Secure.NAME + " = ? AND " + Settings.Secure.VALUE + " = ?";
		String [] selArgs = {Settings.Secure.INSTALL_NON_MARKET_APPS, String.valueOf(1)};
		Cursor cursor = getContentResolver().query(settingsUri, projection, selection, selArgs, null);
		
		boolean bUnknownSource = cursor.getCount() == 1;
		cursor.close();
		return bUnknownSource;
	}
	
	/**
	 * Every path that does not update or quit ends here, replacing the splash screen with
	 * ActivityLogin.
	 */
	void startLoginActivity()
	{
		Intent intent = new Intent(this, ActivityLogin.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
			case 200:
			{
				// The download starts whenever the settings screen returns, whatever the result
				// code, using the address saved in m_strAppDownUrl.
				new AppDownloadFileTask().execute(m_strAppDownUrl);
			}
			break;
		}
	}
	
}

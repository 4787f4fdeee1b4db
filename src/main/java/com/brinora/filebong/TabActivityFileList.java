/*
 * Lists the files and folders under a movie folder on the chosen storage, and lets the user open,
 * unzip, sort or delete them. The current folder is kept as a list of path segments in m_arrPath,
 * and joining them gives the shown path. Every navigation, refresh, sort choice, storage toggle,
 * finished deletion and onResume runs GetFileThread. That task fetches entries from MyData on a
 * background thread, then sorts them and fills the adapter on the UI thread. RemoveFileThread
 * deletes the checked entries, removing their MediaStore rows as well, and then reloads the list.
 */
package com.brinora.filebong;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brinora.data.AdapterFileList;
import com.brinora.data.ItemFileList;
import com.brinora.data.MyApplication;
import com.brinora.data.MyData;
import com.brinora.util.SDCardManager;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TabActivityFileList extends ListActivity implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterFileList.ItemCheckedChangeListener{
	
	private MyApplication		myApp = null;
	private MyData				m_NediskData = null;
	private Button				m_btnFileSDCard = null;
	private Button				m_btnFileRefresh = null;
	private Button				m_btnFileSort = null;
	private Button				m_btnFileDelete = null;
	private Button				m_btnFileAllCheck = null;
	private EditText			m_editFilePath = null;
	private AdapterFileList		m_AdapterFileList = null;
	/**
	 * Selects which storage root SDCardManager.getSDCardPath returns; it starts from the
	 * application setting and flips with each press of the SD card button.
	 */
	private boolean				m_bExSDCard = false;
	/**
	 * Index of the chosen sort: 0 name, 1 size, 2 date, matching the dialog items in onClick; any
	 * other value leaves entries in fetched order.
	 */
	private int					m_nSort = 0;
	/**
	 * Read from the "Login" extra with a default of true, so it is false only when a caller passes
	 * false; it decides how the back key behaves.
	 */
	private boolean				m_bLogin = true;
	/**
	 * The first entry is the storage root plus the movie path, and each later entry is a folder
	 * name followed by "/". ".." never removes the first entry.
	 */
	private ArrayList<String>	m_arrPath = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity_filelist);
		
		myApp = (MyApplication)getApplication();
		m_NediskData = new MyData();
		
		if (m_AdapterFileList == null)
			m_AdapterFileList = new AdapterFileList(TabActivityFileList.this, android.R.id.list);
		m_AdapterFileList.SetOnCheckedListener(this);
		
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        LinearLayout viewFooter = new LinearLayout(this);
        // Footer height is 50 dp in pixels: at 320 dpi the scale is 320/160 = 2.0, giving 100 px
        // of blank space after the last row.
        viewFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,  (int) (50 * (metrics.densityDpi / 160f))));
        getListView().addFooterView(viewFooter, null, false);
        
        setListAdapter(m_AdapterFileList);
		getListView().setOnItemClickListener(this);
		
		m_btnFileSDCard = (Button)findViewById(R.id.btnFileSDCard);
		m_btnFileRefresh = (Button)findViewById(R.id.btnFileRefresh);
		m_btnFileSort = (Button)findViewById(R.id.btnFileSort);
		m_btnFileDelete = (Button)findViewById(R.id.btnFileDelete);
		m_btnFileAllCheck = (Button)findViewById(R.id.btnFileAllCheck);
		m_editFilePath = (EditText)findViewById(R.id.editFilePath);
		
		m_btnFileSDCard.setOnClickListener(this);
    	m_btnFileRefresh.setOnClickListener(this);
    	m_btnFileSort.setOnClickListener(this);
    	m_btnFileDelete.setOnClickListener(this);
    	m_btnFileAllCheck.setOnClickListener(this);
		
    	m_bExSDCard = myApp.GetUseSDCard();
    	
		if (m_bExSDCard)
			m_btnFileSDCard.setBackgroundResource(R.drawable.btn_sdview2);
		else
			m_btnFileSDCard.setBackgroundResource(R.drawable.btn_sdview);
		
		// The tag records the toggle state: "ON" means the next press checks every row, and "OFF"
		// means it unchecks them.
		m_btnFileAllCheck.setTag("ON");
		
		m_arrPath = new ArrayList<String>();
		m_arrPath.add(SDCardManager.getSDCardPath(m_bExSDCard) + getString(R.string.PATH_Movie));
		
		new GetFileThread().execute();
		
		m_bLogin = getIntent().getBooleanExtra("Login", true);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		ItemFileList item = m_AdapterFileList.getItem(position);
		// Folders are recognised only by their drawable id, so the ".." row built in GetFileThread
		// also uses ext_folder to be handled here.
		if (item.GetDrawable() == R.drawable.ext_folder)
		{
			if (item.GetFileName().equals(".."))
			{
				// At the root the size is 1, so nothing is removed and the list just reloads.
				if (m_arrPath.size() > 1)
					m_arrPath.remove(m_arrPath.size() - 1);
				
				new GetFileThread().execute();
			}
			else
			{
				// The trailing "/" keeps the joined path valid when later segments are appended.
				m_arrPath.add(item.GetFileName() + "/");
				new GetFileThread().execute();
			}			
		}
		else
		{
			if(item.GetFileName().endsWith(".zip"))
			{
				 File tmpFile = new File(item.GetFilePath());
				 // Only the last extension is stripped for the target folder name. For "a.b.zip"
				 // the split gives [a, b, zip], and cutting at the last dot leaves "a.b".
				 String[] tmp = tmpFile.getName().split("\\.");
				 
				 Intent intent = new Intent(TabActivityFileList.this, ActivityExtractZip.class);
				 intent.putExtra("zipPath", item.GetFilePath());
				 if (tmp.length >= 2)
						intent.putExtra("zipFolderName", tmpFile.getName().substring(0, tmpFile.getName().lastIndexOf(".")));
				 else
					 	intent.putExtra("zipFolderName", tmpFile.getName());
					 
				 // The joined segments give the folder now being browsed, which is sent as the
				 // extraction folder path.
				 String strPath = "";
					for(String str : m_arrPath)
						strPath += str;
					
				intent.putExtra("zipExtraFolderPath", strPath);
						
				startActivity(intent);
				
			}
			else
			{
				try 
				{
					File selectedFile = new File(item.GetFilePath());
					Uri selectedUri = Uri.fromFile(selectedFile);
					// The extension is the text after the last dot: "clip.mp4" gives nPos 4 and
					// "mp4". With no dot nPos is -1, so the whole name is used. An unknown
					// extension yields a null MIME type.
					int nPos = item.GetFileName().lastIndexOf(".");
					int nLength = item.GetFileName().length();
					String fileExtension = item.GetFileName().substring(nPos + 1, nLength);
					String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
					
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(selectedUri, mimeType);
					startActivity(intent);
				}
				catch (Exception e) 
				{
					// Any exception from building or starting the view intent, for example when no
					// app handles it, ends in this toast.
					e.printStackTrace();
					Toast.makeText(this, "해당 파일은 실행할수 없습니다.", Toast.LENGTH_SHORT).show();
				}
			}
		}
			
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.btnFileSDCard)
		{
				m_bExSDCard = !m_bExSDCard;
				
				if (m_bExSDCard)
					m_btnFileSDCard.setBackgroundResource(R.drawable.btn_sdview2);
				else
					m_btnFileSDCard.setBackgroundResource(R.drawable.btn_sdview);
				
				// Switching storage drops all subfolder segments and restarts at the movie folder
				// of the new root.
				m_arrPath.clear();
				m_arrPath.add(SDCardManager.getSDCardPath(m_bExSDCard) + getString(R.string.PATH_Movie));
				new GetFileThread().execute();
		}
		else if (id == R.id.btnFileRefresh)
		{
				new GetFileThread().execute();
		}
		else if (id == R.id.btnFileSort)
		{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle("정렬 기준");
		        
		        String[] strArr = {"이름", "크기", "날짜"};
		        
		        builder.setItems(strArr, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						// which is the index into strArr, so it matches the cases of the sort
						// switch in GetFileThread.
						m_nSort = which;
						new GetFileThread().execute();
					}
				});
		        
		       builder.show();
		}
		else if (id == R.id.btnFileDelete)
		{
				new RemoveFileThread().execute();
		}
		else if (id == R.id.btnFileAllCheck)
		{
				if (v.getTag().equals("ON"))
				{
					v.setBackgroundResource(R.drawable.btn_n_all_release);
					v.setTag("OFF");
					
					// The loop covers every adapter row, including the ".." row when present.
					int nCount = m_AdapterFileList.getCount();
					for (int i = 0; i < nCount; i++)
							m_AdapterFileList.getItem(i).SetChecked(true);
					
					m_AdapterFileList.notifyDataSetChanged();
				}
				else
				{
					v.setBackgroundResource(R.drawable.btn_n_all);
					v.setTag("ON");
					
					int nCount = m_AdapterFileList.getCount();
					for (int i = 0; i < nCount; i++)
							m_AdapterFileList.getItem(i).SetChecked(false);
					
					m_AdapterFileList.notifyDataSetChanged();
				}
		}
	}
	
	/**
	 * Depth-first: files inside a folder are removed before the folder itself. File.delete does
	 * not remove a non-empty directory, so this order matters. Each path's MediaStore row is
	 * removed just before the file is deleted.
	 */
	void FileDelete(File file) 
	{
    	if (file.isDirectory())
    	{
    		File[] childFileList = file.listFiles();
    		
    		for(File childFile : childFileList)
    		{
    			if(childFile.isDirectory()) 
    				FileDelete(childFile);
    			else
    			{
    				FileScanDelete(childFile.getPath());
    				childFile.delete();
    			}
    		}
    	}
    	
    	FileScanDelete(file.getPath());
    	file.delete();
    }

    class GetFileThread extends AsyncTask<Void, Void, Boolean>
    {
    	/**
    	 * Each run builds its own dialog, so overlapping loads each show and dismiss their own
    	 * spinner.
    	 */
    	ProgressDialog	progDialog = new ProgressDialog(TabActivityFileList.this);
    	String			strFolderName = null;
    	ArrayList<ItemFileList> arrListFiles = null;
    	@Override
    	protected void onPreExecute()
    	{
    		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		progDialog.setMessage("파일 목록 불러오는 중입니다.");
    		progDialog.show();
    		
    		strFolderName = "";
    	}
    	
		@Override
		protected Boolean doInBackground(Void... params) 
		{
			// The folder is read from m_arrPath at this moment, so a segment change made before
			// this runs is what gets listed.
			arrListFiles = m_NediskData.GetFileList(m_arrPath, TabActivityFileList.this);
			
			// Both a null and an empty list give false, which leads to the "no files" toast
			// instead of a list.
			if (arrListFiles == null || arrListFiles.size() == 0)
				return false;
			else
				return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			if (progDialog != null)
			{
				if (progDialog.isShowing())
				{
					progDialog.dismiss();
					progDialog = null;
				}
			}
			
			// The adapter is cleared whatever the result, so an empty folder shows no rows, not
			// even "..".
			m_AdapterFileList.clear();
			if (result == true)
			{
				switch (m_nSort) 
				{
					case 0:		//이름순으로 정렬 하기
						Collections.sort(arrListFiles, ComparatorFileName);
						break;
						
					case 1:		//파일 용량 순으로 정렬 하기
						Collections.sort(arrListFiles, ComparatorFileSize);
						break;
						
					case 2:		//날짜 순으로 정렬 하기
						Collections.sort(arrListFiles, ComparatorLastModified);
						break;
						
					default:
						break;
				}
				
				// ".." is added before the sorted entries, so it stays first and no sort moves it.
				if (m_arrPath.size() > 1)
				{
					ItemFileList file = new ItemFileList();
					file.SetDrawable(R.drawable.ext_folder);
					file.SetFileName("..");
					file.SetFilePath("");
					
					m_AdapterFileList.add(file);
				}
				
				// ArrayAdapter.addAll exists only from Honeycomb, so older versions add items one
				// by one.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					m_AdapterFileList.addAll(arrListFiles);
				}
				else
				{
					for(ItemFileList item : arrListFiles)
						m_AdapterFileList.add(item);
				}

			}
			else 
			{
				Toast.makeText(TabActivityFileList.this, "받은 파일이 없습니다", Toast.LENGTH_SHORT).show();
			}
			
			// The path field is updated even when the load found nothing.
			String strMoviePath = "";
			for(String str : m_arrPath)
				strMoviePath += str;
			
			
			m_editFilePath.setText(strMoviePath);
			m_AdapterFileList.notifyDataSetChanged();
		}
		
		@Override
		protected void onCancelled()
		{
			
		}
    }
    
    class RemoveFileThread extends AsyncTask<Void, Void, Void>
    {
    	ProgressDialog	progDialog = new ProgressDialog(TabActivityFileList.this);
    	ArrayList<ItemFileList> arrListFiles = null;
    	
    	@Override
    	protected void onPreExecute()
    	{
    		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		progDialog.setMessage("파일을 삭제 중입니다.");
    		progDialog.show();
    	}
    	
		@Override
		protected Void doInBackground(Void... params) 
		{
			// Rows are walked in adapter order and only checked ones are deleted; rows whose path
			// no longer exists are skipped.
			int nCount = m_AdapterFileList.getCount();
			for (int i = 0; i < nCount; i++)
			{
				ItemFileList item = m_AdapterFileList.getItem(i);
				if (item.GetChecked())
				{
					File contentFile  = new File(item.GetFilePath());
					if (contentFile.exists())
						FileDelete(contentFile);
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			if (progDialog != null)
			{
				if (progDialog.isShowing())
				{
					progDialog.dismiss();
					progDialog = null;
				}
			}
			
			// Reloading after deletion rebuilds the adapter, so deleted entries disappear from the
			// list.
			new GetFileThread().execute();
		}
		
		@Override
		protected void onCancelled()
		{
			
		}
    }
	
	public void FileScan(String strPath)
	{
		// The media-mounted broadcast is sent only before Honeycomb; on later versions this method
		// does nothing.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			Uri uri = Uri.fromFile(new File(strPath));
			Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
			intent.setData(uri);
			sendBroadcast(intent);
		}
	}
	
	public void FileScanDelete(String strPath)
	{
		// MediaStore.Files is available from Honeycomb, so older versions skip the row removal and
		// only the file is deleted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			Uri uri = getFilePathFromContentUri(strPath, getContentResolver());
			
			if (uri != null)
				getContentResolver().delete(uri, null, null);
		}
	}
	
	@SuppressLint("NewApi")
	private Uri getFilePathFromContentUri(String path, ContentResolver contentResolver)
	{
		Uri uri = MediaStore.Files.getContentUri("external");
		String[] filePathColumn = { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA };
		// The row whose path equals the given path is looked up. Its _ID is appended to the
		// external files URI, and null is returned when nothing matches. The cursor is closed on
		// both paths.
		Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), filePathColumn, MediaStore.Files.FileColumns.DATA + " = ?", new String[] { path }, null);

		if (cursor != null && cursor.getCount() > 0)
		{	//컨텐츠 정보를 가져온다.
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			
			long rowID = cursor.getLong(columnIndex);  
			cursor.close();
			
			// For a matching row with _ID 42, the result is the external files URI with "/42"
			// appended, which addresses that single row for delete.
			uri = uri.buildUpon().appendPath(String.valueOf(rowID)).build();
		}
		else
		{
			if (cursor != null)
				cursor.close();
			uri = null;
		}
		
		return uri;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean value = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// With m_bLogin set, the back key never leaves at once. A dialog asks first, and true
			// is returned so the key is consumed.
			if (m_bLogin)
			{
				SharedPreferences pref = getSharedPreferences("down",MODE_PRIVATE);
				// The "down" preference decides whether the dialog warns about a running download.
				boolean m_bDownload = pref.getBoolean("down", false);
				
				if (m_bDownload)
				{
					// The dialog is built on getParent(), the activity this one is embedded in.
					AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
					
					builder.setTitle("프로그램 종료");
					builder.setMessage("파일을 다운로드 중입니다.\n정말로 종료하시겠습니까?\n\n취소) 앱을 종료하지 않습니다.");
					
					// This button finishes the activity without sending the stop broadcast.
					builder.setPositiveButton("다운로드 유지", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{							
							TabActivityFileList.this.finish();	//Activity가 종료됨
						}
					});
					
					builder.setNeutralButton("다운로드 종료", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							Intent m_ServiceIntent;
							m_ServiceIntent = new Intent();
							// The stop broadcast goes out before finish in both the neutral choice
							// here and the plain "yes" choice below.
							m_ServiceIntent.setAction("com.brinora.filebong.StopServiceReciver");
							sendBroadcast(m_ServiceIntent);
							
							TabActivityFileList.this.finish();	//Activity가 종료됨
						}
					});
					
					builder.setNegativeButton("취소", null);
					builder.show();
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
					
					builder.setTitle("프로그램 종료");
					builder.setMessage("종료 하시겠습니까?");
					
					builder.setPositiveButton("예", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							Intent m_ServiceIntent;
							m_ServiceIntent = new Intent();
							m_ServiceIntent.setAction("com.brinora.filebong.StopServiceReciver");
							sendBroadcast(m_ServiceIntent);
							TabActivityFileList.this.finish();	//Activity가 종료됨
						}
					});
					
					builder.setNegativeButton("아니요", null);
					builder.show();
				}
            	
				value = true;
			}
			else
			{
				// Without login, the activity finishes and the key is still passed to the default
				// handling.
				finish();
				value = super.onKeyDown( keyCode,event );
			}
	    }
		else
			value = super.onKeyDown( keyCode,event );
		
		return value;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Each return to the foreground reloads the list, so files added or extracted elsewhere
		// appear. After onCreate this means a second load follows the first.
		new GetFileThread().execute();
	}
	
	private static final Comparator<ItemFileList> ComparatorFileName = new Comparator<ItemFileList>() 
	{
		// Collator compares names by the default locale's rules rather than by raw character
		// codes.
		private final Collator   collator = Collator.getInstance();
		
		public int compare(ItemFileList object1, ItemFileList object2)
		{
			return collator.compare(object1.GetFileName(), object2.GetFileName());
		}
	};
	
	private static final Comparator<ItemFileList> ComparatorFileSize = new Comparator<ItemFileList>() 
	{
		public int compare(ItemFileList object1, ItemFileList object2)
		{
			// The long difference is reduced to -1, 0 or 1 rather than cast to int, because a gap
			// such as 5 GB does not fit in an int. Smaller files sort first.
			long subSize = object1.GetFileSize() - object2.GetFileSize();
			
			if (subSize > 0)
				return 1;
			else if (subSize < 0)
				return -1;
			else
				return 0;
		}
	};
	
	private static final Comparator<ItemFileList> ComparatorLastModified = new Comparator<ItemFileList>() 
	{
		public int compare(ItemFileList object1, ItemFileList object2)
		{
			// Same sign reduction as the size comparator, so the oldest modified entries come
			// first.
			long subTime = object1.GetLastModified() - object2.GetLastModified();
			
			if (subTime > 0)
				return 1;
			else if (subTime < 0)
				return -1;
			else
				return 0;
		}
	};

	/**
	 * Check changes are ignored here; deletion reads each item's checked state when it runs.
	 */
	@Override
	public void OnItemChekedChanged(boolean isChecked)
	{
	}

}

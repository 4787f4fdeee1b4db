/*
 * Shows the user's purchase list page by page and lets them re-download or delete an entry.
 * onCreate wires the adapter, the buttons and a spinner dialog, then starts GetPurchaseThread with
 * an empty NextIndex. Each task fetches up to 10 rows as JSON and appends them on the UI thread.
 * The adapter's end-of-scroll callback starts the next page, keyed by the last row's registration
 * date and guarded by the shared m_bListThread and m_bEndContent flags. Choosing an entry either
 * opens ActivityContentInfo for a result or runs PurchaseDeleteThread, which removes the row only
 * after the server reports success.
 */
package com.brinora.filebong;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.brinora.data.AdapterPurchaseList;
import com.brinora.data.DataContentInfo;
import com.brinora.data.ItemPurchaseList;
import com.brinora.data.MyApplication;
import com.brinora.data.MyData;
import com.brinora.interfase.IEndlessScroll;
import com.brinora.util.HttpManager;
import com.brinora.util.MobileCipher;

import java.util.ArrayList;

import org.json.JSONObject;

public class TabActivityPurchaseList extends ListActivity 
									 implements View.OnClickListener , AdapterView.OnItemClickListener , IEndlessScroll
{
	
	private MyApplication		myApp					= null;
	private MyData				m_FilehamData			= null;
	
	// 새로고침 버튼 
	private ImageButton			m_btnRefresh			= null;
	// 편집 버튼 
	private ImageButton			m_btnEdit				= null;
	
	// Adapter 
	private AdapterPurchaseList	m_AdapterPurchaseList	= null;
	
	// Thread 관리
	private boolean				m_bListThread			= false;
	/**
	 * Set by each list task's onPreExecute to itself, so refresh can cancel whichever page is
	 * still loading.
	 */
	private GetPurchaseThread	m_threadList			= null;

	// 마지막 
	private boolean				m_bEndContent			= false;
	
	// Progress
	private ProgressDialog		m_progDialog			= null;
	
	// Toast 
	private Toast				m_toast					= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView( R.layout.tab_activity_purchaselist );
		
		myApp			= (MyApplication)getApplication();
		m_FilehamData	= new MyData();
		
		// Adapter 
		if ( m_AdapterPurchaseList == null )
		{
			m_AdapterPurchaseList = new AdapterPurchaseList( this , android.R.id.list);
		}
		
		// 이벤트리스너 등록
		m_AdapterPurchaseList.setOnEndlessScrollListener( this );
		
		setListAdapter( m_AdapterPurchaseList );
		getListView().setOnItemClickListener( this );			
		
		m_btnRefresh	= (ImageButton)findViewById(R.id.btnPurchaseRefresh);
		m_btnEdit		= (ImageButton)findViewById(R.id.btnPurchaseEdit);
		m_btnRefresh.setOnClickListener( this );
		m_btnEdit.setOnClickListener( this);
		
		m_progDialog = new ProgressDialog( this );
		m_progDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
		m_progDialog.setMessage("목록을 불러오는 중입니다.");
		// Shown before the first fetch and dismissed by GetPurchaseThread.onPostExecute whatever
		// the result.
		m_progDialog.show();
		
		// An empty string as NextIndex requests the first page.
		new GetPurchaseThread().execute("");
		
	}

	/**
	 * One Toast is reused, so a new message replaces the text of the one on screen instead of
	 * queueing another.
	 */
	public void showToast ( String strMsg )
	{
		if ( strMsg != null )
		{
			if ( m_toast == null )
			{
				m_toast = Toast.makeText( getApplicationContext() , strMsg, Toast.LENGTH_SHORT );
				m_toast.setDuration( Toast.LENGTH_SHORT );
			}
			else
			{
				m_toast.setText( strMsg );
			}
			
			m_toast.show();
		}
	}
	
	@Override
	public void EndlessScrollListener() {
		
		// The end of the list is checked before a load in progress, and a new page is requested
		// only when neither holds.
		if ( m_bEndContent )
		{
			showToast("마지막 게시물입니다.");
		}
		else if ( m_bListThread )
		{
			showToast("목록 불러오는 중입니다.");
		}
		else
		{
			try
			{
				// The last row's registration date is the cursor for the next page; with 10 rows
				// loaded, getItem(9).GetRegDate() becomes NextIndex. An empty adapter makes
				// getItem(-1) throw, and the catch swallows it.
				int nCount = m_AdapterPurchaseList.getCount();
				new GetPurchaseThread().execute( m_AdapterPurchaseList.getItem( nCount - 1).GetRegDate());
			}
			catch( Exception e) { e.printStackTrace(); }
		}
	}

	@Override
	public void onClick(View v) {
		
		if ( v.getId() == R.id.btnPurchaseRefresh )
		{
			m_progDialog.show();
			// 불러오는 중인 이전 페이지는 취소해서 새 목록에 섞이지 않게 함
			if ( m_threadList != null )
				m_threadList.cancel( false );
			// Resetting the end flag and the adapter before starting lets paging begin again from
			// the first page.
			m_bEndContent = false;
			m_AdapterPurchaseList.clear();
			new GetPurchaseThread().execute("");
		}
	}

	/**
	 * A cancelled instance gets the empty onCancelled instead of onPostExecute, so its rows are
	 * never added and its flags are never touched.
	 */
	class GetPurchaseThread extends AsyncTask<String , Void, Boolean>
	{
		ArrayList<ItemPurchaseList>	items = null;
		
		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPreExecute() {
			
			// Set on the UI thread before the background work starts, so a scroll event during the
			// request sees a load in progress.
			m_bListThread = true;
			m_threadList = this;
			
		}
		
		// 백그라운드 스레드 
		@Override
		protected Boolean doInBackground(String... params) {
			
			// The query carries the encrypted user id, a fixed page size of 10 and the cursor
			// passed to execute.
			String strUrl = String.format("%s&UserID=%s&LimitRow=%d&NextIndex=%s", 
										  getString(R.string.HTTP_PurchaseList),				
										  MobileCipher.encrypt( myApp.GetUserID()),
										  10,
										  params[0]);

			JSONObject objects = HttpManager.GetJSonFromUrl( strUrl );
			
			try
			{
				if ( objects != null )
				{
					// 서버 에러일시 더 이상 불러오지 않음
					if ( objects.getBoolean("error") )
					{
						// Written from the background thread and read on the UI thread in
						// EndlessScrollListener.
						m_bEndContent = true;
					}
					else
					{
						items = m_FilehamData.GetPurchaseList( objects.getJSONObject("bbs") );
						
						// An empty but non-null list leaves items empty, which onPostExecute
						// treats as the end of the list; a null list only returns false.
						if ( items == null || items.size() == 0)
						{
							return false;
						}
						else
						{
							return true;
						}
					}
				}
				// Html 에러일시 
				else
				{
					m_bEndContent = true;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			// Reached on the error branches and after a JSON exception; items is still null there,
			// so onPostExecute only dismisses the dialog and clears m_bListThread.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			if ( m_progDialog != null && m_progDialog.isShowing() )
				m_progDialog.dismiss();
			
			if ( result == true )
			{
				// The adapter's addAll is used only from Honeycomb on; older platforms add the
				// rows one at a time.
				if (  Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
				{
					m_AdapterPurchaseList.addAll( items );
				}
				else
				{
					for ( ItemPurchaseList item : items )
						m_AdapterPurchaseList.add( item );
				}
				
				m_AdapterPurchaseList.notifyDataSetChanged();
			}
			// 빈 페이지를 받았으면 마지막
			else if ( items != null && items.size() == 0 )
			{
				m_bEndContent = true;
			}
			
			// Cleared last, after the rows are added, so the next scroll callback may start
			// another page.
			m_bListThread = false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, final int position ,
			long id) {
		
		final ItemPurchaseList item = m_AdapterPurchaseList.getItem( position );
		
		AlertDialog.Builder		dialog			= new AlertDialog.Builder(this);
		dialog.setTitle( item.GetBBSTitle() );
		// Option index 0 re-downloads and 1 deletes; this array's order must match the switch
		// below.
		dialog.setItems( new String[] { "다시 받기" , "삭제" } , new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// The row is read again by position when an option is tapped, rather than taken
				// from the item captured above.
				ItemPurchaseList item = m_AdapterPurchaseList.getItem( position );
				switch ( which)
				{
					case 0:
					{
						Intent intent = new Intent( TabActivityPurchaseList.this , ActivityContentInfo.class);
						intent.putExtra( "bbsIdx" , item.GetBBSIdx());
						// Request code 300 is the one matched in onActivityResult.
						startActivityForResult( intent , 300);
					}
					break;
					
					case 1:
					{
						// The item is handed to the task so that exact row can be removed once the
						// server confirms.
						PurchaseDeleteThread thread = new PurchaseDeleteThread();
						thread.item = item;
						thread.execute( item.GetBBSIdx() );
					}
					break;
					
					default:
						break;
				}
				
			}});
		
		dialog.create();
		dialog.show();
		
	}
	
	/**
	 * Deletes one purchase on the server, given the bbs index as the only execute parameter.
	 */
	class PurchaseDeleteThread extends AsyncTask<String , Void, Boolean>
	{
		// 서버에서 삭제된 뒤에 목록에서 뺄 항목
		ItemPurchaseList item = null;
		
		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPreExecute() {
			
		}
		
		// 백그라운드 스레드 
		@Override
		protected Boolean doInBackground(String... params) {
			
			// Both the user id and the password are passed through MobileCipher.encrypt before
			// going into the query.
			String strUrl = String.format("%s&UserID=%s&UserPW=%s&bbsIdx=%s", 
										  getString(R.string.HTTP_PurchaseRemove),
										  MobileCipher.encrypt( myApp.GetUserID()),
										  MobileCipher.encrypt( myApp.GetUserPW() ),
										  params[0]);
			
			JSONObject objects = HttpManager.GetJSonFromUrl( strUrl );
			
			// 응답이 없거나 서버 에러일시 실패
			return objects != null && !objects.optBoolean("error");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			if ( result )
			{
				// Only the local row is removed and nothing is reloaded, so paging continues from
				// the current last row.
				m_AdapterPurchaseList.remove( item );
				m_AdapterPurchaseList.notifyDataSetChanged();
			}
			else
			{
				showToast("삭제하지 못했습니다.");
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch ( requestCode )
		{
		case 300:
		{
			switch( resultCode )
			{
			// Only result 202 is handled; every other result code is ignored.
			case 202:
			{
				try
				{
					// 선택한 정보를 다른 액티비티에서 사용할수 있게 셋팅 
					DataContentInfo BBSItem   = data.getParcelableExtra("BBSItem");

					myApp.SetDataContentInfo ( BBSItem );
	
					// The cast assumes this activity runs inside TabActivityMain; any other parent
					// throws, and the catch leaves the tab unchanged.
					TabActivityMain parentTab = (TabActivityMain)getParent();
					parentTab.getTabHost().setCurrentTab(2);
				}
				catch(Exception e) { e.printStackTrace(); }
			}
			break;
			
			default:
				break;
			}
		}
		break;
		
		default:
			break;
		}
	}
	

	
	@Override
	public boolean onKeyDown( int keyCode , KeyEvent event )
	{
		// Back always returns true, so the system never runs its own back handling; every other
		// key goes to the default.
		boolean	bDefault	= false;
		
		switch( keyCode )
		{
		
		case KeyEvent.KEYCODE_BACK:
		{	
			bDefault = true;
			
			// The "down" flag in the "down" preferences chooses which of the two exit dialogs is
			// shown.
			boolean m_bDownload	= getSharedPreferences("down", MODE_PRIVATE ).getBoolean("down", false);
			
			// 다운로드 중일 때 종료 확인
			if ( m_bDownload )
			{
				// The dialogs use the parent activity as context because this activity is hosted
				// inside a tab.
				AlertDialog.Builder	builder		= new AlertDialog.Builder( getParent() );
				builder.setTitle("프로그램 종료");
				builder.setMessage("파일을 다운로드 중입니다.\n정말로 종료하시겠습니까?\n\n취소) 앱을 종료하지 않습니다.");
				// Keeping the download finishes only this activity and sends no stop broadcast.
				builder.setPositiveButton("다운로드 유지", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}});
				
				builder.setNeutralButton("다운로드 종료", new DialogInterface.OnClickListener() {
		
					public void onClick(DialogInterface dialog, int which) {
						// This broadcast asks the receiver for this action to stop the download
						// before the activity finishes.
						Intent m_ServiceIntent = new Intent();
						m_ServiceIntent.setAction("com.brinora.filebong.StopServiceReciver");
						sendBroadcast( m_ServiceIntent );
						
						finish();
						
					}});
				
				builder.setNegativeButton("취소", null );
				builder.show();
			}
			else
			{
				AlertDialog.Builder	builder		= new AlertDialog.Builder( getParent() );
				builder.setTitle("프로그램 종료");
				builder.setMessage("종료 하시겠습니까?");
				builder.setPositiveButton("예", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						// The same stop broadcast is sent on a plain exit too.
						Intent m_ServiceIntent = new Intent();
						m_ServiceIntent.setAction("com.brinora.filebong.StopServiceReciver");
						sendBroadcast( m_ServiceIntent );
						finish();
						
					}});
				
				builder.setNegativeButton("아니요", null );
				builder.show();
			}
		}
		break;
			
		default:
			bDefault = super.onKeyDown(keyCode, event );
		}
		
		
		return bDefault;
	}
}

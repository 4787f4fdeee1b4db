/*
 * Shows the download queue kept by a background service and lets the user control it from a tab
 * inside a parent tab activity. onCreate starts the service, and onStart binds to it through the
 * application context. Once the connection reports back, the stored login and the network and
 * SD-card settings are pushed to the service, and the adapter is filled from the service's list.
 * The service's list is the master copy: buttons and row menus call the service, and its list
 * callbacks are posted as numbered messages to m_Handler, which mirrors each change into the
 * adapter and refreshes the summary text. A screen lock from PowerControlManager is taken when a
 * download is started from a row menu and released on stop, on completion or on the back key.
 */
package com.brinora.filebong;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brinora.data.AdapterDownload;
import com.brinora.data.DataContentInfo;
import com.brinora.data.DataFile;
import com.brinora.data.DataLoginInfo;
import com.brinora.data.ItemDownload;
import com.brinora.data.MyApplication;
import com.brinora.data.MyData;
import com.brinora.interfase.IConfig;
import com.brinora.interfase.IDownList;
import com.brinora.interfase.IWebhardConnectionCallback;
import com.brinora.util.PowerControlManager;
import com.brinora.util.SDCardManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered with MyApplication as the download-list and config listener, and with the service
 * connection as its callback target, so most entry points arrive through these interfaces rather
 * than through direct calls.
 */
public class TabActivityDownload  extends ListActivity 
		implements AdapterView.OnItemClickListener, View.OnClickListener, IDownList, 
					IConfig, IWebhardConnectionCallback{
	
	/**
	 * Source of the stored login, the 3G and SD-card settings and the pending content to add;
	 * onCreate also registers this activity on it.
	 */
	private MyApplication myApp = null;
	private MyData m_FilehamData = null;
	/**
	 * Mirrors the service's list row for row; onItemClick and handler case 4 use the same position
	 * in both, so they rely on the two staying in step.
	 */
	private AdapterDownload m_AdapterDownload = null;
	
	private ImageButton m_btnMyContents = null;
	private ImageButton m_btnDownStart = null;
	private TextView m_txtInfo = null;
	
	/**
	 * Built once in onCreate and used both to start and to bind, so BindService depends on
	 * onCreate having run.
	 */
	private Intent m_ServiceIntent = null;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; IsBinded reads nothing else.
	 */
	private boolean m_bServiceConnected = false;
	
	private boolean m_bDownload = false;
	/**
	 * Row last chosen with the plain download item; after a delete it is clamped below the count
	 * taken when the menu item was picked.
	 */
	private int m_nDownIndex = 0;
	
	private PowerControlManager m_PowerManager = null;
	
	/**
	 * Null until BindService runs; non-null means a bind was requested, not that the service is
	 * connected yet.
	 */
	private WebhardServiceConnection m_ServiceConnection = null;
	
	/**
	 * Position of the row whose menu is open; the menu listener reads this field rather than the
	 * clicked position.
	 */
	private int m_DialogClickPoaition = -1;
	/**
	 * Labels of the open menu; the listener turns `which` into a label and dispatches on the text,
	 * because the same action sits at different indices. For example, the delete label is index 2
	 * in a three-item menu but index 1 in a two-item menu.
	 */
	private String[] m_DialogClickName = null;
	
	private Object m_Object = new Object();
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.tab_activity_download);
        
        // Each of these null checks creates its object only once for the life of the instance.
        if(m_AdapterDownload == null)
        	m_AdapterDownload = new AdapterDownload(this, android.R.id.list);
        setListAdapter(m_AdapterDownload);
        getListView().setOnItemClickListener(this);
        getListView().setItemsCanFocus(true);
        
        m_btnMyContents = (ImageButton)findViewById(R.id.btnContents);
        m_btnMyContents.setOnClickListener(this);
        
        m_btnDownStart = (ImageButton)findViewById(R.id.btnDownload);
        m_btnDownStart.setOnClickListener(this);
        
        m_txtInfo = (TextView)findViewById(R.id.txtInfo);
        
        if(m_ServiceIntent==null)
        {
        	m_ServiceIntent = new Intent(this, WebhardService.class);
        	m_ServiceIntent.setAction("com.netpure.webhard.WebhardService");
        	// Started through the application context so the service runs on its own, apart from
        	// the binding made later in onStart.
        	this.getApplicationContext().startService(m_ServiceIntent);
        }
        
        if(m_FilehamData==null)
        	m_FilehamData = new MyData();
        
        if(m_PowerManager==null)
        	m_PowerManager = new PowerControlManager(this);
        
		myApp = (MyApplication)getApplication();
		// From here on MyApplication can call addList and ConfigChange on this activity.
		myApp.setOnDownListListener(this);
		myApp.setOnConfigListener(this);
    }

	/**
	 * Called by the connection once the service is bound. The flag is set before any service call,
	 * so it stays true even if a later call throws; after that, login data and settings are copied
	 * into the service and the adapter is refilled if the service already holds items.
	 */
	@Override
	public void onServiceConnected() {
		
		try
		{
			Toast.makeText(this, "다운로드 서비스와 연결되었습니다", Toast.LENGTH_SHORT).show();
			
			m_bServiceConnected = true;
			
			// The service gets the stored credentials before anything else so that downloads it
			// starts can authenticate.
			DataLoginInfo info = new DataLoginInfo();
			info.SetUserIDX(myApp.GetUserIDX());
			info.SetUserID(myApp.GetUserID());
			info.SetUserPW(myApp.GetUserPW());
			info.SetEncodedUserPW(myApp.GetUserEncodedPW());
			info.SetNickName(myApp.GetNickname());
			info.SetEmail(myApp.GetEmail());
			info.SetAuthentic(myApp.GetAuthentic());
			info.setAdlut(myApp.getAdult());
			info.SetAuthentic(myApp.GetAuthentic());
			m_ServiceConnection.GetService().SetLoginInfo(info);
			m_bDownload = m_ServiceConnection.GetService().isDownloading();
			m_ServiceConnection.GetService().SetUse3G(myApp.GetUse3G());
			m_ServiceConnection.GetService().SetUseSDCard(myApp.GetUseSDCard());
			
			// An empty service list leaves the adapter as it is rather than clearing it.
			if(m_ServiceConnection.GetService().ListSize() > 0)
				ListReset();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dropping the connection reference lets the next BindService, which returns early while one
	 * is held, build a new connection.
	 */
	@Override
	public void onServiceDisconnected() {
		
		try
		{
			m_bServiceConnected = false;
			if(m_ServiceConnection != null)
			{
				m_ServiceConnection = null;
			}
			m_bDownload = false;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	/**
	 * Counts rows whose status is complete and writes the summary. For example, 5 rows with 3
	 * complete shows the "3 of 5" form, 5 of 5 shows the all-done form, and 0 rows shows the
	 * empty-history message.
	 */
	public void TextInfoChange(){
		
		int item_count = m_AdapterDownload.getCount();
		int down_count = 0;
		
		if(item_count==0)
		{
			m_txtInfo.setText("다운로드 내역이 없습니다.");
			return;
		}
		
		for(int i=0; i<item_count; i++)
		{
			if(m_AdapterDownload.getItem(i).GetStatus()==ItemDownload.IsComplemented)
			{
				down_count++;
			}
		}
		
		String strInfo = "";
		if(item_count==down_count)
			strInfo = String.format("%d개의 파일 다운로드를 완료하였습니다.", item_count);
		else
			strInfo = String.format("%d개의 파일중 %d개의 파일 다운로드 완료", item_count, down_count);
		
		m_txtInfo.setText(strInfo);
	}
	
	/**
	 * Starts the row at nIndex by its file id, pushing the current 3G and SD-card settings first
	 * so that a toggle made since connecting applies. An index past the end is clamped to the last
	 * row (4 rows, nIndex 7, gives 3); a negative index is not clamped. Nothing happens when the
	 * service is not connected or the list is empty.
	 */
	public void startDownload(int nIndex){
		
		if(IsBinded()){
			try {
				int nCount = m_AdapterDownload.getCount();
				
				if(nCount>0){
					
					if(nCount <= nIndex){
						nIndex = nCount - 1;
					}
					
					ItemDownload item = m_AdapterDownload.getItem(nIndex);
					m_ServiceConnection.GetService().SetUse3G(myApp.GetUse3G());
					m_ServiceConnection.GetService().SetUseSDCard(myApp.GetUseSDCard());
					m_ServiceConnection.GetService().StartDownload(item.GetFileIDX());
				}
			} 
			catch (RemoteException e) {
				e.printStackTrace();
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Does nothing when the service is not connected.
	 */
	public void stopDownload(){
		
		if(IsBinded()){
			try {
				m_ServiceConnection.GetService().StopDownload();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reports false when the service is not connected or the call throws, so false does not prove
	 * the service is idle.
	 */
	public boolean IsDownloading(){
		
		boolean bResult = false;
		
		if(IsBinded()){
			try {
				bResult = m_ServiceConnection.GetService().isDownloading(); 
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return bResult;
	}

	/**
	 * The download button clears the whole service list unless a download is running, in which
	 * case it only shows a dialog. The contents button asks the service to drop completed items.
	 * The adapter itself changes only later, through the service's clear or remove callbacks.
	 */
	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
			case R.id.btnDownload:{
				try {
					if(m_ServiceConnection.GetService().isDownloading())
					{
						// Dialogs are built on the parent activity because this activity runs
						// inside a tab host; the parent is cast to TabActivityMain in handler case
						// 8.
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( getParent() );
						alertDialogBuilder.setMessage("다운로드 중입니다. 다운로드를 중지 시켜 주세요.");
						alertDialogBuilder.setPositiveButton(android.R.string.ok, null);
						
						alertDialogBuilder.create();
						alertDialogBuilder.show();
					}
					else
					{
						m_ServiceConnection.GetService().ListClear();
					}
				}
				catch (RemoteException e) {
					e.printStackTrace();
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case R.id.btnContents:
			{
				try {
					m_ServiceConnection.GetService().ListComplementDelete();
				}
				catch (RemoteException e){
					e.printStackTrace();
				}
				catch (Exception e){
					e.printStackTrace();
				}
				break;
			}
		}
	}
	
	public boolean IsBinded(){
		return m_bServiceConnected;
	}
	
	/**
	 * Binds through the application context. UnBindService must unbind through the same context.
	 * A connection already held, connected or still pending, is kept and not bound a second time.
	 */
	public void BindService(){
		
		if(m_ServiceConnection!=null)
			return;
		Toast.makeText(this, "다운로드 서비스와 연결을 시도합니다", Toast.LENGTH_SHORT).show();
		m_ServiceConnection = new WebhardServiceConnection();
		m_ServiceConnection.setOnConnectionListener(this);
		this.getApplicationContext().bindService(m_ServiceIntent, m_ServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Leaves m_ServiceConnection and the connected flag as they are; onDestroy follows this call
	 * with onServiceDisconnected to reset them.
	 */
	public void UnBindService(){
		if(m_ServiceConnection!=null)
			getApplicationContext().unbindService(m_ServiceConnection);
	}

	/**
	 * While unbound, a tap only starts binding and no menu appears. Once bound, the menu labels
	 * are chosen from the row's state: a stop item only for the file the service is fetching right
	 * now, an open item for complete or partly fetched files, plain download for the next
	 * unfinished row and priority download for any other unfinished row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		
		if(!IsBinded()){
			BindService();
		}
		else{
			final ItemDownload item = m_AdapterDownload.getItem(position);
			m_DialogClickPoaition = position;
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( getParent() );
			alertDialogBuilder.setTitle(item.GetFilename());
			
			String[] strItem = null;
			boolean isdownloading = false;
			try {
				// The downloading status is read from the service's copy of this position, while
				// the checks below use the adapter's copy.
				if(m_ServiceConnection.GetService().ListGet(position).GetStatus()==ItemDownload.IsDownloading)
					isdownloading = true;
				else
					isdownloading = false;
				
				if(isdownloading)
				{
					if(m_ServiceConnection.GetService().GetDownFileIdx().equals(item.GetFileIDX()))
						strItem = new String[]{"중지","실행","삭제"};
					else
					{
						if(item.GetStatus()==ItemDownload.IsComplemented)
							strItem = new String[]{"실행","삭제"};
						else
							strItem = new String[]{"우선다운로드","삭제"};
					}
				}
				else
				{
					if(item.GetStatus()==ItemDownload.IsComplemented)
					{
						strItem = new String[]{"실행","삭제"};
					}
					else
					{
						// More than 100 bytes already on disk is treated as something that can be
						// opened. For example, 50 bytes gives download and delete, while 5000
						// bytes adds the open item.
						if(item.GetDownloadedSize()>100)
						{
							// Equal to the first unfinished row means this row is next in line
							// anyway, so a plain start is offered instead of a reorder.
							if(getDownloadComplementIndex() == position)
								strItem = new String[]{"다운로드","실행","삭제"};
							else
								strItem = new String[]{"우선다운로드","실행","삭제"};
						}
						else
						{
							if(getDownloadComplementIndex() == position)
								strItem = new String[]{"다운로드","삭제"};
							else
								strItem = new String[]{"우선다운로드","삭제"};
						}
					}
				}
				
			} 
			catch (RemoteException e) {
				e.printStackTrace();
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			
			// Reached only when a service call above threw before a menu was chosen; in that case
			// a three-item default is used.
			if(strItem==null)
			{
				if(isdownloading)
					strItem = new String[]{"중지","실행","삭제"};
				else
					strItem = new String[]{"다운로드","실행","삭제"};
					
			}
			m_DialogClickName = strItem; 
			
			alertDialogBuilder.setItems(strItem, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	
		        	// Taken before any removal, so the clamp at the end of the delete branch works
		        	// on the count before the delete.
		        	final int nCount = m_AdapterDownload.getCount();
		        	String strSelName = m_DialogClickName[which];
		        	m_DialogClickName = null;
		        	if(strSelName.equals("다운로드"))
		        	{
            			if(nCount==0)
    					{
    						Toast.makeText(TabActivityDownload.this, "다운로드 받을 리스트가 없습니다" , Toast.LENGTH_SHORT).show();
    					}
            			else
            			{
            				// Starts the chosen row and keeps the screen awake until a stop, a
            				// completion or the back key.
            				m_nDownIndex = m_DialogClickPoaition;
            				startDownload(m_DialogClickPoaition);
            				if(!m_PowerManager.IsScreenLocking())
            					m_PowerManager.ScreenLock();
            			}
		        	}
            		else if(strSelName.equals("우선다운로드"))
		        	{
            			if(nCount==0)
    					{
    						Toast.makeText(TabActivityDownload.this, "다운로드 받을 리스트가 없습니다" , Toast.LENGTH_SHORT).show();
    					}
            			else
            			{
            				// Priority download stops the current transfer, then moves the chosen
            				// row to the first unfinished slot by removing it and inserting it
            				// there. For example, with rows [done, done, A, B, C] and C chosen,
            				// nIndex is 2 and the list becomes [done, done, C, A, B].
            				try {
            					
            					if(m_ServiceConnection.GetService().isDownloading())
            						stopDownload();
            					
            					// Computed before the remove, so the slot refers to the list as it
            					// was when the menu item was picked.
            					int nIndex = getDownloadComplementIndex();
            					ItemDownload temp_item = m_ServiceConnection.GetService().ListGet(m_DialogClickPoaition);
            					
            					m_ServiceConnection.GetService().ListRemove(temp_item.GetFileIDX());
            					m_ServiceConnection.GetService().ListInsert(temp_item, nIndex);
            					// startDownload reads the adapter, which only changes when the
            					// service's remove and insert callbacks pass through m_Handler, so
            					// the start is posted as message 0 a second later rather than run
            					// at once.
            					Message msg = m_Handler.obtainMessage();
	    						msg.what = 0;
	    						Bundle bundle = new Bundle();
	    						bundle.putInt("Index", nIndex);
	    						msg.setData(bundle);
	    						m_Handler.sendMessageDelayed(msg, 1000);
	    						
	    						if(!m_PowerManager.IsScreenLocking())
	    							m_PowerManager.ScreenLock();
	    						
            				} 
            				catch (RemoteException e) {
            					e.printStackTrace();
            				} 
            			}
		        	}
		        	else if(strSelName.equals("중지"))
		        	{
		        		try {
	    					if(m_ServiceConnection.GetService().isDownloading())
	    						stopDownload();
	    				} catch (RemoteException e) {
	    					e.printStackTrace();
	    				}
		        		
		        		// Stopping from the menu also releases the screen lock taken when the
		        		// download began.
		        		if(m_PowerManager.IsScreenLocking())
		    				m_PowerManager.ScreenUnLock();
		        	}
		        	else if(strSelName.equals("실행"))
		        	{
		        		// Subtitle and zip files are refused by their suffix. Any other file is
		        		// opened with a view intent on the SD-card path plus the movie folder, the
		        		// item's sub-path and its name. The extension is taken after the last dot
		        		// ("clip.mp4" gives "mp4"), and a failure to launch is reported with a
		        		// toast.
		        		ItemDownload item = m_AdapterDownload.getItem(m_DialogClickPoaition);
		        		
		        		// 자막파일인 경우 무시함.
		        		if(item.GetFilename().endsWith(".smi"))
		        		{
		        			Toast.makeText(TabActivityDownload.this, "자막파일입니다." , Toast.LENGTH_SHORT).show();
		        		}
		        		else if(item.GetFilename().endsWith(".zip"))
		        		{
		        			Toast.makeText(TabActivityDownload.this, "보관함에서 압축을 풀어주세요.", Toast.LENGTH_SHORT).show();
		        		}
		        		else
		        		{
		        			try{
			        			File selectedFile = new File(SDCardManager.getSDCardPath(item.GetSDCard()) 
			        					+ getString(R.string.PATH_Movie) + item.GetPath() + item.GetFilename());
			        			Uri selectedUri = Uri.fromFile(selectedFile);
			
			        			int nPos = item.GetFilename().lastIndexOf(".");
			        			int nLength = item.GetFilename().length();
			        			String fileExtension = item.GetFilename().substring(nPos + 1, nLength);
			        			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
			        			 
			        			Intent intent = new Intent(Intent.ACTION_VIEW);
			        			intent.setDataAndType(selectedUri, mimeType);
			        			startActivity(intent);
		        			}
		        			catch(Exception e){
		        				e.printStackTrace();
		        				Toast.makeText(TabActivityDownload.this, "해당 파일은 실행할수 없습니다." , Toast.LENGTH_SHORT).show();
		        			}
		        		}
		        	}
		        	else if(strSelName.equals("삭제")){
	            		// The transfer is stopped only when the deleted row is the one
	            		// downloading; removal goes by file id, and the adapter row disappears
	            		// when callback 3 arrives.
	            		if(m_DialogClickPoaition>=0)
	            		{
	            			try {
	    						if(m_ServiceConnection.GetService().isDownloading())
	    						{
	    							if(m_AdapterDownload.getItem(m_DialogClickPoaition).GetStatus()==ItemDownload.IsDownloading){
	    								stopDownload();
	    							}
	    						}
	    						
	    						m_ServiceConnection.GetService().ListRemove(m_AdapterDownload.getItem(m_DialogClickPoaition).GetFileIDX());
	    						
	    					} catch (RemoteException e) {
	    						e.printStackTrace();
	    					}
	            			
	            			// For example, with a count of 3 and m_nDownIndex at 3, the index
	            			// becomes 2.
	            			if(nCount!=0 && m_nDownIndex >= nCount )
	            				m_nDownIndex = nCount-1;
	            		}
	            	}
		        }
		    });
			alertDialogBuilder.create();
			alertDialogBuilder.show();
		}
	}
	
	/**
	 * Returns the position of the first row that is not complete. For example, statuses [complete,
	 * complete, added] give 2. It also returns 0 when every row is complete, the list is empty or
	 * a service call fails, so 0 alone does not mean row 0 is unfinished.
	 */
	public int getDownloadComplementIndex()
	{
		try {
			int nCount = m_ServiceConnection.GetService().ListSize();
			List<ItemDownload> itmes = m_ServiceConnection.GetService().ListGetAll();
			
			for(int i=0; i<nCount; i++){
				if(itmes.get(i).GetStatus()!=ItemDownload.IsComplemented){
					return i;
				}
			}
		} 
		catch (RemoteException e) {
			e.printStackTrace();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	
	/**
	 * Unbinds when connected, then asks the service to log out of its socket.
	 */
	public void ServiceStop()
	{
		if(IsBinded())
			UnBindService();
		
		try{
			m_ServiceConnection.GetService().SocketLogOut();
        } 
		catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called through MyApplication when new content is pending; the actual work is deferred to
	 * handler message 1 so that it runs on m_Handler's thread.
	 */
	@Override
	public void addList() {
		
		Message msg = m_Handler.obtainMessage();
		msg.what = 1;
		m_Handler.sendMessage(msg);
	}
	
	/**
	 * Binds if not connected; otherwise it refills the adapter only when the sizes differ, so two
	 * lists of equal size with different contents are not refreshed here.
	 */
	@Override
	public void onStart() {
		
		super.onStart();
		
		if(!IsBinded())
		{
			BindService();
		}
		else
		{
			try {
				if(m_ServiceConnection.GetService().ListSize()!=m_AdapterDownload.getCount())
					ListReset();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Replaces every adapter row with the service's full list and updates the summary; if fetching
	 * the list fails, the adapter keeps its old rows.
	 */
	public void ListReset()
	{
		List<ItemDownload> items = null;
		try {
			items = m_ServiceConnection.GetService().ListGetAll();
		} 
		catch (RemoteException e) {
			e.printStackTrace();
		}
		if(items != null)
		{
			m_AdapterDownload.clear();
			int nCount = items.size();
			for(int i=0; i<nCount; i++){
				m_AdapterDownload.add(items.get(i));
			}
			
			m_AdapterDownload.notifyDataSetChanged();
			
			TextInfoChange();
		}
	}
	
	/**
	 * Turns the content pending in MyApplication into queue items. The mobile file list is used
	 * when GetClick is true. Files whose id the service already holds are skipped, so adding the
	 * same content twice does not duplicate rows. If the service is idle afterwards, the first
	 * unfinished row is started. When not connected, nothing is consumed and the pending content
	 * stays in MyApplication for a later try.
	 */
	public void AddDownlist() {
		
		if(!IsBinded())
		{
			Toast.makeText(this, "목록 추가를 실패했습니다. 다시 추가 해주세요."
					, Toast.LENGTH_LONG).show();
			return;
		}
		
		if(myApp!=null)
		{
			DataContentInfo item = myApp.GetDataContentInfo();
			if(item!=null)
			{
				ArrayList<DataFile> arrFileInfo = null;
				if(item.GetClick())
					arrFileInfo = item.GetDataFileMobile();
				else
					arrFileInfo = item.GetDataFile();
				
				int nFileSize = arrFileInfo.size();
				DataFile fileInfo = null;
				
				for(int i=0; i<nFileSize; i++)
				{
					fileInfo = arrFileInfo.get(i);
					
					if(!IsServiceExistList(fileInfo.Idx))
					{
						
						ItemDownload newDownItem = new ItemDownload();
						newDownItem.SetBBsIDX(item.GetBBSIdx());
						if(item.GetClick())
							newDownItem.SetMobileBBsIDX(item.GetMobileBBSIdx());
						newDownItem.SetMobile(item.GetClick());
						newDownItem.SetFileIDX(fileInfo.Idx);
						newDownItem.SetFilename(fileInfo.Name);
						newDownItem.SetFilesize(fileInfo.Size);
						newDownItem.SetPurchaseIDX("0");
						newDownItem.SetStatus(ItemDownload.IsAdded);
						newDownItem.SetSDCard(myApp.GetUseSDCard());
						
						// Folder content gets the folder name plus a slash as its sub-path, and
						// single files get an empty one; the open action and the media scan build
						// the file path from the same pieces.
						if(item.GetFileType().equals("folder"))
							newDownItem.SetPath(item.GetFileName() + "/");
						else
							newDownItem.SetPath("");

						try {
							m_ServiceConnection.GetService().ListAdd(newDownItem);
						}
						catch (RemoteException e) {
							e.printStackTrace();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				try {
					if(!m_ServiceConnection.GetService().isDownloading())
					{
						String strFileIdx = m_ServiceConnection.GetService().ListGet(getDownloadComplementIndex())
											.GetFileIDX();
						m_ServiceConnection.GetService().StartDownload(strFileIdx);
					}
				}
				catch (RemoteException e) {
					e.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
				// Clears the pending content so that each piece of content is queued only once.
				myApp.SetDataContentInfo(null);
				
				// The new rows reach the adapter through onCallbackListAdd messages; this call
				// only redraws what is already there.
				m_AdapterDownload.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 해당 파일인덱스가 서비스의 다운로드 목록에 존재하는지 확인하는 함수
	 */
	public boolean IsServiceExistList(String strFileIDX){
		
		// Makes one service call per row. It returns false when a call fails, so a failed lookup
		// lets the item be added anyway.
		boolean bResult = false;
		
		try {
			int nCount = m_ServiceConnection.GetService().ListSize();
			
			for(int i=0; i<nCount; i++){
				ItemDownload downItem = m_ServiceConnection.GetService().ListGet(i);	
				if(strFileIDX.equals(downItem.GetFileIDX()))
					return true;
			}
		} 
		catch (RemoteException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return bResult;
	}
	
	/**
	 * 해당 파일인덱스가 Activity ListAdapter에 존재하는지 확인하는 함수
	 */
	public boolean IsActivityExistList(String strFileIDX){
		
		// Checks the adapter instead of the service; handler case 2 uses it to ignore an add for a
		// file id already shown.
		boolean bResult = false;
		
		try {
			int nCount = m_AdapterDownload.getCount();
			
			for(int i=0; i<nCount; i++){
				ItemDownload downItem = m_AdapterDownload.getItem(i);	
				if(strFileIDX.equals(downItem.GetFileIDX()))
					return true;
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return bResult;
	}
	
	/**
	 * The back key is always consumed and opens a quit dialog. While downloading, the keep option
	 * only finishes the activity and leaves the service running, and the end option sends the stop
	 * broadcast before finishing. When idle, yes sends the stop broadcast and finishes. The screen
	 * lock is released as soon as the dialog is shown, whatever the user then picks.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean bConsumed = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			boolean isDownload = false;
			if(IsBinded()){
				try {
					isDownload = m_ServiceConnection.GetService().isDownloading();
				} 
				catch (RemoteException e){
					e.printStackTrace();
				}
			}
	        
	        if(isDownload) {
		        
	        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( getParent() );
	        	alertDialogBuilder.setTitle("프로그램 종료");
	        	alertDialogBuilder.setMessage("파일을 다운로드 중입니다.\n"
	        			+ "정말로 종료하시겠습니까?\n\n"
	        			+ "취소) 앱을 종료하지 않습니다.");
	        	
	        	alertDialogBuilder.setPositiveButton("다운로드 유지",
	        	  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						finish();
					}
				});
	        	
	        	alertDialogBuilder.setNeutralButton("다운로드 종료",
	        	  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// 서비스를 중지함.
						Intent m_ServiceIntent = new Intent();
						m_ServiceIntent.setAction("com.brinora.filebong.StopServiceReciver");
						sendBroadcast(m_ServiceIntent);
						finish();
					}
				});
	        	
	        	alertDialogBuilder.setNegativeButton("취소", null);
	        	
	        	alertDialogBuilder.show();

	        }
	        else {
	        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( getParent() );
	        	alertDialogBuilder.setTitle("프로그램 종료");
	        	alertDialogBuilder.setMessage("종료 하시겠습니까?");
	        	
	        	alertDialogBuilder.setPositiveButton("예",
	        	  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						Intent m_ServiceIntent = new Intent();
						m_ServiceIntent.setAction("com.brinora.filebong.StopServiceReciver");
						sendBroadcast(m_ServiceIntent);
						finish();
					}
				});
	        	
	        	alertDialogBuilder.setNegativeButton("아니요", null);
	        	
	        	alertDialogBuilder.show();
	        }
	        
	        if(m_PowerManager.IsScreenLocking())
	        	m_PowerManager.ScreenUnLock();
	        
			bConsumed = true;
	    }

	    // Keys other than back go to the default handling.
	    return (bConsumed)?(bConsumed):(super.onKeyDown(keyCode, event));
	}

	@Override
	public void onPause() {
		
		// Before pausing, the adapter is refilled if its size no longer matches the service's
		// list.
		if(m_bServiceConnected){
			try {
				
				if(m_ServiceConnection.GetService().ListSize()!=m_AdapterDownload.getCount())
					ListReset();
				
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		super.onPause();
	};
	
	/**
	 * The binding goes through the application context and outlives this activity, so it is
	 * released here: unbound, its callback dropped by the service and this activity by the connection.
	 */
	@Override
	public void onDestroy() {
		
		if(m_ServiceConnection!=null)
		{
			UnBindService();
			m_ServiceConnection.onServiceDisconnected(null);
		}
		super.onDestroy();
	}
	
	///////////////////////////////////////////////////
	// IWebhardConnectionCallback 콜백 함수
	///////////////////////////////////////////////////
	@Override
	public void onCallbackDownloadError(String strMsg, int nErrorCode, int nIndex) {
		
		// Packs the error text, code and index into message 8; like the other callbacks below, it
		// only posts to m_Handler, so the adapter and views are changed only inside handleMessage.
		Message msg = m_Handler.obtainMessage();
		msg.what = 8;
		Bundle bundle = new Bundle();
		bundle.putString("ErrorMsg", strMsg);
		bundle.putInt("ErrorCode", nErrorCode);
		bundle.putInt("Index", nIndex);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}
	
	/**
	 * The service's new item goes to case 2 as the message object.
	 */
	@Override
	public void onCallbackListAdd(ItemDownload item) {
		
		Message msg = m_Handler.obtainMessage();
		msg.what = 2;
		msg.obj = item;
		m_Handler.sendMessage(msg);
	}
	
	/**
	 * Only the file id travels, in the bundle for case 3.
	 */
	@Override
	public void onCallbackListRemove(String strFileIdx) {
		
		Message msg = m_Handler.obtainMessage();
		msg.what = 3;
		Bundle bundle = new Bundle();
		bundle.putString("FileIdx", strFileIdx);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}
	
	/**
	 * The target index travels in the bundle and the item as the object, for case 4.
	 */
	@Override
	public void onCallbackListInsert(int nIndex, ItemDownload item) {
		
		Message msg = m_Handler.obtainMessage();
		msg.what = 4;
		Bundle bundle = new Bundle();
		bundle.putInt("Index", nIndex);
		msg.setData(bundle);
		msg.obj = item;
		
		m_Handler.sendMessage(msg);
	}
	
	/**
	 * Case 5 empties the adapter without asking the service.
	 */
	@Override
	public void onCallbackListClear() {
		
		Message msg = m_Handler.obtainMessage();
		msg.what = 5;
		m_Handler.sendMessage(msg);
	}
	
	/**
	 * Progress and status changes for one file go to case 6.
	 */
	@Override
	public void onCallbackListUpDate(ItemDownload item) {
		
		Message msg = m_Handler.obtainMessage();
		msg.what = 6;
		msg.obj = item;
		
		m_Handler.sendMessage(msg);
	}
	
	/**
	 * Case 7 asks for a full refill from the service.
	 */
	@Override
	public void onCallbackListReset() {
		Message msg = m_Handler.obtainMessage();
		msg.what = 7;
		m_Handler.sendMessage(msg);
	}
	
	/**
	 * Created together with the activity, so handleMessage runs on that thread's looper. Codes 0
	 * and 1 come from this class itself, and codes 2 to 8 come from the service callbacks above.
	 */
	private Handler m_Handler = new Handler(){
		
		public void handleMessage(android.os.Message msg){
			
			int what = msg.what;
			switch(what){
				case 0:{
					Bundle bundle = msg.getData();
					int nIndex = bundle.getInt("Index");
					startDownload(nIndex);
					break;
				}
				case 1:{
					AddDownlist();
					break;
				}
				case 2:{
					ItemDownload item = (ItemDownload)msg.obj;
					// An add for a file id already in the adapter is ignored.
					if(!IsActivityExistList(item.GetFileIDX())){
						m_AdapterDownload.add(item);
						m_AdapterDownload.notifyDataSetChanged();
						TextInfoChange();
					}
					break;
				}
				// Removes the adapter row with the given file id; if no row matches, the two lists
				// disagree and the whole list is fetched again.
				case 3:{
					Bundle bundle = msg.getData();
					String strFileIdx = bundle.getString("FileIdx");
					
					int nCount = m_AdapterDownload.getCount();
					boolean bReset = true;
					for(int i=0; i<nCount; i++){
						ItemDownload item = m_AdapterDownload.getItem(i);
						if(strFileIdx.equals(item.GetFileIDX())){
							m_AdapterDownload.remove(item);
							m_AdapterDownload.notifyDataSetChanged();
							TextInfoChange();
							bReset = false;
							break;
						}
					}
					
					if(bReset)
						ListReset();
					break;
				}
				case 4:{
					Bundle bundle = msg.getData();
					int nIndex = bundle.getInt("Index");
					ItemDownload item = (ItemDownload)msg.obj;
					// Inserts at the service's index, relying on adapter positions matching the
					// service's.
					m_AdapterDownload.insert(item, nIndex);
					m_AdapterDownload.notifyDataSetChanged();
					TextInfoChange();
					break;
				}
				case 5:{
					m_AdapterDownload.clear();
					m_AdapterDownload.notifyDataSetChanged();
					TextInfoChange();
					break;
				}
				// Copies progress, speed, status, error text, storage choice and purchase id onto
				// the adapter's own item instead of replacing the row. Only a completion also
				// triggers a media scan of the finished file's path, releases the screen lock and
				// updates the summary; plain progress updates only redraw the rows.
				case 6:{
					ItemDownload item = (ItemDownload)msg.obj;
					boolean bReset = true;
					int nCount = m_AdapterDownload.getCount();
					
					for(int i=0; i<nCount; i++){
						
						if(item.GetFileIDX().equals(m_AdapterDownload.getItem(i).GetFileIDX())){
							
							ItemDownload UpDateItem = m_AdapterDownload.getItem(i);
							UpDateItem.SetDownloadedSize(item.GetDownloadedSize());
							UpDateItem.SetDownloadSpeed(item.GetDownloadSpeed());
							UpDateItem.SetStatus(item.GetStatus());
							UpDateItem.SetErrMsg(item.GetErrMsg());
							UpDateItem.SetSDCard(item.GetSDCard());
							UpDateItem.SetPurchaseIDX(item.GetPurchaseIDX());
							
							m_AdapterDownload.notifyDataSetChanged();
							
							if(item.GetStatus()==ItemDownload.IsComplemented){
								
								String strPath = SDCardManager.getSDCardPath(item.GetSDCard())
										+ getString(R.string.PATH_Movie) + item.GetPath() + item.GetFilename();
								
								Uri uri = Uri.parse("file://"+strPath);
								Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
								intent.setData(uri);
								sendBroadcast(intent);
								
								if(m_PowerManager.IsScreenLocking())
				            		m_PowerManager.ScreenUnLock();
								
								TextInfoChange();
							}
							bReset = false;
							break;
						}
					}
					
					// An update for a file id the adapter lacks triggers a full refill from the
					// service.
					if(bReset)
						ListReset();
					break;
				}
				case 7:{
					ListReset();
					break;
				}
				case 8:{
					
					Bundle bundle = msg.getData();
					bundle.getString("ErrorMsg");
					int nErrorCode = bundle.getInt("ErrorCode");
					bundle.getInt("Index");
					
					// Only error code 0 is handled: it shows the 3G/LTE-blocked message with a
					// button that switches the parent tab host to another tab. Any other code is
					// ignored here.
					if(nErrorCode==0){
						try {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( getParent() );
							alertDialogBuilder.setMessage("3G/LTE 다운로드가 차단 되어있습니다.\n3G/LTE 설정을 허용해주세요.");
							alertDialogBuilder.setPositiveButton("3G/LTE 설정", new DialogInterface.OnClickListener() {
	
								@Override
								public void onClick(DialogInterface dialog, int which) {
									TabActivityMain parrentTab = (TabActivityMain)getParent();
									// 설정 탭으로 이동
									parrentTab.getTabHost().setCurrentTab(4);
								}
							});
							alertDialogBuilder.setNegativeButton("취소", null);
							
							alertDialogBuilder.show();
						} 
						catch (Exception e){
							e.printStackTrace();
						}
					}
					
					break;
				}
			}
			
		};
	};

	/**
	 * Called through MyApplication when a setting changes: code 0 sets the 3G flag and code 1 sets
	 * the SD-card flag in the service, and other codes are ignored. While unbound the change is
	 * dropped here, but onServiceConnected and startDownload push the current values from
	 * MyApplication again.
	 */
	@Override
	public void ConfigChange(int nCode, boolean bResult) {
		
		if(IsBinded()){
			
			switch(nCode){
				case 0:{ // 3G/LTE 사용 여부
					try {
						m_ServiceConnection.GetService().SetUse3G(bResult);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				case 1:{ // SD카드 사용 여부
					try {
						m_ServiceConnection.GetService().SetUseSDCard(bResult);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
	}
}

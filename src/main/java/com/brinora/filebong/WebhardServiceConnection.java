/*
 * Bridges a bound service to one UI listener. On connection it wraps the binder as IWebhardStub,
 * registers m_ServiceCallback with it and tells the listener. Each service callback is then
 * forwarded to the listener if one is set. On disconnection it unregisters the callback, and Close
 * drops the service and then, after notifying it, the listener, so the listener must be set before
 * binding to hear onServiceConnected.
 */
package com.brinora.filebong;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.brinora.data.ItemDownload;
import com.brinora.interfase.IWebhardConnectionCallback;
import com.brinora.interfase.IWebhardServiceCallback;
import com.brinora.interfase.IWebhardStub;

// Service 와 Binding 및 Server 콜백함수 
public class WebhardServiceConnection implements ServiceConnection
{
	/**
	 * Null until onServiceConnected succeeds and again after Close, so callers of GetService must
	 * check for null.
	 */
	private IWebhardStub	m_BoundService			= null;		// Service
	
	// UI 콜백함수 정보
	private IWebhardConnectionCallback	m_callbackConnection	= null;
	
	// Service 콜백함수 정보 
	private IWebhardServiceCallback	 m_ServiceCallback = new IWebhardServiceCallback.Stub()
	{
		
		// Every forwarder drops the call when no listener is set, for example after Close.
		@Override
		public void onCallbackDownloadError( String strMsg ,  int nErrorCode , int nIndex	) throws RemoteException 
		{
			if ( m_callbackConnection != null )
				m_callbackConnection.onCallbackDownloadError(strMsg, nErrorCode, nIndex);
		}

		@Override
		public void onCallbackListAdd(ItemDownload item) throws RemoteException {
			
			if ( m_callbackConnection != null )
				m_callbackConnection.onCallbackListAdd(item );
		}

		@Override
		public void onCallbackListRemove(String strFileIdx) throws RemoteException {
			
			if ( m_callbackConnection != null )
				m_callbackConnection.onCallbackListRemove(strFileIdx);
		}

		@Override
		public void onCallbackListInsert( int position , ItemDownload item) throws RemoteException {
			
			if ( m_callbackConnection != null )
				m_callbackConnection.onCallbackListInsert( position , item);
			
		}

		@Override
		public void onCallbackListClear() throws RemoteException {
			
			if ( m_callbackConnection != null )
				m_callbackConnection.onCallbackListClear();
		}

		@Override
		public void onCallbackListUpDate(ItemDownload item) throws RemoteException {
			
			if ( m_callbackConnection != null )
				m_callbackConnection.onCallbackListUpDate( item);
			
		}

		@Override
		public void onCallbackListReset() throws RemoteException {
			if ( m_callbackConnection != null )
				m_callbackConnection.onCallbackListReset();
		}
	};

	// UI 콜백함수 리스너 
	void setOnConnectionListener( IWebhardConnectionCallback iConnection )
	{
		// Replaces any earlier listener; passing null silences all forwarding.
		m_callbackConnection = iConnection;
	}

	
	// Service 객체 리턴 
	public IWebhardStub GetService()
	{
		return m_BoundService;
	}
	
	// Service 연결시 호출 
	@Override
	public void onServiceConnected(ComponentName name, IBinder iservice) {
		
		try
		{
			m_BoundService = IWebhardStub.Stub.asInterface( iservice );
			// Registration comes before the listener is told, so by the time the listener's
			// onServiceConnected runs, the callbacks are already flowing; an exception here is
			// only logged.
			m_BoundService.registerCallback( m_ServiceCallback );
			
			// Service 셋팅 완료시 
			if ( m_callbackConnection != null )
				m_callbackConnection.onServiceConnected();

		}
		catch( Exception e)
		{
			Log.d( "WebhardServiceConnection" , e.getMessage() );
		}
	}

	// Service 종료시 
	@Override
	public void onServiceDisconnected(ComponentName name) {
		
		try 
		{			
			// Runs before Close clears the service; a failure such as a dead binder is caught, so
			// Close still runs.
			m_BoundService.unregisterCallback( m_ServiceCallback );
		}
		catch (RemoteException e) { e.printStackTrace(); }
		catch (Exception e) { e.printStackTrace(); }
		
		Close();
	}

	public void Close()
	{
		// Cleared before the listener is notified, so GetService returns null inside the
		// listener's onServiceDisconnected.
		m_BoundService = null;
		
		// Service 종료
		// UI Callback
		if ( m_callbackConnection != null )
		{
			try 
			{
				m_callbackConnection.onServiceDisconnected();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}

			// Cleared after notifying, so later service callbacks are dropped until a new listener
			// is set.
			m_callbackConnection = null;
		}
	}
}

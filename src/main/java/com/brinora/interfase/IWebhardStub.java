/*
 * Declares the calls the app makes on its download service: callback registration, starting and
 * stopping a download, storage and network settings, the queue of ItemDownload entries, and the
 * socket login. The service returns a Stub subclass from onBind. A client turns the IBinder it
 * receives back into the interface with asInterface and calls the methods directly, and asBinder
 * gives the same object back.
 */
package com.brinora.interfase;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.brinora.data.DataLoginInfo;
import com.brinora.data.ItemDownload;

import java.util.List;

/**
 * Binder interface of the download service (WebhardService). The service runs in the app's own
 * process, so a bound client always receives the Stub itself through queryLocalInterface; there is
 * no cross-process Proxy.
 */
public interface IWebhardStub extends IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements IWebhardStub
	{
		/**
		 * Key under which attachInterface stores this object and queryLocalInterface looks it up;
		 * both must use this same string.
		 */
		private static final String DESCRIPTOR = "com.brinora.interfase.IWebhardStub";

		/** Construct the stub and attach it to the interface. */
		public Stub()
		{
			// Registering the object against DESCRIPTOR is what lets asInterface on this binder
			// return it.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.brinora.interfase.IWebhardStub interface. Only a
		 * binder of this process carries the interface; any other gives null.
		 */
		public static IWebhardStub asInterface(IBinder obj)
		{
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// The instanceof check guards against some other interface registered under the same
			// descriptor string.
			if (((iin != null)) && ((iin instanceof IWebhardStub))) {
				return ((IWebhardStub) iin);
			}
			return null;
		}

		@Override
		public IBinder asBinder()
		{
			// The stub is its own binder, so the object a client binds to is the implementation
			// itself.
			return this;
		}
	}

	/** 서비스 이벤트를 받을 callback 등록 */
	public void registerCallback(IWebhardServiceCallback icallback) throws RemoteException;

	/** 서비스 이벤트를 받을 callback 해제 */
	public void unregisterCallback(IWebhardServiceCallback icallback) throws RemoteException;

	/** 파일 고유 Id의 아이템 다운로드 시작 */
	public void StartDownload(String strFileIdx) throws RemoteException;

	/** 다운로드 중지 */
	public void StopDownload() throws RemoteException;

	/** 다운로드 중 여부 */
	public boolean isDownloading() throws RemoteException;

	/** 다운로드 폴더 */
	public String GetDirectory() throws RemoteException;

	public void SetDirectory(String strValue) throws RemoteException;

	/** 3G 사용 설정 */
	public void SetUse3G(boolean bStatus) throws RemoteException;

	public boolean GetUse3G() throws RemoteException;

	/** 외부 SDCard 저장 설정 */
	public boolean GetUseSDCard() throws RemoteException;

	public void SetUseSDCard(boolean bUse) throws RemoteException;

	/** 다운로드 중인 파일 고유 Id */
	public String GetDownFileIdx() throws RemoteException;

	/** 다운로드 리스트 관리 */
	public void ListAdd(ItemDownload item) throws RemoteException;

	public void ListAddAll(List<ItemDownload> items) throws RemoteException;

	/**
	 * Entries are named by the file index string, the same key that StartDownload and
	 * ListFileExist take.
	 */
	public void ListRemove(String fileIdx) throws RemoteException;

	public void ListClear() throws RemoteException;

	public void ListInsert(ItemDownload item, int Index) throws RemoteException;

	public int ListSize() throws RemoteException;

	public ItemDownload ListGet(int nIndex) throws RemoteException;

	public List<ItemDownload> ListGetAll() throws RemoteException;

	public boolean ListFileExist(String fileIdx) throws RemoteException;

	/** 다운로드 완료된 아이템 삭제 */
	public void ListComplementDelete() throws RemoteException;

	/** 소켓 로그인 / 로그아웃 */
	public void SocketLogin(String strLoginKey, String strUID, String strUserID,
			String strUserEnPW) throws RemoteException;

	public void SocketLogOut() throws RemoteException;

	/** 로그인 정보 */
	public void SetLoginInfo(DataLoginInfo info) throws RemoteException;

	public DataLoginInfo getLoginInfo() throws RemoteException;
}

/*
 * Defines a Binder IPC contract through which download-list changes and download errors are
 * reported to a receiver. On the sending side, Proxy packs each call's arguments into a Parcel and
 * sends it as a one-way transaction. On the receiving side, Stub.onTransact unpacks the Parcel and
 * calls the matching abstract method, which the receiver implements by extending Stub. asInterface
 * chooses between a direct local call and a Proxy. Both sides must agree on the descriptor, the
 * transaction codes and the order in which each argument is written and read.
 */
package com.brinora.interfase;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.brinora.data.ItemDownload;

public interface IWebhardServiceCallback extends IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements IWebhardServiceCallback
	{
		/**
		 * Proxy writes this string as the interface token, and onTransact checks it with
		 * enforceInterface before reading any arguments.
		 */
		private static final String DESCRIPTOR = "com.brinora.interfase.IWebhardServiceCallback";

		/** Construct the stub and attach it to the interface. */
		public Stub()
		{
			// Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
			// returns it directly instead of building a proxy.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.brinora.interfase.IWebhardServiceCallback interface,
		 * generating a proxy if needed.
		 */
		public static IWebhardServiceCallback asInterface(IBinder obj)
		{
			// A null binder gives a null interface, so callers must check the result.
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// If the binder lives in this process, the Stub itself is returned and callbacks
			// become plain Java calls with no Parcel marshalling.
			if (((iin != null)) && ((iin instanceof IWebhardServiceCallback))) {
				return ((IWebhardServiceCallback) iin);
			}
			// For a binder from another process, every call goes through transact on the wrapped
			// binder.
			return new IWebhardServiceCallback.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder()
		{
			// The Stub is itself the Binder object that is passed to the sending side.
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code) 
			{
			// This is the framework's descriptor query, and it is the only case here that writes
			// to reply.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onCallbackDownloadError:
			{
				// enforceInterface rejects data whose token does not match DESCRIPTOR; after that,
				// reads must follow the Proxy's write order of string, int, int.
				data.enforceInterface(DESCRIPTOR);
				String strMsg = data.readString();
				int nErrorCode = data.readInt();
				int nIndex = data.readInt();
				this.onCallbackDownloadError(strMsg, nErrorCode, nIndex);
				return true;
			}
			case TRANSACTION_onCallbackListAdd:
			{
				data.enforceInterface(DESCRIPTOR);
				ItemDownload item = null;
				// A leading int marks a nullable item: 0 means the sender passed null, and any
				// other value means an ItemDownload was parcelled right after it.
				if (0 != data.readInt()) {
					item = ItemDownload.CREATOR.createFromParcel(data);
				}
				this.onCallbackListAdd(item);
				return true;
			}
			case TRANSACTION_onCallbackListRemove:
			{
				data.enforceInterface(DESCRIPTOR);
				String strFileIdx = data.readString();
				this.onCallbackListRemove(strFileIdx);
				return true;
			}
			case TRANSACTION_onCallbackListInsert:
			{
				data.enforceInterface(DESCRIPTOR);
				// The index is read before the null marker because Proxy writes it first; swapping
				// the two reads would misparse the item.
				int nIndex = data.readInt();
				ItemDownload item = null;
				if (0 != data.readInt()) {
					item = ItemDownload.CREATOR.createFromParcel(data);
				}
				this.onCallbackListInsert(nIndex, item);
				return true;
			}
			case TRANSACTION_onCallbackListClear:
			{
				data.enforceInterface(DESCRIPTOR);
				this.onCallbackListClear();
				return true;
			}
			case TRANSACTION_onCallbackListUpDate:
			{
				data.enforceInterface(DESCRIPTOR);
				ItemDownload item = null;
				if (0 != data.readInt()) {
					item = ItemDownload.CREATOR.createFromParcel(data);
				}
				this.onCallbackListUpDate(item);
				return true;
			}
			case TRANSACTION_onCallbackListReset:
			{
				data.enforceInterface(DESCRIPTOR);
				this.onCallbackListReset();
				return true;
			}
			default:
			{
				// Codes not handled above go to Binder's default handling.
				return super.onTransact(code, data, reply, flags);
			}
			}
		}

		/**
		 * Proxy implementation of
		 * com.brinora.interfase.IWebhardServiceCallback.
		 */
		private static class Proxy implements IWebhardServiceCallback
		{
			/**
			 * Holds the remote binder, which every transact call goes through and which asBinder
			 * returns.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return mRemote;
			}

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			@Override
			public void onCallbackDownloadError(String strMsg, int nErrorCode, int nIndex) throws RemoteException
			{
				// The Parcel is taken from a pool, and the finally block returns it even if
				// transact throws.
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);

					_data.writeString(strMsg);
					_data.writeInt(nErrorCode);
					_data.writeInt(nIndex);

					// FLAG_ONEWAY with a null reply means transact returns without waiting for the
					// receiver, so no result or remote failure comes back to the caller.
					mRemote.transact(TRANSACTION_onCallbackDownloadError, _data, null, Binder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}

			@Override
			public void onCallbackListAdd(ItemDownload item) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);

					// Example: with a null item only 0 is written, and the Stub reads 0 and passes
					// null; with an item, 1 is written and then the item's own fields.
					if (item != null) {
						_data.writeInt(1);
						item.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}

					mRemote.transact(TRANSACTION_onCallbackListAdd, _data, null, Binder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}

			@Override
			public void onCallbackListRemove(String strFileIdx) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);

					_data.writeString(strFileIdx);

					mRemote.transact(TRANSACTION_onCallbackListRemove, _data, null, Binder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}

			@Override
			public void onCallbackListInsert(int nIndex, ItemDownload item) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);

					// The index must come before the null marker to match the read order in
					// onTransact.
					_data.writeInt(nIndex);

					if (item != null) {
						_data.writeInt(1);
						item.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}

					mRemote.transact(TRANSACTION_onCallbackListInsert, _data, null, Binder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}

			@Override
			public void onCallbackListClear() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);

					// Only the token is sent, because the clear callback has no arguments.
					mRemote.transact(TRANSACTION_onCallbackListClear, _data, null, Binder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}

			@Override
			public void onCallbackListUpDate(ItemDownload item) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);

					if (item != null) {
						_data.writeInt(1);
						item.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}

					mRemote.transact(TRANSACTION_onCallbackListUpDate, _data, null, Binder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}

			@Override
			public void onCallbackListReset() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);

					mRemote.transact(TRANSACTION_onCallbackListReset, _data, null, Binder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
		}

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION in this fixed order, and Proxy and Stub
		 * both rely on them. Changing a value on one side only would route a call to the wrong
		 * method.
		 */
		static final int TRANSACTION_onCallbackDownloadError = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_onCallbackListAdd       = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_onCallbackListRemove    = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_onCallbackListInsert    = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_onCallbackListClear     = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_onCallbackListUpDate    = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_onCallbackListReset     = (IBinder.FIRST_CALL_TRANSACTION + 6);
	}

	/**
	 * 다운로드 에러가 발생됨을 알리는 callback 함수
	 * @param strMsg 에러 메세지
	 * @param nErrorCode 에러 코드
	 * @param nIndex 기타
	 */
	public void onCallbackDownloadError(String strMsg, int nErrorCode, int nIndex) throws RemoteException;

	/**
	 * 다운로드 리스트에서 아이템이 추가됨을 알리는 callback 함수
	 * @param item 추가된 아이템 정보가 저장되 있는 변수
	 */
	public void onCallbackListAdd(ItemDownload item) throws RemoteException;

	/**
	 * 다운로드 리스트에서 아이템이 삭제됨을 알리는 callback 함수
	 * @param strFileIdx 삭제된 아이템의 파일 고유 Id
	 */
	public void onCallbackListRemove(String strFileIdx) throws RemoteException;

	/**
	 * 다운로드 리스트에서 아이템이 입력됨을 알리는 callback 함수
	 * @param nIndex 아이템이 추가된 인덱스
	 * @param item 추가된 아이템 정보가 저장되 있는 변수
	 */
	public void onCallbackListInsert(int nIndex, ItemDownload item) throws RemoteException;

	/**
	 * 다운로드 리스트가 삭제됨을 알리는 callback 함수
	 */
	public void onCallbackListClear() throws RemoteException;

	/**
	 * 다운로드 리스트에서 내용이 수정됨을 알리는 callback 함수
	 * @param item : 수정된 아이템 정보가 저장되 있는 변수
	 */
	public void onCallbackListUpDate(ItemDownload item) throws RemoteException;

	/**
	 * 다운로드 리스트가 초기화됨을 알리는 callback 함수
	 */
	public void onCallbackListReset() throws RemoteException;
}

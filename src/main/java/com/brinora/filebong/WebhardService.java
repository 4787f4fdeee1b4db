/*
 * Runs as a bound Android service that keeps an ordered download queue, downloads its items one
 * after another into local storage, and reports every change to registered remote callbacks. A
 * client queues items and calls StartDownload through the binder stub. StartDownLoadSet checks the
 * target path and free space, then posts a handler message that runs DownloadSocket. That task
 * checks the purchase over HTTP and then either takes an HTTP streaming URL or logs in on the info
 * socket and opens a separate data socket; backProcessing copies the bytes into the file, and its
 * result code makes the handler start the next item or retry the same one. The queue, the current
 * index and the downloading flag are shared by binder, handler, task and worker threads, partly
 * under m_Object, and the queue is saved as JSON after changes and reloaded in onCreate.
 */
package com.brinora.filebong;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.brinora.data.DataErrorMsg;
import com.brinora.data.DataLoginInfo;
import com.brinora.data.ItemDownload;
import com.brinora.data.MyData;
import com.brinora.interfase.IWebhardServiceCallback;
import com.brinora.interfase.IWebhardStub;
import com.brinora.paket.PaketDownLoad;
import com.brinora.paket.PaketEndDownLoad;
import com.brinora.paket.PaketInfoAuth;
import com.brinora.paket.PaketLoadDownPre;
import com.brinora.util.ByteUtils;
import com.brinora.util.HttpManager;
import com.brinora.util.MobileCipher;
import com.brinora.util.SDCardManager;
import com.brinora.util.WifiStatus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebhardService extends Service {
	/**
	 * Used both as the ID of the ongoing progress notification and as the request code of its
	 * PendingIntent; the next constant plays the same two roles for the completion notification.
	 */
	public static final int Noti_Downloading_Ref 					= 700;
	public static final int Noti_DownloadComplement_Ref 			= 701;
	/**
	 * Broadcast action strings that onCreate registers MyServiceBroadcastReceiver for; receiving
	 * StopReciver stops any running download, saves the queue and ends the process.
	 */
	public static final String LoginSaveReciver 					= "com.brinora.filebong.LoginSaveReciver";
	public static final String StopReciver 							= "com.brinora.filebong.StopServiceReciver";
	
	// Socket
	private final static int m_nPort 								= 42320;
	/**
	 * Fallback info-server hosts chosen by getAppServerURL from the first letter of the user ID,
	 * paired with m_nPort whenever the server-info lookup in InfoSocketLogin reports an error or
	 * fails.
	 */
	private final static String m_strIp1 							= "203.0.113.7";
	private final static String m_strIp2 							= "203.0.113.8";
	/**
	 * Streams of the info socket, opened by InfoSocketLogin and closed by InfoSocketLogout;
	 * DownloadPre, getSocketInfo, SocketUpdate and SocketEndDownLoad write to them, so those calls
	 * only work between login and logout.
	 */
	private BufferedInputStream m_InputStream;
	private BufferedOutputStream m_OutputStream;

	// 다운로드를 위한 변수
	private String m_strDirectory 									= null;
	/**
	 * Base folders for internal and external storage, each ending in the movie path resource; an
	 * item's SD-card flag picks which one StartDownLoadSet builds the target directory from.
	 */
	private String m_strSDCardPath 									= null;
	private String m_strExSDCardPath 								= null;
	private boolean m_bDownload; // 다운로드 중
	private boolean m_bUse3G; // 3G 설정
	private boolean m_bUseSDCard; // 외부 SDCard 저장 설정
	private Thread m_downThread 									= null;
	/**
	 * Time in milliseconds of the last progress report sent by backProcessing; a new report goes
	 * out only when more than a second has passed since it.
	 */
	private long m_nCurrentTickCount 								= 0;
	private String m_strDownFileIdx 								= ""; // 다운로드 파일 인덱스
	/**
	 * Set by StartDownLoadSet, advanced by handler message 1 and shifted by ListComplementDelete;
	 * the stop paths use it to find the item to mark stopped.
	 */
	private int m_nDownFileArrIdx 									= 0; // 다운중인 파일 리스트 인덱스
	private DataLoginInfo m_LoginInfo 								= null;
	/**
	 * Data connection opened by DownloadSocket for non-mobile items, read by backProcessing and
	 * closed either in its finally block or by the next DownloadSocket.onPreExecute.
	 */
	private Socket m_DownLoadSocket 								= null;
	private MyData m_NediskData 									= null;
	// Info Socket
	private Socket m_InfoSocket 									= null; // 다운로드 참고 정보를 얻기 위한
	// 소켓

	// Update Thread
	private int m_nTimeOut 											= 5000;
	private Thread m_UpDateThread 									= null;

	// List
	private Object m_Object 										= new Object();
	/**
	 * Ordered queue of downloads; items are processed in list order and m_nDownFileArrIdx points
	 * into it.
	 */
	private ArrayList<ItemDownload> m_arrItem 						= new ArrayList<ItemDownload>();

	// Broadcast Reciver
	final MyServiceBroadcastReceiver myServiceBroadcastReceiver 	= new MyServiceBroadcastReceiver();

	// Listener
	final RemoteCallbackList<IWebhardServiceCallback> mCallbacks 	= new RemoteCallbackList<IWebhardServiceCallback>();

	/**
	 * Binder returned by onBind for every client; clients drive the queue, the settings and the
	 * download only through these methods.
	 */
	private final IBinder WebhardStub 								= new IWebhardStub.Stub() {

		@Override
		public void registerCallback(IWebhardServiceCallback icallback)
				throws RemoteException {
			if (icallback != null) {
				mCallbacks.register(icallback);
			}
		}

		@Override
		public void unregisterCallback(IWebhardServiceCallback icallback)
				throws RemoteException {
			if (icallback != null) {
				mCallbacks.unregister(icallback);
			}
		}

		@Override
		public void StartDownload(String strFileIdx) throws RemoteException {
			// StartDownLoadSet only checks, reads a file length and posts a handler message, so
			// the lock is not held for the network transfer itself.
			synchronized (m_Object) {
				StartDownLoadSet(strFileIdx);
			}
		}

		@Override
		public void StopDownload() throws RemoteException {
			synchronized (m_Object) {
				// Stops the keep-alive thread, interrupts the worker and clears the flag; the
				// worker loop also checks m_bDownload on every turn and leaves when it is false,
				// after which its finally block closes the file, stream and socket.
				if (m_bDownload) {
					stopUpDateThread();
					stopDownThread();
					setDownload(false);
				}
			}
		}

		@Override
		public boolean isDownloading() throws RemoteException {
			synchronized (m_Object) {
				return m_bDownload;
			}
		}

		@Override
		public String GetDirectory() throws RemoteException {
			return m_strDirectory;
		}

		@Override
		public void SetDirectory(String strValue) throws RemoteException {
			try {
				m_strDirectory = strValue;
				// mkdirs creates missing parent folders too; failures are only printed, so the
				// folder may still be missing afterwards.
				File dir = new File(m_strDirectory);
				dir.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void SetUse3G(boolean bStatus) throws RemoteException {
			m_bUse3G = bStatus;
		}

		@Override
		public boolean GetUse3G() throws RemoteException {
			return m_bUse3G;
		}

		@Override
		public boolean GetUseSDCard() throws RemoteException {
			return m_bUseSDCard;
		}

		@Override
		public void SetUseSDCard(boolean bUse) throws RemoteException {
			// Only items with zero downloaded bytes that are queued, initialising, stopped or
			// errored take the new flag; items with bytes on disk keep theirs, because the flag
			// decides which base folder StartDownLoadSet looks in for the partial file.
			m_bUseSDCard = bUse;

			int nCount = m_arrItem.size();
			for (int i = 0; i < nCount; i++) {
				ItemDownload item = m_arrItem.get(i);

				switch (item.GetStatus()) {
				case ItemDownload.IsErrored:
				case ItemDownload.IsAdded:
				case ItemDownload.IsIniting:
				case ItemDownload.IsStoped:
					if (0 == item.GetDownloadedSize()) {
						item.SetSDCard(bUse);
						sendListUpDate(item);
					}
					break;
				case ItemDownload.IsDownloading:
				case ItemDownload.IsComplemented:
					break;
				}
			}

		}

		@Override
		public String GetDownFileIdx() throws RemoteException {
			return m_strDownFileIdx;
		}

		@Override
		public void ListAdd(ItemDownload item) throws RemoteException {
			synchronized (m_Object) {
				// sendListAdd also rewrites the saved queue file, so each add is stored at once.
				m_arrItem.add(item);
				sendListAdd(item);
			}
		}

		@Override
		public void ListAddAll(List<ItemDownload> items)
				throws RemoteException {
			synchronized (m_Object) {
				// Items keep their order; each one is then broadcast separately, and the queue
				// file is rewritten once per item.
				m_arrItem.addAll(items);
				int nCount = items.size();
				for (int i = 0; i < nCount; i++) {
					sendListAdd(items.get(i));
				}
			}
		}

		@Override
		public void ListRemove(String fileIdx) throws RemoteException {
			synchronized (m_Object) {
				int nCount = m_arrItem.size();
				for (int i = 0; i < nCount; i++) {
					// Only the first item with a matching file index is removed; m_nDownFileArrIdx
					// is left as it is.
					if (m_arrItem.get(i).GetFileIDX().equals(fileIdx)) {
						m_arrItem.remove(i);
						sendListRemove(fileIdx);
						break;
					}
				}
			}
		}

		@Override
		public void ListClear() throws RemoteException {
			synchronized (m_Object) {
				m_arrItem.clear();
				sendListClear();
			}
		}

		@Override
		public void ListInsert(ItemDownload item, int Index)
				throws RemoteException {
			synchronized (m_Object) {
				// Index follows ArrayList.add rules: 0 up to the current size, anything else
				// throws IndexOutOfBoundsException to the caller.
				m_arrItem.add(Index, item);
				sendListInsert(Index, item);
			}
		}

		@Override
		public int ListSize() throws RemoteException {
			return m_arrItem.size();
		}

		@Override
		public ItemDownload ListGet(int nIndex) throws RemoteException {
			ItemDownload item = null;
			item = m_arrItem.get(nIndex);
			return item;
		}

		@Override
		public List<ItemDownload> ListGetAll() throws RemoteException {
			return m_arrItem;
		}

		@Override
		public boolean ListFileExist(String fileIdx) throws RemoteException {
			return false;
		}

		@Override
		public void SocketLogin(String strLoginKey, String strUID,
				String strUserID, String strUserEnPW) throws RemoteException {
		}

		@Override
		public void SocketLogOut() throws RemoteException {
			// A running transfer is stopped and its item marked stopped before the service stops
			// itself, so the saved queue shows it as stopped.
			if (m_bDownload) {
				stopUpDateThread();
				stopDownThread();
				ItemDownload item = m_arrItem.get(m_nDownFileArrIdx);
				item.SetStatus(ItemDownload.IsStoped);
				sendListUpDate(item);
			}
			WebhardService.this.stopSelf();
		}

		@Override
		public void ListComplementDelete() throws RemoteException {
			synchronized (m_Object) {
				int nCount = m_arrItem.size();
				int nBefore = 0; // finished items at or before the running index
				ArrayList<ItemDownload> deleteItem = new ArrayList<ItemDownload>();
				for (int i = 0; i < nCount; i++) {
					if (m_arrItem.get(i).GetStatus() == ItemDownload.IsComplemented) {
						deleteItem.add(m_arrItem.get(i));
						// Counts finished items at or before the running index so the index still
						// points at the same item after removal: with index 3 and finished items
						// at 0 and 2, nBefore is 2 and the index becomes 1.
						if (i <= m_nDownFileArrIdx)
							nBefore++;
					}
				}
				m_arrItem.removeAll(deleteItem);
				m_nDownFileArrIdx = m_nDownFileArrIdx - nBefore;
				// Clients get one reset instead of per-item removals because several positions
				// change at once; sendListReset also saves the queue.
				sendListReset();
			}
		}

		@Override
		public void SetLoginInfo(DataLoginInfo info) throws RemoteException {
			m_LoginInfo = info;
		}

		@Override
		public DataLoginInfo getLoginInfo() throws RemoteException {
			return m_LoginInfo;
		}
	};
	
	//업데이트 서비스
	public Runnable UpDatePaket = new Runnable() {
		// Keep-alive loop for the info socket: sends a SocketUpdate frame every 10 seconds until
		// stopUpDateThread interrupts the sleep or a write fails, either of which ends the thread.
		public void run() {
			try {
				while (true) {
					Thread.sleep(10000);
					SocketUpdate();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 다운로드
	private Runnable backProcessing = new Runnable() {
		public void run() {
			BufferedInputStream bufferInStream = null;
			RandomAccessFile outfile = null;
			ItemDownload item = null;
			int nErrorCode = -1; // -1 : 초기값, 0 : Wifi가 아닐때 , 1000 : 다운로드 오류, 3 : 임시정지,
									// 999 : 완료
			String strErrorMsg = "";

			// The item is found by file index rather than by m_nDownFileArrIdx, so it is still
			// found if the list shifted after scheduling; with duplicate indexes the last match
			// wins.
			synchronized (m_Object) {
				for (int i = 0; i < m_arrItem.size(); i++) {
					if (m_arrItem.get(i).GetFileIDX().equals(m_strDownFileIdx)) {
						item = m_arrItem.get(i);
					}
				}
			}
			// If the item was removed between scheduling and start, the flag is cleared and
			// nothing is reported.
			if (null == item) {
				setDownload(false);
				return;
			}

			try {
				long nFileSize = Long.valueOf(item.GetFilesize());

				// 파일 정보 세팅
				String strLocalFilepath = m_strDirectory + item.GetFilename();
				// Rechecks that the file stays inside the target folder, since SetDirectory can
				// change m_strDirectory after StartDownLoadSet checked it.
				if (!isInsideDirectory(new File(m_strDirectory), new File(strLocalFilepath)))
					throw new IOException("잘못된 파일 경로입니다.");
				// Mode "rw" creates the file if it is missing; seeking to the saved size makes the
				// writes continue after the bytes already on disk.
				outfile = new RandomAccessFile(strLocalFilepath, "rw");
				outfile.seek(item.GetDownloadedSize());
				// From here on nFileSize holds the bytes still missing: a 1000-byte file with 400
				// bytes on disk leaves 600.
				nFileSize = nFileSize - item.GetDownloadedSize();

				int maxBufferLength = 1024 * 320;

				InputStream fileInStream;
				// Mobile items read over HTTP from the streaming URL stored by DownloadSocket;
				// others read from the data socket that DownloadSocket opened after sending the
				// resume offset in getSocketInfo.
				if (item.GetMobile()) {
					URL fileUrl = new URL(item.GetStreaming());
					HttpURLConnection httpConnection = (HttpURLConnection) fileUrl
							.openConnection();

					// On a resume the Range header asks for everything from the saved size on,
					// such as bytes=400- for 400 saved bytes; a fresh download sends no Range.
					if (item.GetDownloadedSize() != 0)
						httpConnection.setRequestProperty("Range", "bytes="
								+ String.valueOf(item.GetDownloadedSize()) + "-");

					httpConnection.setConnectTimeout(m_nTimeOut);
					httpConnection.setReadTimeout(m_nTimeOut);
					httpConnection.connect();
					fileInStream = httpConnection.getInputStream();
					bufferInStream = new BufferedInputStream(fileInStream);

				} else {
					fileInStream = m_DownLoadSocket.getInputStream();
					bufferInStream = new BufferedInputStream(fileInStream);
				}

				byte[] byBuffer = new byte[maxBufferLength];
				int nLen = 0;
				long nOffset = item.GetDownloadedSize();
				boolean bWifi = false;
				// Starts above 1000 so the network is checked on the first turn and then only once
				// every 1000 turns.
				int nCount = 1001;

				while (true) {
					if(nCount > 1000 ){ // 콘텐츠가 크게들어올 시 wifis check 속도를 늦출것. 
						bWifi = WifiStatus.IsWIFI(getApplicationContext());
						nCount = 0;
					}
					
					// Without Wi-Fi the transfer ends with code 0 unless the 3G setting allows
					// mobile data.
					if (false == bWifi) {
						if (false == m_bUse3G) {
							nErrorCode = 0;
							strErrorMsg = "3G 설정을 확인하세요";
							break;
						}
					}

					nLen = bufferInStream.read(byBuffer, 0, maxBufferLength);
					// End of stream while bytes are still missing counts as a download error
					// (1000), which sendErrorMsg turns into a retry.
					if (-1 == nLen) {
						nErrorCode = 1000;
						strErrorMsg = "download read size -1";
						break;
					}

					if (outfile == null || nLen <= 0)
						;
					else {
						outfile.write(byBuffer, 0, nLen);

						// 오프셋 값 잡아주기
						nOffset += nLen;
						nFileSize -= nLen;

						// Progress goes out at most once a second, and the speed stored is the
						// byte count since the previous report: 800000 bytes then and 1200000 now
						// gives 400000.
						if ((System.currentTimeMillis() - m_nCurrentTickCount) > 1000) {
							m_nCurrentTickCount = System.currentTimeMillis();
							long nPreSize = item.GetDownloadedSize();
							item.SetDownloadedSize(nOffset);
							item.SetDownloadSpeed(nOffset - nPreSize);
							item.SetStatus(ItemDownload.IsDownloading);
							sendListUpDate(item);
						}
						// The short sleep gives stopDownThread's interrupt a point to land; an
						// interrupt here ends in the InterruptedException branch with code 3.
						Thread.sleep(1);
					}
					nCount++;

					// Leaves when no bytes are missing or when a stop cleared the downloading
					// flag.
					if (0 >= nFileSize || false == m_bDownload)
						break;
				}
				// Completion (999) is set only while the flag is still on, exactly zero bytes are
				// missing and the file length equals the declared size; otherwise the code stays
				// at -1 and the finally block reports no status.
				if (m_bDownload) {
					if (0 == nFileSize) {
						if (outfile.length() == Long.parseLong(item.GetFilesize())) {
							item.SetDownloadedSize(outfile.length());
							nErrorCode = 999;
							strErrorMsg = "";
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A failure while still marked downloading counts as an error (1000, retried);
				// after a stop it counts as a pause (3); a "Stream is closed" message, as when the
				// stream is closed under the reader, is always a pause.
				if (m_bDownload) {
					nErrorCode = 1000;
					strErrorMsg = "download IOException";
				} else {
					nErrorCode = 3;
					strErrorMsg = "IO Error";
				}
				if ("Stream is closed".equals(e.getMessage())) {
					nErrorCode = 3;
					strErrorMsg = "Stream is closed";
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				if (m_bDownload) {
					nErrorCode = 1000;
					strErrorMsg = "Remote Error";
				} else {
					nErrorCode = 3;
					strErrorMsg = "Remote Error";
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				nErrorCode = 3;
				strErrorMsg = "Interrupted Exception";
			} catch (Exception e) {
				e.printStackTrace();
				if (m_bDownload) {
					nErrorCode = 1000;
					strErrorMsg = "Exception";
				} else {
					nErrorCode = 3;
					strErrorMsg = "Exception";
				}
			} finally {
				// Cleared first, so SendNotificationDownloading and the stub already see the
				// transfer as over while the streams are being closed.
				setDownload(false);

				try {
					if (null != outfile)
						outfile.close();
					if (null != bufferInStream)
						bufferInStream.close();
					if (null != m_DownLoadSocket) {
						if (m_DownLoadSocket.isConnected())
							m_DownLoadSocket.close();
						m_DownLoadSocket = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Socket downloads report the byte count last stored on the item to the info
				// server, then stop the keep-alive thread and close the info socket; HTTP
				// downloads never opened either.
				if (!item.GetMobile()) {
					try {
						// 다운로드 End
						SocketEndDownLoad(Long.parseLong(item.GetPurchaseIDX()),
								Long.parseLong(item.GetBBsIDX()),
								Long.parseLong(item.GetFileIDX()),
								item.GetDownloadedSize());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						stopUpDateThread();
						InfoSocketLogout(); // 인포소켓 종료.
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (nErrorCode != -1) {
					// A finished file is marked complete and, after 500 ms, handler message 1
					// moves on to the next queued item.
					if (nErrorCode == 999) {
						item.SetDownloadedSize(Long.parseLong(item.GetFilesize()));
						item.SetStatus(ItemDownload.IsComplemented);
						try {
							sendListUpDate(item);
						} catch (RemoteException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}

						m_Handler.sendEmptyMessageDelayed(1, 500);
					} else if (nErrorCode == 3 || nErrorCode == 0) {
						item.SetStatus(ItemDownload.IsStoped);
						try {
							sendListUpDate(item);
						} catch (RemoteException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Only codes 0 and 1000 have an effect in sendErrorMsg; 3 and 999 pass through
					// it unused.
					sendErrorMsg(strErrorMsg, nErrorCode, m_nDownFileArrIdx);
				}
			}
		}
	};

	/**
	 * Prepares one item when no download runs: marks it initialising, builds and checks the target
	 * path, takes the existing file length as resume point, completes at once if the file is
	 * already whole, checks free space, and finally posts handler message 2 so DownloadSocket runs
	 * for the item's index. Calls made while a download runs are ignored.
	 */
	void StartDownLoadSet(String strFileIdx) {
		ItemDownload item = null;
		try {

			if (!m_bDownload) {
				int nCount = m_arrItem.size();
				for (int i = 0; i < nCount; i++) {
					if (strFileIdx.equals(m_arrItem.get(i).GetFileIDX())) {
						item = m_arrItem.get(i);
						m_nDownFileArrIdx = i;
						m_strDownFileIdx = item.GetFileIDX();
						break;
					}
				}

				if (null != item) {
					// 다운로드 정보 업데이트
					item.SetStatus(ItemDownload.IsIniting);
					sendListUpDate(item);

					String strBasePath = item.GetSDCard() ? m_strExSDCardPath
							: m_strSDCardPath;
					// Folder is base plus item path and the file is folder plus name, both joined
					// by plain concatenation, so the item path has to bring its own separators.
					m_strDirectory = strBasePath;
					m_strDirectory += item.GetPath();
					// Rejects names such as ../x that resolve outside the storage base; the
					// IOException marks the item errored below.
					if (!isInsideDirectory(new File(strBasePath), new File(
							m_strDirectory + item.GetFilename())))
						throw new IOException("잘못된 파일 경로입니다.");
					File dir = new File(m_strDirectory);
					dir.mkdirs();

					RandomAccessFile outfile = new RandomAccessFile(m_strDirectory
							+ item.GetFilename(), "rw");
					// Length of a partial file becomes the resume offset; a missing file is
					// created empty and gives 0.
					item.SetDownloadedSize(outfile.length());

					outfile.close();
					if (item.GetDownloadedSize() == Long.parseLong(item
							.GetFilesize())) { // 이미 다운로드가 다되어 있다면..
						item.SetStatus(ItemDownload.IsComplemented);
						sendListUpDate(item);
						m_Handler.sendEmptyMessageAtTime(1, 500);
						return;
					}
					
					long aVailableMemory;
					if(item.GetSDCard())
						aVailableMemory = SDCardManager.getAvailableExternalMemorySize();
					else
						aVailableMemory = SDCardManager.getAvailableInternalMemorySize(getApplicationContext());
					
					
					// Only the missing bytes have to fit: a 1000-byte file with 400 bytes on disk
					// needs 600 bytes free.
					long nRemainSize = Long.valueOf(item.GetFilesize())
							- item.GetDownloadedSize();
					if (aVailableMemory < nRemainSize) {
						item.SetStatus(ItemDownload.IsErrored);
						item.SetErrMsg("저장 용량이 부족합니다.");
						sendListUpDate(item);
						return;
					}

					// The network setup goes through the handler, so DownloadSocket is created and
					// executed on the main thread whatever thread called this method.
					Message msg = m_Handler.obtainMessage();
					msg.what = 2;
					msg.arg1 = m_nDownFileArrIdx;
					m_Handler.sendMessage(msg);
				}
			}
		} catch (IOException e) {
			// Any failure here, including the path check, marks the item errored with the
			// exception message and publishes it.
			e.printStackTrace();
			try {
				item.SetStatus(ItemDownload.IsErrored);
				item.SetErrMsg(e.getMessage());
				sendListUpDate(item);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				item.SetStatus(ItemDownload.IsErrored);
				item.SetErrMsg(e.getMessage());
				sendListUpDate(item);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Compares canonical paths, which resolve dot segments and links; the separator appended to
	 * the base stops /sd/Movie from matching a sibling such as /sd/MovieX/a, so only paths below
	 * the base pass.
	 */
	private static boolean isInsideDirectory(File base, File target)
			throws IOException {
		String strBase = base.getCanonicalPath();
		String strTarget = target.getCanonicalPath();
		if (!strBase.endsWith(File.separator))
			strBase += File.separator;
		return strTarget.startsWith(strBase);
	}

	/**
	 * Besides the field, the flag is written with commit to the private preferences file "down"
	 * under key "down", so it can be read outside this service.
	 */
	public void setDownload(boolean bDownloading){
		m_bDownload = bDownloading;
		
		SharedPreferences pref = getSharedPreferences("down",MODE_PRIVATE);
		  SharedPreferences.Editor editor =pref.edit();
		  editor.putBoolean("down", bDownloading);
		  editor.commit();
		
	}

	@Override
	public void onCreate() {

		if (m_NediskData == null)
			m_NediskData = new MyData();

		// 다운로드 설정
		m_bUse3G = false;
		m_bUseSDCard = false;
		setDownload(false);

		// 파일 경로 세팅.
		m_strDirectory = "";
		m_strSDCardPath = SDCardManager.getSDCardPath(false)
				+ getString(R.string.PATH_Movie);
		
		// Without an external card both bases are the same folder, so items flagged for the SD
		// card are written to internal storage.
		if( SDCardManager.getExtSDCardPath() == null ) {
			m_strExSDCardPath = m_strSDCardPath;
		} else {
			m_strExSDCardPath = SDCardManager.getSDCardPath(true)
					+ getString(R.string.PATH_Movie);
		}
		
		// 다운로드 파일 인덱스
		m_strDownFileIdx = "";
		m_nDownFileArrIdx = 0;

		// 다운로드 서비스 종료를 위한 브로드캐스트
		registerReceiver(myServiceBroadcastReceiver, new IntentFilter(
				StopReciver));

		// The same receiver gets a second filter and so hears both actions; one unregisterReceiver
		// call removes both registrations.
		registerReceiver(myServiceBroadcastReceiver, new IntentFilter(
				LoginSaveReciver));

		// The saved queue is loaded only when the list is still empty.
		if (m_arrItem == null || m_arrItem.size() == 0)
			LoadItemDownload();
	}

	// 브로드 케스트 리시버
	public class MyServiceBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// 서비스 종료
			if (StopReciver.equals(action)) {

				// 다운로드 중이라면.. 멈추기
				if (m_bDownload) {
					// Same stop steps as the stub's StopDownload, plus marking the current item
					// stopped so its state is saved before the process ends.
					setDownload(false);
					stopUpDateThread();
					stopDownThread();
					ItemDownload item = m_arrItem.get(m_nDownFileArrIdx);
					item.SetStatus(ItemDownload.IsStoped);
					try {
						sendListUpDate(item);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

				unregisterReceiver(myServiceBroadcastReceiver);
				SaveItemDownload();
				stopSelf();
				// The queue is saved just above because killing the process ends it without any
				// further lifecycle callbacks.
				android.os.Process.killProcess(android.os.Process.myPid());
			}

			if (LoginSaveReciver.equals(action)) {

			}
		}
	}

	/**
	 * Code 0 goes to every client through onCallbackDownloadError; code 1000 posts handler message
	 * 0 with the index in a bundle after 500 ms, which calls StartDownLoadSet for that item again
	 * with no limit on attempts; other codes do nothing.
	 */
	public void sendErrorMsg(String strMsg, int nErrorCode, int Index) {
		// 다운로드 오류 콜백 : nErrornCode 0 이면 wifi가 아닐 때. 1000이면 그 밖의 다운로드 오류 이므로,
		// 다시 다운로드 를 시작.

		Message msg;
		switch (nErrorCode) {
		case 0:
			try {
				int nCount = mCallbacks.beginBroadcast();
				for (int i = 0; i < nCount; i++) {
					mCallbacks.getBroadcastItem(i).onCallbackDownloadError(strMsg,
							nErrorCode, Index);
				}
				mCallbacks.finishBroadcast();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 1000:
			msg = m_Handler.obtainMessage();
			msg.what = 0;

			Bundle bundle = new Bundle();
			bundle.putInt("Index", Index);
			msg.setData(bundle);
			m_Handler.sendMessageDelayed(msg, 500);
		}
		return;
	}

	/**
	 * Each send method walks all registered callbacks between beginBroadcast and finishBroadcast,
	 * prints a failing callback's exception, and then rewrites the queue file.
	 */
	public void sendListAdd(ItemDownload item) throws RemoteException {

		try {
			// 다른 Activity 에 Refresh
			int nCount = mCallbacks.beginBroadcast();
			for (int i = 0; i < nCount; i++) {
				mCallbacks.getBroadcastItem(i).onCallbackListAdd(item);
			}
			mCallbacks.finishBroadcast();

		} catch (Exception e) {
			e.printStackTrace();
		}

		SaveItemDownload();
	}

	public void sendListRemove(String strFileIdx) throws RemoteException {
		try {
			// 다른 Activity 에 Refresh
			int nCount = mCallbacks.beginBroadcast();
			for (int i = 0; i < nCount; i++) {
				mCallbacks.getBroadcastItem(i).onCallbackListRemove(strFileIdx);
			}

			mCallbacks.finishBroadcast();
		} catch (Exception e) {
			e.printStackTrace();
		}
		SaveItemDownload();
	}

	public void sendListInsert(int nIndex, ItemDownload item)
			throws RemoteException {
		try {
			// 다른 Activity 에 Refresh
			int nCount = mCallbacks.beginBroadcast();

			for (int i = 0; i < nCount; i++) {
				mCallbacks.getBroadcastItem(i).onCallbackListInsert(nIndex, item);
			}
			mCallbacks.finishBroadcast();
		} catch (Exception e) {
			e.printStackTrace();
		}
		SaveItemDownload();
	}

	public void sendListClear() throws RemoteException {
		// 다른 Activity 에 Refresh
		try {
			int nCount = mCallbacks.beginBroadcast();
			for (int i = 0; i < nCount; i++) {
				mCallbacks.getBroadcastItem(i).onCallbackListClear();
			}
			mCallbacks.finishBroadcast();
		} catch (Exception e) {
			e.printStackTrace();
		}
		SaveItemDownload();
	}

	/**
	 * Unlike the other send methods this one saves only for errored, stopped and completed items;
	 * downloading updates refresh the progress notification instead, so the once-a-second progress
	 * is not written to disk.
	 */
	public void sendListUpDate(ItemDownload item) throws RemoteException {
		try {
			// 다른 Activity 에 Refresh
			int nCount = mCallbacks.beginBroadcast();
			for (int i = 0; i < nCount; i++) {
				mCallbacks.getBroadcastItem(i).onCallbackListUpDate(item);
			}
			mCallbacks.finishBroadcast();
		} catch (Exception e) {
			e.printStackTrace();
		}

		switch (item.GetStatus()) {
		case ItemDownload.IsDownloading:
			CancelNotificationDownloadComplement();
			SendNotificationDownloading(item.GetFilename(),
					item.GetDownloadedSize(),
					Long.parseLong(item.GetFilesize()));
			break;
		// Errored and stopped fall through into the completed case: they cancel the progress
		// notification and then save.
		case ItemDownload.IsErrored:
		case ItemDownload.IsStoped:
			CancelNotificationDownloading();
		case ItemDownload.IsComplemented:
			SaveItemDownload();
			break;
		}
	}

	public void sendListReset() throws RemoteException {
		try {
			// 다른 Activity 에 Refresh
			int nCount = mCallbacks.beginBroadcast();
			for (int i = 0; i < nCount; i++) {
				mCallbacks.getBroadcastItem(i).onCallbackListReset();
			}
			mCallbacks.finishBroadcast();
		} catch (Exception e) {
			e.printStackTrace();
		}

		SaveItemDownload();
	}

	/**
	 * Each call makes a new worker and replaces the reference, so stopDownThread can only
	 * interrupt the latest one.
	 */
	public void startDownThread() {
		m_downThread = new Thread(backProcessing);
		m_downThread.start();
	}

	/**
	 * The interrupt wakes the worker's 1 ms sleep; a socket read in progress ends only on its
	 * timeout or when the loop next sees the cleared flag.
	 */
	public void stopDownThread() {
		if (m_downThread != null) {
			if (m_downThread.isAlive()
					|| !m_downThread.isInterrupted())
				m_downThread.interrupt();
			m_downThread = null;
		}
	}

	// 업데이트용 스레드 (10초마다 전송한다)
	public void startUpDateThread() {
		m_UpDateThread = new Thread(UpDatePaket);
		m_UpDateThread.start();
	}

	public void stopUpDateThread() {
		if (m_UpDateThread != null) {
			if (m_UpDateThread.isAlive() || !m_UpDateThread.isInterrupted())
				m_UpDateThread.interrupt();
			m_UpDateThread = null;
		}
	}

	/**
	 * Picks a fallback host by first letter: IDs starting with A to N in either case, such as
	 * alice, get m_strIp1; others such as zed, IDs starting with a digit and an empty ID get
	 * m_strIp2.
	 */
	private String getAppServerURL(String userID) {
		String ret = null;
		Pattern pattern = Pattern.compile("(?i)^[A-N]");

		Matcher matcher = pattern.matcher(userID);

		boolean check = matcher.find();

		if (check) {
			ret = m_strIp1;
		} else {
			ret = m_strIp2;
		}

		return ret;

	}

	/**
	 * Asks the web server for the user's info server (encrypted JSON with error, IP and Port),
	 * falls back to getAppServerURL and m_nPort on an error flag or any failure, connects, sends
	 * an authentication frame carrying the process value, and returns the result parsed from the
	 * reply, or -1 if the stream had ended.
	 */
	public int InfoSocketLogin(int process) throws IOException {
		InetAddress serverAddr = null;

		String strIP = "";
		int nPort = m_nPort;

		try {				
			String strUrl = String.format("%s&UserID=%s",
					getString(R.string.HTTP_SorketInfo),
					m_LoginInfo.GetUserID());
			String strDec = MobileCipher.decrypt(HttpManager
					.GetXmlFromUrl(strUrl));

			JSONObject object = new JSONObject(strDec);

			if (object.getBoolean("error")) {
				strIP = getAppServerURL(m_LoginInfo.GetUserID());
				nPort = m_nPort;
			} else {
				nPort = object.getInt("Port");
				strIP = object.getString("IP");
			}

		} catch (Exception e) {
			e.printStackTrace();
			strIP = getAppServerURL(m_LoginInfo.GetUserID());
			nPort = m_nPort;
		}
		
		Log.i("123", "ip : " + strIP);
		Log.i("123", "port : " + nPort);
		
		serverAddr = InetAddress.getByName(strIP);

		// An existing socket is reused; only new buffered streams are wrapped around it.
		if (null == m_InfoSocket)
			m_InfoSocket = new Socket(serverAddr, nPort);
		
		Log.i("123", "soocket connect");

		// 인풋 스트림
		m_InputStream = new BufferedInputStream(m_InfoSocket.getInputStream());
		// 아웃풋 스트림
		m_OutputStream = new BufferedOutputStream(
				m_InfoSocket.getOutputStream());

		// 로그인
		// 공통
		PaketInfoAuth info = new PaketInfoAuth();
		info.setUID(Long.parseLong(m_LoginInfo.GetUserIDX()));
		info.setUserID(m_LoginInfo.GetUserID());
		info.setUserPW(m_LoginInfo.GetEncodedUserPW());
		info.setProcess(process);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(out);

		// Frame layout used by every packet here: int code, int total length, int payload length,
		// payload, then four trailer bytes; the total is payload plus 16, so a 40-byte payload
		// gives 4+4+4+40+4 = 56.
		data.write(ByteUtils.intToByteArray(600));
		data.write(ByteUtils.intToByteArray(info.data.length + 8 * 2));
		data.write(ByteUtils.intToByteArray(info.data.length));
		data.write(info.data);
		data.write('E');
		data.write('P');
		data.write('C');
		data.write(0);

		byte[] byPacket = out.toByteArray();

		m_OutputStream.write(byPacket, 0, byPacket.length);
		m_OutputStream.flush();

		// One read of at most 1024 bytes is taken as the whole reply and parsed as it is.
		byte[] byRead = new byte[1024];
		int nRead = m_InputStream.read(byRead);

		int result = -1;
		if (nRead >= 0) {
			PaketInfoAuth infoAuth = new PaketInfoAuth(byRead, nRead);
			result = infoAuth.getResult();
		}
		return result;
	}

	/**
	 * Closes and nulls both streams and then the socket, so the next InfoSocketLogin opens a fresh
	 * connection; with nothing open the method does nothing.
	 */
	public void InfoSocketLogout() throws IOException {
		if (m_InputStream != null) {
			m_InputStream.close();
			m_InputStream = null;
		}
		if (m_OutputStream != null) {
			m_OutputStream.close();
			m_OutputStream = null;
		}

		if (m_InfoSocket != null) {
			if (m_InfoSocket.isConnected()) {
				m_InfoSocket.close();
			}
			m_InfoSocket = null;
		}
	}

	/**
	 * Sends the prepare request (code 801) for one file and returns the raw reply, or null when
	 * the stream had ended; DownloadSocket accepts only result 4. InfoSocketLogin must have opened
	 * the streams first.
	 */
	public byte[] DownloadPre(long nPuchaseIdx, long nBoardIdx, long nFileIdx)
			throws IOException {

		// 정보 요청
		PaketLoadDownPre predown = new PaketLoadDownPre();
		predown.setFileType(0);
		predown.setBoardIndex_(nPuchaseIdx);
		predown.setBoardIndex(nBoardIdx);
		predown.setFileIdx(nFileIdx);

		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(byteOutputStream);

		int nSize = predown.data.length + 8 * 2;

		data.write(ByteUtils.intToByteArray(801));
		data.write(ByteUtils.intToByteArray(nSize));
		data.write(ByteUtils.intToByteArray(predown.data.length));
		data.write(predown.data);
		data.write('E');
		data.write('P');
		data.write('C');
		data.write(0);

		// The length written, payload plus 16, is the whole frame built above.
		m_OutputStream
				.write(byteOutputStream.toByteArray(), 0, predown.data.length + 16);
		m_OutputStream.flush();

		byte[] byRead = new byte[1024];
		int nRead = m_InputStream.read(byRead);
		byte[] byInfo = null;
		if (nRead >= 0) {
			byInfo = new byte[nRead];
			System.arraycopy(byRead, 0, byInfo, 0, byInfo.length);
		}
		return byInfo;
	}

	/**
	 * Sends the data-server request (code 802) with the board, purchase and file indexes and the
	 * resume offset, and returns the raw reply of one read, or null when the stream had ended.
	 */
	public byte[] getSocketInfo(long nBoardIndex, long nPurchaseIdx,
			long nFileSize, long nFileIdx, long nDownStartPoint)
			throws IOException {
		PaketDownLoad loadDown = new PaketDownLoad();
		loadDown.setFileType(0);
		loadDown.setBoardIndex(nBoardIndex);
		loadDown.setBoardIndex_(nPurchaseIdx);
		loadDown.setFileIdx(nFileIdx);
		loadDown.setDownStartPoint(nDownStartPoint);

		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(byteOutputStream);

		data.write(ByteUtils.intToByteArray(802));
		data.write(ByteUtils.intToByteArray(loadDown.data.length + 8 * 2));
		data.write(ByteUtils.intToByteArray(loadDown.data.length));
		data.write(loadDown.data);
		data.write('E');
		data.write('P');
		data.write('C');
		data.write(0);

		m_OutputStream.write(byteOutputStream.toByteArray(), 0,
				loadDown.data.length + 8 * 2);
		m_OutputStream.flush();

		byte[] byRead = new byte[1024];
		int nRead = m_InputStream.read(byRead);
		byte[] byInfo = null;
		if (nRead >= 0) {
			byInfo = new byte[nRead];
			System.arraycopy(byRead, 0, byInfo, 0, byInfo.length);
		}
		return byInfo;
	}

	/**
	 * Keep-alive frame with an empty payload: code 500, total 16, payload length 0 and the
	 * trailer, 16 bytes in all; no reply is read.
	 */
	public void SocketUpdate() throws IOException {

		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(byteOutputStream);

		data.write(ByteUtils.intToByteArray(500));
		data.write(ByteUtils.intToByteArray(8 * 2));
		data.write(ByteUtils.intToByteArray(0));
		data.write('E');
		data.write('P');
		data.write('C');
		data.write(0);

		m_OutputStream.write(byteOutputStream.toByteArray());
		m_OutputStream.flush();
	}

	/**
	 * Reports the end of a socket download as the byte range 0 to SizeEnd (code 803); no reply is
	 * read.
	 */
	public void SocketEndDownLoad(long nPurchaseIdx, long nBoardIndex,
			long FileIdx, long SizeEnd) throws IOException {

		PaketEndDownLoad downend = new PaketEndDownLoad();
		downend.setFileType(0);
		downend.setPurchaseIdx(nPurchaseIdx);
		downend.setBoardIndex(nBoardIndex);
		downend.setFileIdx(FileIdx);
		downend.setSizeBegin(0);
		downend.setSizeEnd(SizeEnd);

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(output);

		data.write(ByteUtils.intToByteArray(803));
		data.write(ByteUtils.intToByteArray(downend.data.length + 8 * 2));
		data.write(ByteUtils.intToByteArray(downend.data.length));
		data.write(downend.data);
		data.write('E');
		data.write('P');
		data.write('C');
		data.write(0);

		m_OutputStream.write(output.toByteArray(), 0, downend.data.length + 8
				* 2);
		m_OutputStream.flush();
	}
	
	/**
	 * Rewrites download.dat in the data folder on internal storage with the whole queue as a JSON
	 * array; a JSON error returns before the file is touched.
	 */
	public void SaveItemDownload() {

		JSONArray arrItem;
		try {

			arrItem = new JSONArray();
			
			int nCount = m_arrItem.size();
			for (int i = 0; i < nCount; i++) {
				ItemDownload item = m_arrItem.get(i);

				JSONObject object = new JSONObject();
				object.put("BBsIDX", item.GetBBsIDX());
				object.put("MobileBBSIDX", item.GetMobileBBsIDX());
				object.put("FileIDX", item.GetFileIDX());
				// File names and error messages are URL-encoded with the default charset and
				// decoded the same way by LoadItemDownload; the speed value is stored under the
				// key DownloadOffset.
				object.put("FileName", URLEncoder.encode(item.GetFilename()));
				object.put("FileSize", item.GetFilesize());
				object.put("DownloadedSize", item.GetDownloadedSize());
				object.put("DownloadOffset", item.GetDownloadSpeed());
				object.put("Status", item.GetStatus());
				object.put("ErrMsg", URLEncoder.encode(item.GetErrMsg()));
				object.put("SDCard", item.GetSDCard());
				object.put("Mobile", item.GetMobile());
				object.put("Path", item.GetPath());
				arrItem.put(object);
			}


		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		String strData = arrItem.toString();
		
		String strPath = SDCardManager.getSDCardPath(false) + getString(R.string.PATH_Data);
		String strFilepath = strPath + "download.dat";
		File file = new File(strPath);
		file.mkdirs();

		File outfile = new File(strFilepath);
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(outfile);
			fos.write(strData.getBytes());
		} catch (IOException e) {
            e.printStackTrace();  
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads download.dat whole, parses the JSON array written by SaveItemDownload and appends each
	 * item to the queue; a missing file leaves the queue empty, and a bad entry stops loading with
	 * the earlier items kept.
	 */
	public void LoadItemDownload() {

		String strPath = SDCardManager.getSDCardPath(false) + getString(R.string.PATH_Data);
		String strFilepath = strPath + "download.dat";
		
		ByteArrayOutputStream strBuffer = new ByteArrayOutputStream();

		try {
			File inFile = new File(strFilepath);
			FileInputStream input = new FileInputStream(inFile);
			while (true) {
				byte[] byRead = new byte[1024];
				int nLen = input.read(byRead);
				if (nLen <= 0)
					break;
				strBuffer.write(byRead, 0, nLen);
			}
			input.close();

			String strData = strBuffer.toString().trim();
			
			JSONArray arrItem = new JSONArray(strData);
			int nCount = arrItem.length();
			for (int i = 0; i < nCount; i++) {
				ItemDownload item = new ItemDownload();

				JSONObject object = new JSONObject(arrItem.getJSONObject(i)
						.toString());
				item.SetBBsIDX(object.getString("BBsIDX"));
				item.SetMobileBBsIDX(object.getString("MobileBBSIDX"));
				item.SetFileIDX(object.getString("FileIDX"));
				item.SetFilename(URLDecoder.decode(object.getString("FileName")));
				item.SetFilesize(object.getString("FileSize"));
				item.SetDownloadedSize(object.getLong("DownloadedSize"));
				item.SetDownloadSpeed(object.getLong("DownloadOffset"));
				item.SetStatus(object.getInt("Status"));
				item.SetErrMsg(URLDecoder.decode(object.getString("ErrMsg")));
				item.SetSDCard(object.getBoolean("SDCard"));
				item.SetMobile(object.getBoolean("Mobile"));
				item.SetPath(object.getString("Path"));

				// sendListAdd also saves, so the file is rewritten once for each loaded item.
				m_arrItem.add(item);
				sendListAdd(item);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(getClass().getSimpleName(), "onBind()");
		// Every bind returns the same stub, so all clients share one queue and one download.
		return WebhardStub;
	}

	public boolean onUnbind(Intent intent) {
		Log.d(getClass().getSimpleName(), "onUnbind()");
		return super.onUnbind(intent);
	}

	public void onRebind(Intent intent) {
		Log.d(getClass().getSimpleName(), "onRebind()");
		super.onRebind(intent);
	}

	@Override
	public void onDestroy() {
		Log.d(getClass().getSimpleName(), "onDestroy()");
		// Stops both threads and removes the receiver registered in onCreate.
		stopUpDateThread();
		stopDownThread();
		unregisterReceiver(myServiceBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Network setup for one queued item: onPreExecute drops any old data and info sockets,
	 * doInBackground decides between HTTP streaming and a socket transfer, and onPostExecute
	 * starts the matching threads or publishes the failure. doInBackground returns one of nFalse,
	 * nSocket and nHttp.
	 */
	class DownloadSocket extends AsyncTask<Integer, Void, Integer> {
		ItemDownload item = null;
		int nFalse = -1;
		int nSocket = 0;
		int nHttp = 1;

		@Override
		protected void onPreExecute() {
			if (m_DownLoadSocket != null) {
				try {
					if (m_DownLoadSocket.isConnected())
						m_DownLoadSocket.close();

					m_DownLoadSocket = null;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			try {
				InfoSocketLogout();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// The lock is held for the whole exchange, so stub calls that change the queue wait
			// until it finishes.
			synchronized (m_Object) {
				item = m_arrItem.get(params[0]);
				item.SetStatus(1);

				try {

					// Purchase check: user ID and password are encrypted with MobileCipher and
					// sent with the board index, mobile flag and mobile indexes; the JSON reply
					// tells whether there is an error and whether the file is served for mobile
					// streaming.
					JSONObject object = HttpManager
							.GetJSonFromUrl(String
									.format("%s&UserID=%s&UserPW=%s&bbsIdx=%s&mobile=%d&m_bbsIdx=%s&m_fileIdx=%s",
											getString(R.string.HTTP_PurchaseCheck),
											MobileCipher.encrypt(m_LoginInfo
													.GetUserID()),
											MobileCipher.encrypt(m_LoginInfo
													.GetUserPW()), item
													.GetBBsIDX(), (item
													.GetMobile()) ? 1 : 0, item
													.GetMobileBBsIDX(), item
													.GetFileIDX()));

					if (null == object) {
						item.SetStatus(-1);
						item.SetErrMsg("알수 없는 오류");
						return nFalse;
					}

					if (object.getBoolean("error")) {
						item.SetStatus(-1);
						item.SetErrMsg(object.getString("error_msg"));
						return nFalse;
					}

					// 모바일 일 경우
					if (object.getBoolean("mobile")) {
						// Mobile files only need the streaming URL, so the socket login and server
						// requests below are skipped.
						item.SetMobile(true);
						item.SetStreaming(object.getString("mf_file"));
						// Return Http
						return nHttp;
					}

					// 모바일 아닐 경우
					item.SetMobile(false);
					item.SetPurchaseIDX(object.getString("PurchasesIdx"));
					
					Log.i("123", "SocketLogin");
					
					// The info login has to return 1; other codes are turned into a message by
					// DataErrorMsg.
					int LoginResult = InfoSocketLogin(0x01);
					if (LoginResult != 1) {
						item.SetStatus(-1);
						item.SetErrMsg(DataErrorMsg.getLoginResultMsg(LoginResult));
						return nFalse;
					}

					Log.i("123", "DownloadPre");
					// 다운 정보 게시물 번호 요청
					byte[] byDownPre = DownloadPre(
							Long.parseLong(item.GetPurchaseIDX()),
							Long.parseLong(item.GetBBsIDX()),
							Long.parseLong(item.GetFileIDX()));
					if (null == byDownPre) {
						item.SetStatus(-1);
						item.SetErrMsg("서버의 파일이 없습니다.");
						return nFalse;
					}

					Log.i("123", "PaketLoadDownPre");
					PaketLoadDownPre downpre = new PaketLoadDownPre(byDownPre,
							byDownPre.length);
					// The prepare step counts as successful only with result 4.
					if (downpre.getResult() != 4) {
						item.SetStatus(-1);
						item.SetErrMsg("파일 정보를 가져오지 못하였습니다. : "
								+ downpre.getResult());
						return nFalse;
					}

					// 다운 받을 서버 정보 받아오기
					byte[] byInfo = getSocketInfo(
							Long.parseLong(item.GetBBsIDX()),
							Long.parseLong(item.GetPurchaseIDX()),
							Long.parseLong(item.GetFilesize()),
							Long.parseLong(item.GetFileIDX()),
							item.GetDownloadedSize());

					if (null == byInfo) {
						item.SetStatus(-1);
						item.SetErrMsg("파일 정보를 가져오지 못하였습니다. null");
						return nFalse;
					}

					
					int nCode = ByteUtils.byteArrayToInt(byInfo);
					if (nCode == 806) { // 정액제 중복접속
						// In this reply the message length is the int at byte 8 and the text
						// starts at byte 12.
						int nSize = ByteUtils.byteArrayToInt(byInfo, 8);
						byte[] byMsg = new byte[nSize];
						System.arraycopy(byInfo, 12, byMsg, 0, byMsg.length);
						String strErrorMsg = new String(byMsg).trim();
						item.SetStatus(-1);
						item.SetErrMsg("정액제 중복 접속 : " + strErrorMsg);
						return nFalse;
					}
					
					Log.i("123", "PaketDownLoad");
					PaketDownLoad loadDown = new PaketDownLoad(byInfo,
							byInfo.length);
					if (loadDown.getResult() != 4) {
						item.SetStatus(-1);
						item.SetErrMsg(DataErrorMsg
								.getDownloadResultMsg(loadDown.getResult()));
						return nFalse;
					}

					// Server info is six comma-separated numbers: the first four joined with dots
					// form the host, and the last two are the port's high and low byte, so
					// trailing parts 4 and 1 give 4*256+1 = 1025.
					String strIpPort = loadDown.getServerInfo().trim();
					String[] strIpPorts = strIpPort.split(",");
					String strIp = String.format("%s.%s.%s.%s", strIpPorts[0],
							strIpPorts[1], strIpPorts[2], strIpPorts[3]);
					int nPort = Integer.parseInt(strIpPorts[5])
							+ (Integer.parseInt(strIpPorts[4]) * 256);

					// Send Download Socket
					Log.i("123", "IP : " + strIp);
					Log.i("123", "PORT : " + nPort);
					m_DownLoadSocket = new Socket(strIp, nPort);
					// The read timeout makes backProcessing's reads fail instead of blocking when
					// the server stalls.
					m_DownLoadSocket.setSoTimeout(m_nTimeOut);
					m_DownLoadSocket.setTcpNoDelay(true);

					if (m_DownLoadSocket.isConnected()) {
						return nSocket;
					}

					item.SetStatus(-1);
					item.SetErrMsg("다운로드 로그인 실패");
					return nFalse;

				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Any exception ends here with a generic message and the failure result.
				item.SetStatus(-1);
				item.SetErrMsg("파일 정보를 가져오지 못하였습니다.");
				return nFalse;
			}

		}

		@Override
		protected void onPostExecute(Integer result) {

			// Socket downloads also start the keep-alive thread for the info socket; HTTP
			// downloads only start the worker; failures just publish the item with the status set
			// in doInBackground.
			if (result == nSocket) {
				setDownload(true);
				startUpDateThread();
				startDownThread();
			} else if (result == nHttp) {
				setDownload(true);
				startDownThread();
			} else if (result == nFalse) {
				try {
					sendListUpDate(item);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		protected void onCancelled() {
		}

	}

	/**
	 * Created on the service's main thread, so these messages and DownloadSocket.execute run
	 * there. 0 retries the item at the bundled index, 1 moves to the next item or shows the
	 * completion notification at the end of the queue, 2 starts DownloadSocket for arg1.
	 */
	private Handler m_Handler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0: {
					int nIndex = msg.getData().getInt("Index");
					if (nIndex < m_arrItem.size()) {
						StartDownLoadSet(m_arrItem.get(nIndex).GetFileIDX());
					}
					break;
				}
				case 1: {
					int nCount = m_arrItem.size();

					// With 3 items and index 2 the index becomes 3, past the last position, so the
					// queue counts as finished.
					m_nDownFileArrIdx += 1;
					if (m_nDownFileArrIdx <= nCount - 1) {
						StartDownLoadSet(m_arrItem.get(m_nDownFileArrIdx)
								.GetFileIDX());
					} else {
						CancelNotificationDownloading();
						SendNotificationDownloadComplement();
					}
					break;
				}
				case 2: {
					new DownloadSocket().execute(msg.arg1);
					break;
				}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Draws the ongoing progress notification with a custom layout; when no download is flagged it
	 * cancels the notification instead, so a late update after a stop does not bring it back.
	 */
	public void SendNotificationDownloading(String strName, long nDownSize,
			long nFileSize) {
		if (!m_bDownload) {
			CancelNotificationDownloading();
		} else {

			CancelNotificationDownloadComplement();
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					this);
			builder.setTicker("다운로드 시작");
			builder.setContentTitle(strName);
			builder.setContentText(strName);

			RemoteViews contentView = new RemoteViews(getPackageName(),
					R.layout.item_down_notification);
			contentView.setTextViewText(R.id.txtNotiName, strName);

			builder.setWhen(new Date().getTime());
			Context context = getApplicationContext();

			// 노티피케이션 다운로드 % 설정
			long nPercent = 0;
			// Percent uses whole numbers: 250 of 1000 bytes gives 25.
			if (nDownSize > 0)
				nPercent = (100 * nDownSize) / (nFileSize);

			contentView.setProgressBar(R.id.proBarNoti, 100, ((int) nPercent),
					false);
			contentView.setTextViewText(
					R.id.txtPerCentNoti,
					SDCardManager.bytesToSize(Long.valueOf(nDownSize), 2) + "/"
							+ SDCardManager.bytesToSize(Long.valueOf(nFileSize), 2)
							+ "(" + nPercent + "%)");

			// LTE is tested before the general mobile check because is3GCheck is true for any
			// connected mobile network.
			if (is4GCheck()) {
				contentView.setImageViewResource(R.id.imgNoti, R.drawable.logo_4g);
				builder.setSmallIcon(R.drawable.logo_4g);
			} else if (is3GCheck()) {
				contentView.setImageViewResource(R.id.imgNoti, R.drawable.logo_3g);
				builder.setSmallIcon(R.drawable.logo_3g);
			} else if (isWifiCheck()) {
				contentView.setImageViewResource(R.id.imgNoti,
						R.drawable.logo_wifi);
				builder.setSmallIcon(R.drawable.logo_wifi);
			} else {
				contentView.setImageViewResource(R.id.imgNoti, R.drawable.logo_no);
				builder.setSmallIcon(R.drawable.logo_no);
			}

			// From Honeycomb on the custom view goes on the builder; older releases get it
			// assigned to the built notification below.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				builder.setContent(contentView);

			builder.setOngoing(true);
			builder.setAutoCancel(false);
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			Intent notiIntent = new Intent(this, TabActivityMain.class);
			// The two notifications' intents differ only in SendCode, 10 here and 11 for
			// completion; FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent
			// with the same request code.
			notiIntent.putExtra("SendCode", 10);
			notiIntent.putExtra("LoginInfo", m_LoginInfo);
			PendingIntent launchIntent = PendingIntent.getActivity(context,
					Noti_Downloading_Ref, notiIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(launchIntent);

			Notification not = builder.build();

			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
				not.contentView = contentView;

			manager.notify(Noti_Downloading_Ref, not);
		}

	}

	private void CancelNotificationDownloading() {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(Noti_Downloading_Ref);
	}

	/**
	 * Replaces the progress notification with a dismissable completion notice that opens
	 * TabActivityMain.
	 */
	public void SendNotificationDownloadComplement() {
		CancelNotificationDownloading();

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setTicker("다운로드가 완료되었습니다.");

		builder.setContentTitle(getString(R.string.app_name));
		builder.setContentText("다운로드 완료");
		builder.setOngoing(false);
		builder.setAutoCancel(true);
		builder.setWhen(new Date().getTime());
		Context context = getApplicationContext();

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notiIntent = new Intent(this, TabActivityMain.class);
		notiIntent.putExtra("SendCode", 11);
		notiIntent.putExtra("LoginInfo", m_LoginInfo);
		PendingIntent launchIntent = PendingIntent.getActivity(context,
				Noti_DownloadComplement_Ref, notiIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(launchIntent);

		manager.notify(Noti_DownloadComplement_Ref, builder.build());
	}

	private void CancelNotificationDownloadComplement() {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(Noti_DownloadComplement_Ref);
	}

	/**
	 * True when Wi-Fi is connected, or when neither mobile check holds but some other active
	 * network is connected.
	 */
	public boolean isWifiCheck() {
		boolean check = false;
		ConnectivityManager connect = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
		if (connect != null && connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
			NetworkInfo netInfo = connect.getActiveNetworkInfo();
			if (connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.getState() == NetworkInfo.State.CONNECTED) {
				check = true;
			} else {
				if (!is3GCheck() && !is4GCheck()) {
					if (netInfo != null
							&& netInfo.getState() == NetworkInfo.State.CONNECTED) {
						check = true;
					}
				}
			}
		}
		return check;
	}

	/**
	 * True only for a connected mobile network whose telephony type is LTE.
	 */
	public boolean is4GCheck() {
		boolean check = false;
		ConnectivityManager connect = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager service = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (connect == null || service == null)
			return false;
		if (connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
			if (connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) {
				if (service.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
					check = true;
				}
			}
		}
		return check;
	}

	/**
	 * True for any connected mobile network, LTE included.
	 */
	public boolean is3GCheck() {
		boolean check = false;
		ConnectivityManager connect = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connect != null && connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
			if (connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.getState() == NetworkInfo.State.CONNECTED) {
				check = true;
			}
		}
		return check;
	}

	/**
	 * Maps value linearly from Min_Value..Max_Value onto min_val..max_val after clamping it: from
	 * 0..10 onto 0..100, 2.5 gives 25 and 12 is clamped to 10 and gives 100. The scaled product is
	 * cut to a whole number before the division.
	 */
	public long Transfer(float Min_Value, float Max_Value, int min_val,
			int max_val, float value) {

		double Differnce = Max_Value - Min_Value;
		long ch = max_val - min_val;

		if (value < Min_Value)
			value = Min_Value;
		else if (value > Max_Value)
			value = Max_Value;

		long return_value = (long) ((long) ((value - Min_Value) * ch) / Differnce);

		return return_value + min_val;
	}
}

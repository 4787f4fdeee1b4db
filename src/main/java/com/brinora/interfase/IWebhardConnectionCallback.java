package com.brinora.interfase;

import com.brinora.data.ItemDownload;

/**
 * Local listener for connection state and the same list events as IWebhardServiceCallback, but its
 * methods declare no RemoteException.
 */
public interface IWebhardConnectionCallback {
	/**
	 * 서비스가 연결됨을 알리는 callback 함수
	 */
	public void onServiceConnected();
	
	/**
	 * 서비스가 연결해제됨을 알리는 callback 함수
	 */
	public void onServiceDisconnected();
	
	/**
	 * 다운로드 리스트에서 내용이 수정됨을 알리는 callback 함수
	 * @param item : 수정된 아이템 정보가 저장되 있는 변수
	 */
	public void onCallbackListUpDate(ItemDownload item);
	
	/**
	 * 다운로드 리스트에서 아이템이 삭제됨을 알리는 callback 함수
	 * @param strFileIdx 삭제된 아이템의 파일 고유 Id 
	 */
	public void onCallbackListRemove(String strFileIdx);
	
	/**
	 * 다운로드 리스트에서 아이템이 추가됨을 알리는 callback 함수
	 * @param item 추가된 아이템 정보가 저장되 있는 변수
	 */
	public void onCallbackListAdd(ItemDownload item);
	
	/**
	 * 다운로드 리스트에서 아이템이 입력됨을 알리는 callback 함수
	 * @param nIndex 아이템이 추가된 인덱스
	 * @param item 추가된 아이템 정보가 저장되 있는 변수 
	 */
	public void onCallbackListInsert(int nIndex, ItemDownload item);
	
	/**
	 * 다운로드 리스트가 삭제됨을 알리는 callback 함수
	 */
	public void onCallbackListClear();
	
	/**
	 * 다운로드 리스트가 초기화됨을 알리는 callback 함수
	 */
	public void onCallbackListReset();
	
	/**
	 * 다운로드 리스트 에러가 발생됨을 알리는 callback 함수
	 * @param  strMsg 에러 메세지
	 * @param  nErrorCode 에러 코드
	 * @param  nIndex 에러가 발생된 아이템 정보 
	 */
	public void onCallbackDownloadError(String strMsg, int nErrorCode, int nIndex);
}

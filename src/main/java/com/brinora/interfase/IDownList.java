package com.brinora.interfase;

/**
 * Single hook with no arguments; the implementer holds the selection itself.
 */
public interface IDownList {
	/**
	 * 선택한 downlist값을 add, delete 하는 함수
	 */
	public void addList();

}

package com.brinora.interfase;

/**
 * Takes no arguments, so the implementer must keep its own scroll state.
 */
public interface IEndlessScroll {
	/**
	 * endless scroll listener function
	 */
	public void EndlessScrollListener();
}

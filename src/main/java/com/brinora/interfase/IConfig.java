package com.brinora.interfase;

/**
 * Implementers receive each setting change as a kind code plus a flag.
 */
public interface IConfig {
	/**
	 * 설정값 변경시 
	 * @param kind
	 * @param value
	 */
	public void ConfigChange(int kind,boolean value);
}

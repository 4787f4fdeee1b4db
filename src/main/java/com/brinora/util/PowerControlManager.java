/*
 * Holds one screen-dim wake lock, created at construction, which ScreenLock acquires, ScreenUnLock
 * releases and IsScreenLocking reports on.
 */
package com.brinora.util;

import android.content.Context;
import android.os.PowerManager;

public class PowerControlManager 
{
	private Context m_Context = null;
	private android.os.PowerManager m_PowerManager = null;
	private android.os.PowerManager.WakeLock m_WakeScreenLock = null;
	
	public PowerControlManager(Context context)
	{
		m_Context = context;
		m_PowerManager = (android.os.PowerManager)m_Context.getSystemService(Context.POWER_SERVICE);
		m_WakeScreenLock = m_PowerManager.newWakeLock(android.os.PowerManager.SCREEN_DIM_WAKE_LOCK, "PowerControlManager");
	}
	
	public void ScreenLock()
	{
		try
		{
			// Wake locks are reference counted by default, so each acquire needs its own release
			// before the lock is let go.
			m_WakeScreenLock.acquire();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void ScreenUnLock()
	{
		try
		{
			// Releasing a lock that is not held throws; the exception is caught and printed.
			m_WakeScreenLock.release();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public boolean IsScreenLocking()
	{
		boolean bLock = false;
		try
		{
			bLock = m_WakeScreenLock.isHeld();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return bLock;
	}
}

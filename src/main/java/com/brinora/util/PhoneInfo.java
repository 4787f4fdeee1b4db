/*
 * Wraps TelephonyManager queries for phone number, device id, SIM serial and operator name, and
 * reads CPU and per-process memory figures by running shell commands and parsing their text
 * output. Each telephony getter fetches the service from the given Context and returns the
 * platform value as it is. The CPU reader is meant to be called repeatedly, with its previous
 * totals fed back in.
 */
package com.brinora.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PhoneInfo 
{
	// 获取本机号码
	public static String GetPhoneNumber(Context context)
	{
		TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tManager.getLine1Number();
	}
	
	// 获取本机IMEI（15位数字） Gsm:IMEI Cdma:MEID/ESN
	public static String GetDeviceID(Context context)
	{
		TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tManager.getDeviceId();
	}
	
	// 获取本机SIM卡的序列号  获取不到就返回null 
	public static String GetSimSerialNumber(Context context)
	{
		TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		return tManager.getSimSerialNumber();
	}
	
	// 获取运营商名称
	public static String GetNetworkOperatorName(Context context)
	{
		TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		String strOP = tManager.getNetworkOperatorName();
		// An empty operator name is turned into null, so callers need to test only for null.
		if(strOP == null || strOP.length() == 0)
			strOP = null;
		
		return strOP;
	}
	
	// 获取CPU的使用率，读取失败时返回null
		
	static double[] GetCpuUsage(double cpuAllUsage, double cpuAllIdle, double cpuUsage)
	{

		String[] cmd = { "/system/bin/sh", "-c", "cat /proc/stat" };
		String[] tempGroup = null;
		String tempStr = "";
		double cpuIdle = 0.0f;
		double IncpuIdle = 0.0f;
		double IncpuUsage = -1.0f;
		Runtime runtime = Runtime.getRuntime();
		Process process = null;
		
		try
		{
		    process = runtime.exec(cmd);
		    InputStream inStream = process.getInputStream();
		    InputStreamReader inStreamReader = new InputStreamReader(inStream);
		    BufferedReader bufferReader = new BufferedReader(inStreamReader);

		    if((tempStr = bufferReader.readLine()) != null)
		    {
		    	tempGroup = tempStr.split("[ ]+");
		    	
		    	// Fields 1 to 6 of the aggregate cpu line are user, nice, system, idle, iowait and
		    	// irq; all but idle count as busy time.
		    	for(int nIndex = 1; nIndex < 7; nIndex++)
		    	{
		    		if(nIndex != 4)	// 4: idle
		    			IncpuUsage += Double.parseDouble(tempGroup[nIndex]);
		    	}
		    	
		    	IncpuIdle = Double.parseDouble(tempGroup[4]);
		    	cpuIdle = IncpuIdle;
		    	// Returns the busy total, the idle total and the busy share since the previous
		    	// call. For example, a previous 1000 busy and 3000 idle with a current 1100 and
		    	// 3300 gives 100 / 400 = 0.25. Passing -1 as cpuAllUsage on the first call yields
		    	// 0.
		    	return new double[]{IncpuUsage, cpuIdle, cpuAllUsage == -1.0f? 0.0f : (IncpuUsage - cpuAllUsage)/(IncpuUsage + IncpuIdle - (cpuAllUsage + cpuAllIdle))};
		    }
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(process != null)
				process.destroy();	// closes its streams too
		}
		
		// Reached on IOException or empty output; parse errors are not caught here and propagate
		// to the caller.
		return null;
	}

	// 获取占用内存总量
	public static String GetMemoryUsage(String strProcessID)
	{
		String strLine=null;
		String[] segs;
		String strMemoryUsage="";

		String cmd="top -n 1"; //命令，显示最顶层的任务
		Runtime run = Runtime.getRuntime(); //获取RunTime实例
		Process proc = null;

		try
		{
		    proc = run.exec(cmd);  //运行命令
		    InputStream inStream = proc.getInputStream();
		    InputStreamReader inStreamReader = new InputStreamReader(inStream);
		    BufferedReader br = new BufferedReader(inStreamReader);
		    
		    while((strLine=br.readLine())!=null)
		    {
		       strLine=strLine.trim();
		       segs = strLine.split("[ ]+");
		       
		       // Matches the first column of each line against the process id and returns the
		       // sixth column of that line; the result is an empty string if no line matches or
		       // the command fails.
		       if(segs[0].equalsIgnoreCase(strProcessID))
		       {
		          strMemoryUsage = segs[5];
		          break;
		       } 
		    }
		}
		catch(IOException e)
		{
		    e.printStackTrace();
		}
		finally
		{
		    if(proc != null)
		        proc.destroy();	// closes its streams too
		}

		return strMemoryUsage;
	}
	
}

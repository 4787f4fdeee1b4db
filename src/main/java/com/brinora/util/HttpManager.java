/*
 * Fetches a URL with a blocking GET and returns the body as bytes, trimmed UTF-8 text, a
 * JSONObject or a Bitmap. Every public method builds on GetBytesFromUrl, and each layer turns any
 * failure into null, so callers only test for null.
 */
package com.brinora.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

// HTTP GET 요청 (메인 스레드에서 호출하지 말 것)
public class HttpManager
{
	/**
	 * In milliseconds: up to 10 s to connect and 20 s between reads before the request fails and
	 * null is returned.
	 */
	private static final int CONNECT_TIMEOUT	= 10000;
	private static final int READ_TIMEOUT		= 20000;

	// 응답 본문을 byte 배열로 읽음, 실패시 null
	private static byte[] GetBytesFromUrl(String strUrl)
	{
		HttpURLConnection conn = null;
		InputStream is = null;
		try
		{
			conn = (HttpURLConnection) new URL(strUrl).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);

			// Any status other than 200, including 204 or an error page, yields null rather than a
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;

			is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int nRead;
			while ((nRead = is.read(buffer)) != -1)
				out.write(buffer, 0, nRead);
			return out.toByteArray();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			// Runs on success and on failure alike; a close error is swallowed so it cannot
			// replace the return value.
			try { if (is != null) is.close(); } catch (Exception e) {}
			if (conn != null)
				conn.disconnect();
		}
	}

	// 응답 본문을 문자열로 반환 (앞뒤 공백과 줄바꿈 제거), 실패시 null
	public static String GetXmlFromUrl(String strUrl)
	{
		byte[] body = GetBytesFromUrl(strUrl);
		if (body == null)
			return null;
		try
		{
			return new String(body, "UTF-8").trim();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	// 응답 본문을 JSONObject 로 반환, 실패하거나 JSON 이 아니면 null
	public static JSONObject GetJSonFromUrl(String strUrl)
	{
		String strBody = GetXmlFromUrl(strUrl);
		if (strBody == null)
			return null;
		try
		{
			return new JSONObject(strBody);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	// 이미지를 받아 Bitmap 으로 반환, 실패시 null
	public static Bitmap GetImageFromURL(String strUrl)
	{
		byte[] body = GetBytesFromUrl(strUrl);
		if (body == null)
			return null;
		// decodeByteArray returns null for bytes that are not an image, which callers treat like a
		// failed download.
		return BitmapFactory.decodeByteArray(body, 0, body.length);
	}
}

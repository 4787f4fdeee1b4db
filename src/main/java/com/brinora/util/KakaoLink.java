package com.brinora.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URLEncoder;

// 카카오톡으로 링크 보내기 (카카오톡 앱이 kakaolink:// 를 처리함)
public class KakaoLink
{
	private KakaoLink()
	{
	}

	public static KakaoLink getLink(Context context)
	{
		return new KakaoLink();
	}

	public void openKakaoLink(Activity activity, String url, String message, String appId,
			String appVer, String appName, String encoding) throws Exception
	{
		String strUri = "kakaolink://sendurl"
				+ "?msg=" + URLEncoder.encode(message, encoding)
				+ "&url=" + URLEncoder.encode(url, encoding)
				+ "&appid=" + URLEncoder.encode(appId, encoding)
				+ "&appver=" + URLEncoder.encode(appVer, encoding)
				+ "&appname=" + URLEncoder.encode(appName, encoding);

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri));
		// If no installed app handles the scheme, startActivity throws ActivityNotFoundException,
		// which reaches the caller through throws Exception.
		activity.startActivity(intent);
	}
}

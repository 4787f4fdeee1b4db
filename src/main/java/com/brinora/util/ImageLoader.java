/*
 * Shows remote thumbnails in ImageViews. A cached bitmap is set at once; otherwise a placeholder
 * is shown while a background task downloads the image and caches it by URL. The task sets the
 * image only if the view still wants that URL.
 */
package com.brinora.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.brinora.filebong.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

// 썸네일 이미지를 받아 ImageView 에 표시 (메모리 캐시 사용)
public class ImageLoader
{
	// URL 별로 받은 이미지
	private Map<String, Bitmap> m_MemoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	// ImageView 별로 마지막에 요청된 URL (리스트의 row 는 재사용됨)
	private Map<ImageView, String> m_ImageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context)
	{
	}

	// 메인 스레드에서 호출
	public void DisplayImage(String strUrl, ImageView imageView)
	{
		// Recorded before anything else, so a task started for this view's earlier URL sees the
		// new one and drops its bitmap.
		m_ImageViews.put(imageView, strUrl);

		Bitmap bitmap = m_MemoryCache.get(strUrl);
		if (bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
			return;
		}

		// 받는 동안은 기본 이미지
		imageView.setImageResource(R.drawable.noimage);
		// The pool executor lets several thumbnails download in parallel instead of one after
		// another.
		new ImageLoadTask(strUrl, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void clearCache()
	{
		m_MemoryCache.clear();
	}

	private class ImageLoadTask extends AsyncTask<Void, Void, Bitmap>
	{
		private String m_strUrl;
		private ImageView m_ImageView;

		ImageLoadTask(String strUrl, ImageView imageView)
		{
			m_strUrl = strUrl;
			m_ImageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params)
		{
			Bitmap bitmap = HttpManager.GetImageFromURL(m_strUrl);
			// Failed downloads are not cached, so the next DisplayImage for that URL tries again.
			if (bitmap != null)
				m_MemoryCache.put(m_strUrl, bitmap);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			// 그 사이 다른 URL 로 바뀐 view 에는 표시하지 않음
			if (bitmap != null && m_strUrl.equals(m_ImageViews.get(m_ImageView)))
				m_ImageView.setImageBitmap(bitmap);
		}
	}
}

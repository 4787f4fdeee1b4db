/*
 * Draws the download queue. Each row shows the file name, a percent and progress bar computed from
 * downloaded versus total bytes, a size readout, and an icon, message and colors chosen by a
 * switch on the item's status. Only the downloading state also shows speed per second and a
 * remaining time formatted by GetTimeline. Rows are recycled without a holder, so views are looked
 * up again on every bind and each status case sets the visibilities and colors it needs.
 * Exceptions are logged and the row is returned as it stands.
 */
package com.brinora.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinora.filebong.R;
import com.brinora.util.SDCardManager;

public class AdapterDownload extends ArrayAdapter<ItemDownload>
{
	private Context m_Context = null;

	public AdapterDownload(Context context, int layoutResourceId)
	{
		super(context, layoutResourceId);
		this.m_Context = context;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vw = convertView;

		try
		{
			if(vw == null)
			{
				LayoutInflater Inflater = (LayoutInflater)this.m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vw = Inflater.inflate(R.layout.item_download, null);
			}

			ItemDownload item = this.getItem(position);

			if(item != null)
			{
				TextView txtFilename = (TextView)vw.findViewById(R.id.txtFilename);
				TextView txtPercent = (TextView)vw.findViewById(R.id.txtPercent);
				TextView txtDownSpeed = (TextView)vw.findViewById(R.id.txtDownSpeed);
				TextView txtDownTime = (TextView)vw.findViewById(R.id.txtDownTime);
				TextView txtProgress = (TextView)vw.findViewById(R.id.txtProgress);
				
				ImageView imgDownload = (ImageView)vw.findViewById(R.id.imgDownload);
				
				ProgressBar progressDownload = (ProgressBar)vw.findViewById(R.id.progressDownload);
				
				txtFilename.setText(item.GetFilename());
				progressDownload.setMax(100);
				
				// The total size is kept as a string and parsed here; a non-numeric value throws
				// and skips the rest of the binding.
				long nFileSize = Long.valueOf(item.GetFilesize());
				long nDownSize = item.GetDownloadedSize();
				float nDownRate = 0;
				
				// Zero downloaded bytes go straight to 0% without dividing.
				if (nDownSize == 0)
				{
					progressDownload.setProgress(0);
					txtPercent.setText("0%");
				}
				else
				{
					// E.g. 25,000,000 of 100,000,000 bytes gives 0.25, shown as 25% with progress
					// 25; the int cast truncates, so 0.999 shows 99%.
					nDownRate = (float)nDownSize / (float)nFileSize;
					
					int nPercent = (int)(nDownRate * 100);
					String strPercent = String.format("%d", nPercent) + "%";
					
					progressDownload.setProgress(nPercent);
					txtPercent.setText(strPercent);
				}
				
				String strDownSize = SDCardManager.bytesToSize(item.GetDownloadedSize(), 2);
				String strFileSize = SDCardManager.bytesToSize(Long.parseLong(item.GetFilesize()), 2);
				txtProgress.setText(strDownSize + "/" + strFileSize);

				// A status matched by no case leaves the icon, texts and colors as the recycled
				// view last had them.
				switch (item.GetStatus())
				{
				case ItemDownload.IsErrored:
					{
						imgDownload.setImageResource(R.drawable.icon_error);
						
						txtDownSpeed.setVisibility(View.VISIBLE);
						txtDownTime.setVisibility(View.GONE);
						
						txtDownSpeed.setText(item.GetErrMsg());
						txtDownSpeed.setTextColor(Color.BLACK);
						txtPercent.setTextColor(Color.parseColor("#FFC90F"));
					}
					break;
				case ItemDownload.IsAdded:
					{
						imgDownload.setImageResource(R.drawable.icon_waiting);
						
						txtDownSpeed.setVisibility(View.INVISIBLE);
						txtDownTime.setVisibility(View.GONE);
						
						txtPercent.setTextColor(Color.BLACK);
					}
					break;
				case ItemDownload.IsIniting:
					{
						imgDownload.setImageResource(R.drawable.icon_waiting);
						
						txtDownSpeed.setVisibility(View.VISIBLE);
						txtDownTime.setVisibility(View.GONE);
						
						txtDownSpeed.setText("다운로드 준비중");
						txtDownSpeed.setTextColor(Color.GRAY);
						txtPercent.setTextColor(Color.BLACK);
					}
					break;
				case ItemDownload.IsDownloading:
					{
						imgDownload.setImageResource(R.drawable.icon_ing);
						
						txtDownSpeed.setVisibility(View.VISIBLE);
						txtDownTime.setVisibility(View.VISIBLE);
						txtDownSpeed.setTextColor(Color.BLACK);
						
						txtPercent.setTextColor(Color.parseColor("#63BF3F"));
						
						String strDownSpeed = SDCardManager.bytesToSize(item.GetDownloadSpeed(), 2) + "/s";
						txtDownSpeed.setText(strDownSpeed);
						
						long nRemainTime = 0;
						if (item.GetDownloadSpeed() > 0)
						{
							// Integer division of remaining bytes by bytes per second gives whole
							// seconds, e.g. 50,000,000 left at 1,000,000 B/s is 50 s; a zero speed
							// keeps 0, shown as 00:00:00.
							nRemainTime = (nFileSize - nDownSize) / item.GetDownloadSpeed();
						}
						txtDownTime.setText("남은 시간 : " + GetTimeline(nRemainTime));
					}
					break;
				case ItemDownload.IsStoped:
					{
						imgDownload.setImageResource(R.drawable.icon_stop);
						
						txtDownSpeed.setVisibility(View.VISIBLE);
						txtDownTime.setVisibility(View.GONE);
						
						txtDownSpeed.setText("다운로드가 중지됨");
						txtDownSpeed.setTextColor(Color.BLACK);
						txtPercent.setTextColor(Color.parseColor("#FE4859"));
					}
					break;
				case ItemDownload.IsComplemented:
					{
						imgDownload.setImageResource(R.drawable.icon_ok);
						
						txtDownSpeed.setVisibility(View.VISIBLE);
						txtDownTime.setVisibility(View.GONE);
						
						txtDownSpeed.setText("다운로드가 완료되었습니다.");
						txtDownSpeed.setTextColor(Color.GRAY);
						txtPercent.setText("100%");
						txtPercent.setTextColor(Color.parseColor("#FF8B00"));
	
						// A completed row shows 100% and a full bar whatever the byte counts say.
						progressDownload.setProgress(100);
					}
					break;
				}
			}
		}
		catch(Exception e)
		{
			Log.i("123", "getView :" + e.getMessage());
		}

		return vw;
	}

	/**
	 * Splits seconds into hours, minutes and seconds, e.g. 3725 gives 01:02:05; hours are not
	 * wrapped at 24, so 360000 seconds prints as 100:00:00.
	 */
	public String GetTimeline(long nTotalSeconds)
	{
		int hours = (int)(nTotalSeconds / 3600);
		int minutes = (int)((nTotalSeconds % 3600) / 60);
		int seconds = (int)(nTotalSeconds % 60);

		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}
}

package com.brinora.data;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinora.filebong.R;
import com.brinora.interfase.IEndlessScroll;
import com.brinora.util.ImageLoader;

public class AdapterContentList extends ArrayAdapter<ItemContentList>
{
	private Context m_Context = null;
	/**
	 * While false, any item whose adult flag is "1" shows the adult placeholder instead of its
	 * thumbnail.
	 */
	private boolean m_bAdult = false;
	
	private ImageLoader m_ImageLoader = null;
	/**
	 * Full pixel width of the star bar, public so the owner can set it once measured; while it
	 * stays 0 every filled star image gets zero width.
	 */
	public float m_nStarWidth = 0;
	
	private IEndlessScroll m_EndlessScroll = null;
	
	public AdapterContentList(Context context, int layoutResourceId)
	{
		super(context, layoutResourceId);
		
		this.m_Context = context;
		// One loader per adapter, so its memory cache lasts as long as the adapter and is emptied
		// through MemoryCacheClear.
		this.m_ImageLoader = new ImageLoader(context);
	}
	
	public void SetAdult(boolean bAdult)
	{
		this.m_bAdult = bAdult;
	}

	public void MemoryCacheClear()
	{
		if (this.m_ImageLoader != null)
		{
			this.m_ImageLoader.clearCache();
		}
	}

	public void setOnEndlessScrollListener(IEndlessScroll IEndlessScroll)
	{
		this.m_EndlessScroll = IEndlessScroll;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vw = convertView;
		
		// Ask for the next page when the list is close to its end
		int nCount = getCount();
		// Fires only when exactly the third-from-last row is bound, e.g. position 17 of 20 items;
		// with fewer than 3 items the target is negative and it never fires. Rebinding that row by
		// scrolling back fires it again, and because this runs before the try, an exception from
		// the callback is not caught here.
		if (position == (nCount - 3) && m_EndlessScroll != null)
		{
			m_EndlessScroll.EndlessScrollListener();
		}
		
		try
		{
			// A recycled row already carries its holder in the tag, so only a freshly inflated row
			// needs one created.
			if(vw == null)
			{
				LayoutInflater Inflater = (LayoutInflater)this.m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vw = Inflater.inflate(R.layout.item_contentlist, null);

				ContentListHolder CLH = new ContentListHolder();
				CLH.imgContent = (ImageView)vw.findViewById(R.id.imgContentHome);
				CLH.imgMP4 = (ImageView)vw.findViewById(R.id.imgContentMP4);
				CLH.imgStar = (ImageView)vw.findViewById(R.id.imgContentStar);
				CLH.imgCopyRight = (ImageView)vw.findViewById(R.id.imgCopyRight);
				CLH.txtContentTitle = (TextView)vw.findViewById(R.id.txtContentTitle);
				CLH.txtContentSub = (TextView)vw.findViewById(R.id.txtContentSub);
				CLH.txtCredit = (TextView)vw.findViewById(R.id.txtContentCredit);
				CLH.relStar = (RelativeLayout)vw.findViewById(R.id.relContentStar);

				vw.setTag(CLH);
			}

			ContentListHolder holder = (ContentListHolder)vw.getTag();
			ItemContentList item = this.getItem(position);
			
			if(item != null)
			{
				holder.imgContent = (ImageView)vw.findViewById(R.id.imgContentHome);
				holder.imgMP4 = (ImageView)vw.findViewById(R.id.imgContentMP4);
				holder.imgStar = (ImageView)vw.findViewById(R.id.imgContentStar2);
				holder.imgCopyRight = (ImageView)vw.findViewById(R.id.imgCopyRight);
				holder.txtContentTitle = (TextView)vw.findViewById(R.id.txtContentTitle);
				holder.txtContentSub = (TextView)vw.findViewById(R.id.txtContentSub);
				holder.txtCredit = (TextView)vw.findViewById(R.id.txtContentCredit);
				holder.relStar = (RelativeLayout)vw.findViewById(R.id.relContentStar);
				
				holder.txtContentTitle.setText(item.GetBBSTitle());
				
				// Option title is '|'-separated; the second field holds the title color
				String[] strOption = item.GetOptionTitle().split("\\|");
				// Reset to black first so a recycled row does not keep the title color of the item
				// it showed before.
				holder.txtContentTitle.setTextColor(Color.BLACK);
				if (strOption.length > 1)
				{
					if (strOption[1].length() > 0)
					{
						// E.g. an option of "x|#FF0000" turns the title red; a color string
						// parseColor rejects throws and skips the rest of this row's binding.
						holder.txtContentTitle.setTextColor(Color.parseColor(strOption[1]));
					}
					if (strOption.length > 3 && strOption[3].length() > 0)
					{
					}
				}
				
				holder.txtContentSub.setText(item.GetSubTitle());
				
				// An empty URL shows the no-image placeholder; otherwise the adult check decides
				// between the placeholder and the real thumbnail.
				if(!"".equals(item.GetThumbURL()))
				{
					if (item.GetAdult().equals("1") == true && this.m_bAdult == false)
					{
						holder.imgContent.setImageResource(R.drawable.img_adult);
					}
					else
					{
						this.m_ImageLoader.DisplayImage(item.GetThumbURL(), holder.imgContent);
					}
				}
				else
				{
					holder.imgContent.setImageResource(R.drawable.noimage);
				}
				
				if (item.GetMobile() == true)
				{
					holder.imgMP4.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.imgMP4.setVisibility(View.GONE);
				}
				
				if (item.GetCreditCount() > 0)
				{
					holder.txtCredit.setTextColor(Color.rgb(102, 102, 102));
					holder.txtCredit.setText(item.GetCreditCount() + "개의 평가");
					holder.relStar.setVisibility(View.VISIBLE);
					
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.imgStar.getLayoutParams();
					// The credit percent is treated as a fraction of the bar, e.g. 0.8 with a 100
					// px bar gives an 80 px filled star.
					lp.width = (int) (item.GetCreditPercent() * this.m_nStarWidth);
					holder.imgStar.setLayoutParams(lp);
				}
				else
				{
					holder.txtCredit.setTextColor(Color.rgb(204, 204, 204));
					holder.txtCredit.setText("평가 없음");
					holder.relStar.setVisibility(View.GONE);
				}
				
				if (item.GetCpPrc().equals("1"))
				{
					holder.imgCopyRight.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.imgCopyRight.setVisibility(View.GONE);
				}
			}
		}
		catch(Exception e)
		{
			// Any binding failure is only printed, and the partly filled row is still returned so
			// the list keeps drawing.
			e.printStackTrace();
		}
		
		return vw;
	}
}

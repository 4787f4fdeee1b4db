/*
 * Shows purchased entries as rows of title, subtitle and remaining time. When the third-from-last
 * row is bound, it asks for the next page through the optional IEndlessScroll callback. Rows are
 * recycled without a holder, and a binding failure is printed while the row is still returned.
 */
package com.brinora.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brinora.filebong.R;
import com.brinora.interfase.IEndlessScroll;

public class AdapterPurchaseList extends ArrayAdapter<ItemPurchaseList>
{
	private Context m_Context = null;
	private IEndlessScroll m_EndlessScroll = null;
	
	public AdapterPurchaseList(Context context, int layoutResourceId)
	{
		super(context, layoutResourceId);
		this.m_Context = context;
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
		// With fewer than three items the target position is negative, so nothing is requested;
		// the callback runs outside the try, so its exceptions reach the list.
		if (position == (nCount - 3) && m_EndlessScroll != null)
		{
			m_EndlessScroll.EndlessScrollListener();
		}

		try
		{
			if(vw == null)
			{
				LayoutInflater Inflater = (LayoutInflater)this.m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vw = Inflater.inflate(R.layout.item_purchaselist, null);
			}

			ItemPurchaseList item = this.getItem(position);

			if(item != null)
			{
				TextView txtTitle = (TextView)vw.findViewById(R.id.txtPurchaseTitle);
				TextView txtSubTitle = (TextView)vw.findViewById(R.id.txtPurchaseSubTitle);
				TextView txtRemainTime = (TextView)vw.findViewById(R.id.txtPurchaseReMainTime);
				
				txtTitle.setText(item.GetBBSTitle());
				txtSubTitle.setText(item.GetSubTitle());
				// The remaining time is shown exactly as the item supplies it, with no formatting
				// here.
				txtRemainTime.setText(item.GetRemainTime());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return vw;
	}
}

/*
 * Fills the rows of the more menu: each row's icon and title come straight from the ItemMore
 * fields. Views are recycled and looked up on each bind, and any exception is logged while the row
 * is still returned.
 */
package com.brinora.data;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinora.filebong.R;

public class AdapterMore extends ArrayAdapter<ItemMore>
{
	private Context m_Context = null;
	
	public AdapterMore(Context context, int layoutResourceId)
	{
		super(context, layoutResourceId);
		this.m_Context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vw = convertView;
		
		try
		{
			if(vw == null)
			{
				LayoutInflater Inflater = (LayoutInflater)this.m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vw = Inflater.inflate(R.layout.widget_more, null);
			}
			
			ItemMore item = this.getItem(position);
			
			if(item != null)
			{
				ImageView imgTabIcon = (ImageView)vw.findViewById(R.id.tabIcon);
				TextView txtTabTitle = (TextView)vw.findViewById(R.id.tabTitle);
				
				// Set as a background rather than as the image source, so the drawable is
				// stretched to the view's bounds.
				imgTabIcon.setBackgroundResource(item.nBackgroundResource);
				txtTabTitle.setText(item.strTitle);
			}
		}
		catch(Exception e)
		{
			Log.i("123", "getView :" + e.getMessage());
		}
		
		return vw;
	}
}

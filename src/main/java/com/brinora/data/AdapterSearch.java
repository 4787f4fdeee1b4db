/*
 * Lists saved search terms. Each row has the term and a delete icon, and a click on that icon
 * passes the row's position to the one IContentSearchDelete listener. The adapter never removes
 * entries itself; that is left to the listener.
 */
package com.brinora.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinora.filebong.R;

public class AdapterSearch extends ArrayAdapter<ItemSearch>
{
	public interface IContentSearchDelete
	{
		public void DeleteListener(int index);
	}
	
	private Context m_Context = null;
	private IContentSearchDelete m_DeleteListener = null;
	
	public AdapterSearch(Context context, int layoutResourceId)
	{
		super(context, layoutResourceId);
		this.m_Context = context;
	}
	
	public void SetOnDeleteListener(IContentSearchDelete listener)
	{
		// Only the first listener is kept; later calls are ignored.
		if (this.m_DeleteListener == null)
		{
			this.m_DeleteListener = listener;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View vw = convertView;

		try
		{
			if(vw == null)
			{
				LayoutInflater Inflater = (LayoutInflater)this.m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vw = Inflater.inflate(R.layout.item_search, null);
			}

			ItemSearch item = this.getItem(position);

			if(item != null)
			{
				TextView txtSearch = (TextView)vw.findViewById(R.id.txtSearchItem);
				ImageView imgSearchDel = (ImageView)vw.findViewById(R.id.imgSearchItemDel);

				txtSearch.setText(item.strSearchVal);
				// A new click listener is set on every bind, replacing the one from the row's
				// previous use, so the captured position belongs to the item now shown.
				imgSearchDel.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The index passed is the row's position in this adapter's list at bind
						// time.
						m_DeleteListener.DeleteListener(position);
					}
				});
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return vw;
	}
}

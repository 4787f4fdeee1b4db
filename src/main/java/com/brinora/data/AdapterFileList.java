/*
 * Binds file-browser entries to rows with an icon, name, a size-and-date line and a checkbox that
 * marks the entry for deletion. Each check state is stored in its ItemFileList. The checkbox
 * listener writes the new state back to the item and passes it to the one
 * ItemCheckedChangeListener, so the owner can react to selection changes. Folder rows hide the
 * size line, and a folder with an empty path also hides its checkbox.
 */
package com.brinora.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinora.filebong.R;
import com.brinora.util.SDCardManager;

public class AdapterFileList extends ArrayAdapter<ItemFileList>
{
	public interface ItemCheckedChangeListener
	{
		public void OnItemChekedChanged(boolean bIsChecked);
	}
	
	private Context m_Context = null;
	public ItemCheckedChangeListener m_checkedListener = null;
	
	public AdapterFileList(Context context, int layoutResourceId)
	{
		super(context, layoutResourceId);
		this.m_Context = context;
	}

	public void SetOnCheckedListener(ItemCheckedChangeListener listener)
	{
		// Only the first listener is kept; later calls leave it unchanged.
		if (this.m_checkedListener == null)
		{
			this.m_checkedListener = listener;
		}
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
				vw = Inflater.inflate(R.layout.item_filelist, null);
			}

			final ItemFileList item = this.getItem(position);

			if(item != null)
			{	
				ImageView imgFileFormat = (ImageView)vw.findViewById(R.id.imgFileFormat);
				TextView txtTitle = (TextView)vw.findViewById(R.id.txtItemFileListTitle);
				TextView txtETC = (TextView)vw.findViewById(R.id.txtItemFileListETC);
				CheckBox chkDelete = (CheckBox)vw.findViewById(R.id.chkItemFileListDelCheck);
				
				imgFileFormat.setImageResource(item.GetDrawable());

				if (item.GetDrawable() == R.drawable.ext_folder)
				{
					// A folder with an empty path is shown without a checkbox, so it can never be
					// marked; any other folder can be.
					if (item.GetFilePath().length() == 0)
					{
						chkDelete.setClickable(false);
						chkDelete.setVisibility(View.GONE);
					}
					else
					{
						chkDelete.setClickable(true);
						chkDelete.setVisibility(View.VISIBLE);
					}
					
					txtETC.setVisibility(View.GONE);
				}
				else
				{
					chkDelete.setClickable(true);
					chkDelete.setVisibility(View.VISIBLE);
					
					txtETC.setVisibility(View.VISIBLE);
				}
				
				txtTitle.setText(item.GetFileName());
				// Filled for folders too, where the line stays hidden; the size string is parsed
				// with Long.valueOf and shown with two decimals, the date as yyyy/MM/dd.
				txtETC.setText(String.format("%s | %s", 
						 SDCardManager.bytesToSize(Long.valueOf(item.GetFileSize()), 2),
						 DateFormat.format("yyyy/MM/dd", item.GetLastModified())));
				
				// Detach the recycled view's old listener so it does not update the previous item
				chkDelete.setOnCheckedChangeListener(null);
				chkDelete.setChecked(item.GetChecked());
				// The new listener captures this position's item, so a later toggle updates the
				// item the row shows now.
				chkDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						item.SetChecked(isChecked);
						
						if (m_checkedListener != null)
						{
							m_checkedListener.OnItemChekedChanged(isChecked);
						}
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

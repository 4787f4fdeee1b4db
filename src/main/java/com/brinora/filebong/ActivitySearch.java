/*
 * Keeps a list of recent searches that is saved as a JSON array in Search.dat on the SD card and
 * reloaded on every launch. The caller's text from the "search" extra fills the edit box, and the
 * result stays 201 unless a search is picked. Running a search or tapping a history row returns
 * 202 with an ItemSearch under "Search". A new search moves its value to the top of the list, and
 * every add or delete rewrites the file, so the list on screen and the file always match.
 */
package com.brinora.filebong;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.brinora.data.AdapterSearch;
import com.brinora.data.ItemSearch;
import com.brinora.util.SDCardManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySearch extends ListActivity implements AdapterSearch.IContentSearchDelete, AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemSelectedListener
{
	private EditText m_editSearch = null;
	private Button m_btnSearchDel = null;
	private Button m_btnSearch = null;
	private Spinner m_spinSearchSort = null;
	private AdapterSearch m_AdapterSearch = null;
	/**
	 * Field to search by, set from the spinner position: 0 title, 1 nickname, 2 idx; other
	 * positions leave it unchanged.
	 */
	private String m_strSearchKey = "title"; // 제목
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		if(m_AdapterSearch == null) {
			m_AdapterSearch = new AdapterSearch(this, android.R.id.list);
		}
		
		setListAdapter(m_AdapterSearch);
		
		getListView().setOnItemClickListener(this);
		m_AdapterSearch.SetOnDeleteListener(this);
		
		m_editSearch = (EditText)findViewById(R.id.editContentSearch);
		m_btnSearch = (Button)findViewById(R.id.btnContentSearch);
		m_btnSearchDel = (Button)findViewById(R.id.btnContentSearchDel);
		m_spinSearchSort = (Spinner)findViewById(R.id.spinSearchSort);
		
		m_btnSearch.setOnClickListener(this);
		m_btnSearchDel.setOnClickListener(this);
		m_spinSearchSort.setOnItemSelectedListener(this);
		
		// Requires the launching intent to carry extras; the "search" value may be absent.
		m_editSearch.setText(getIntent().getExtras().getString("search"));
		// 201 is the default result, kept when the user leaves without choosing a search.
		setResult(201);
		
		LoadSearchItem();
	}

	/**
	 * Called by the adapter's delete control; the row is removed and the file rewritten at once.
	 */
	@Override
	public void DeleteListener(int position)
	{
		m_AdapterSearch.remove(m_AdapterSearch.getItem(position));
		m_AdapterSearch.notifyDataSetChanged();
		SaveSearchItem();
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btnContentSearch:
			{
				String strSearch = m_editSearch.getText().toString().trim();
				// Blank input skips saving and only closes the screen, so the result stays 201.
				if(strSearch.length() > 0) {
					
					Intent intent = new Intent();
					ItemSearch item = new ItemSearch();
					item.strSearchVal = strSearch;
					item.strSearchKey = m_strSearchKey;
					intent.putExtra("Search", item);
					setResult(202, intent);
					
					int nCount = m_AdapterSearch.getCount();
					
					for(int i=0; i<nCount; i++) {
						ItemSearch itemList = m_AdapterSearch.getItem(i);
						
						// Duplicates are matched on the value alone, so an older entry with the
						// same text but a different key is removed before the new one is put
						// first.
						if(itemList.strSearchVal.equals(strSearch)) {
							m_AdapterSearch.remove(m_AdapterSearch.getItem(i));
							break;
						}
					}
					
					m_AdapterSearch.insert(item, 0);
					m_AdapterSearch.notifyDataSetChanged();
					SaveSearchItem();
				}
				
				finish();
			}
			break;
			case R.id.btnContentSearchDel:
			{
				m_editSearch.setText("");
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		Intent intent = new Intent();
		// The row's own ItemSearch is returned, with the spinner's current key added separately as
		// "SearchKey".
		intent.putExtra("Search", m_AdapterSearch.getItem(position));
		intent.putExtra("SearchKey", m_strSearchKey);
		setResult(202, intent);
		finish();
	}

	public void SaveSearchItem()
	{
		try
		{	
			JSONArray arrItem = new JSONArray();
			
			int nCount = m_AdapterSearch.getCount();
			for(int i=0; i<nCount; i++)
			{
				JSONObject object = new JSONObject();
				ItemSearch item = m_AdapterSearch.getItem(i);
				
				// Values are URL-encoded before they go into the JSON, and LoadSearchItem decodes
				// them when reading.
				object.put("SearchVal", URLEncoder.encode(item.strSearchVal));
				object.put("SearchKey", item.strSearchKey);
				
				arrItem.put(object);
			}
			
			String strData = arrItem.toString();
			
			// The whole list replaces Search.dat on each save; the directory is created first in
			// case it does not exist yet.
			String strPath  = SDCardManager.getSDCardPath(false) + getString(R.string.PATH_Data);
			String strFilepath = strPath+"Search.dat";
			
			// 생성할 경로에 폴더가 있는지 체크하고 없다면 해당 폴더를 만든다.
			File file = new File(strPath);
			file.mkdirs();
			
			// 경로의 파일을 객체화
			File outfile = new File(strFilepath);

			FileOutputStream fos;
			try
			{
				fos = new FileOutputStream(outfile);
				// 쓰기
				try
				{
					fos.write(strData.getBytes());
				}
				finally
				{
					fos.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}	
		} catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}
	}
	
	public void LoadSearchItem()
	{
		// Items are appended to whatever the adapter already holds; a missing or unreadable file
		// is only logged and leaves the list empty.
		String strPath  = SDCardManager.getSDCardPath(false) + getString(R.string.PATH_Data);
		String strFilepath = strPath+"Search.dat";
		StringBuffer strBuffer = new StringBuffer();

		try
		{
			File inFile = new File(strFilepath);

			FileInputStream input = new FileInputStream(inFile);

			while (true)
			{
				byte[] tempByte = new byte[1024];

				if (input.read(tempByte) > 0)
				{
					strBuffer.append(new String(tempByte));
				} 
				else
				{
					break;
				}
			}	
			input.close();
			
			// Each chunk is converted from the full 1024-byte buffer, so trim() removes the zero
			// padding after the last bytes read before parsing.
			String strData = strBuffer.toString().trim();
			
			JSONArray arrItem = new JSONArray(strData);
			
			int nCount = arrItem.length();
			
			for(int i=0; i<nCount; i++)
			{
				JSONObject object = new JSONObject(arrItem.getJSONObject(i).toString());
				ItemSearch item = new ItemSearch();
				
				item.strSearchVal = URLDecoder.decode(object.getString("SearchVal"));
				item.strSearchKey = object.getString("SearchKey");
				m_AdapterSearch.add(item);
			}
			
			m_AdapterSearch.notifyDataSetChanged();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
	{
		switch(position)
		{
			case 0:
				m_strSearchKey = "title";
				break;
			case 1:
				m_strSearchKey = "nickname";
				break;
			case 2:
				m_strSearchKey = "idx";
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		
	}
}

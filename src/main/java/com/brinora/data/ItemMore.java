/*
 * Holds an id, a title and a background resource id; note the constructor takes the title before
 * the resource.
 */
package com.brinora.data;

public class ItemMore
{
	public int nID;
	public int nBackgroundResource;
	public String strTitle;
	
	public ItemMore(int id, String title, int resource)
	{
		nID = 0;
		nBackgroundResource = 0;
		strTitle = "";
		
		nID = id;
		nBackgroundResource = resource;
		strTitle = title;
	}
}

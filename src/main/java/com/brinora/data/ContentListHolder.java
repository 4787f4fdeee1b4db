/*
 * Plain holder for the image, text and layout views of one content list row; it has no behavior,
 * and its fields stay null until assigned.
 */
package com.brinora.data;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ContentListHolder {
	public ImageView   	imgContent;
	public ImageView   	imgMP4;
	public ImageView   	imgCopyRight;
	
	public TextView		txtContentTitle;
	public TextView		txtContentSub;
	public TextView		txtCredit;
	
	public RelativeLayout relStar;
	public ImageView   imgStar;
}

package com.brinora.filebong;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brinora.data.AdapterContentList;
import com.brinora.data.CategoryResult;
import com.brinora.data.DataContentInfo;
import com.brinora.data.ItemContentList;
import com.brinora.data.ItemSearch;
import com.brinora.data.MyApplication;
import com.brinora.data.MyData;
import com.brinora.interfase.IEndlessScroll;
import com.brinora.util.HttpManager;
import com.brinora.util.MobileCipher;
import com.brinora.util.MultiDirectionSlidingDrawer;
import com.brinora.util.MultiDirectionSlidingDrawer.OnDrawerCloseListener;
import com.brinora.util.MultiDirectionSlidingDrawer.OnDrawerOpenListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class TabActivityContentList extends ListActivity  implements OnClickListener, OnItemClickListener, IEndlessScroll
{
	private Button m_btnSearch = null;
	private Button m_btnHandle = null;
	private LinearLayout m_layoutmCategory = null;
	private MultiDirectionSlidingDrawer m_sliSubCategory = null;
	private LinearLayout m_layoutSubCategory = null;
	private RelativeLayout m_RelativeSub=null;
	private Button m_btnCopyRight  = null;
	private Button m_btnAdult  = null;

	private LinearLayout m_layoutHeader = null;
	private ImageView m_imgHome = null;
	
	private CategoryResult m_CategoryResult =null;
	private AdapterContentList m_AdapterContentList = null;	
	/**
	 * True from a DownContentList's onPreExecute until its onPostExecute; EndlessScrollListener
	 * starts no new page request while it is set.
	 */
	private boolean m_bListThread = false;
	/**
	 * The most recently started DownContentList, which ContentSearch cancels before starting a new
	 * search.
	 */
	private DownContentList m_taskList = null;


	/**
	 * Current filter values. They are sent with every page request, so any change must be followed
	 * by ContentSearch to restart paging from page 1.
	 */
	private String m_strSearchVal = "";
	private String m_strSearchKey = "";
	private String m_strCategoryCode  = "";
	private String m_strSubCategoryCode = "";
	private int m_nAdult = 0;
	private int m_nCopyRight = 0;
	/**
	 * False when the selected category has no subcategories; the scroll listener then leaves the
	 * subcategory bar alone.
	 */
	private boolean m_bSubCategory = true;

	
	private Toast m_toast = null;
	private ProgressDialog m_progDialog = null;

	private MyApplication myApp = null;
	private MyData	m_FilehamData	  	= null;
	
	/**
	 * Scroll-tracking state for the sliding header, shared across onScroll calls; sizes are in
	 * pixels.
	 */
	private int m_nPreFirstPosition = 0;
	private long m_nItemOffsetY = 0;
	private long m_nItemSize = 0;
	private int m_nHeaderSize = 0;
	private long m_nPreTranslationY = 0;
	private long m_nSubY = 0;
	/**
	 * Direction (true is down) at the moment m_nSubY was last anchored.
	 */
	private boolean m_bHeaderFlag = true;
	/**
	 * Count of consecutive scroll events in one direction; the header only moves after more than
	 * three of them, which filters out small jitters.
	 */
	private int m_nDrawCount = 0;
	private boolean m_bDrawFlag = true;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tab_activity_contentlist);

		myApp  = (MyApplication)getApplication();
		m_FilehamData = new MyData();

		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Converts 70 dp (row height) and 85 dp (header height) to pixels; at 320 dpi this gives
		// 140 and 170.
		m_nItemSize = (int)(70* (metrics.densityDpi/160f));
		m_nHeaderSize = (int)(85* (metrics.densityDpi/160f));
		
		if(m_AdapterContentList == null)
			m_AdapterContentList = new AdapterContentList(this, android.R.id.list);
		// 65 dp in pixels divided by 100, passed to the adapter; at 160 dpi it is 0.65.
		m_AdapterContentList.m_nStarWidth = (((65*(metrics.densityDpi/160f))/100f));
		
		// An empty, non-selectable list header of header height reserves space under the overlaid
		// header bar, which is why onItemClick subtracts one from the position.
		LinearLayout viewHeader = new LinearLayout(this);
		viewHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, m_nHeaderSize));
		getListView().addHeaderView(viewHeader, null, false);
		
		setListAdapter(m_AdapterContentList);
		getListView().setOnItemClickListener(this);
		
		m_layoutHeader = ((LinearLayout)findViewById(R.id.layoutHeader));
		m_btnSearch 		= ((Button)findViewById(R.id.btnListSearch));
		m_layoutmCategory 	= (LinearLayout)findViewById(R.id.layoutmCategory);
		m_btnHandle 		= (Button) findViewById(R.id.btnHandle);
		
		m_sliSubCategory	= (MultiDirectionSlidingDrawer) findViewById(R.id.sliSubCategory);
		m_layoutSubCategory = (LinearLayout)findViewById(R.id.layoutSubCategory);
		m_RelativeSub = (RelativeLayout) findViewById(R.id.RelativeContentSub);
	
		m_btnCopyRight 	= ((Button)findViewById(R.id.btnContentListCopy));
		m_btnAdult 		= ((Button)findViewById(R.id.btnContentListAdult));
		m_imgHome 			= ((ImageView)findViewById(R.id.imgContentHome));
		
		// setTranslationY needs API 11, so the sliding header and the hiding of the subcategory
		// bar are only wired up above that level.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
			getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{
					// With the drawer closed, the subcategory bar is hidden while the list moves
					// and shown again when it stops, unless the header has slid fully out of view.
					if(!m_sliSubCategory.isOpened() && m_bSubCategory)
					{
						if(scrollState == SCROLL_STATE_IDLE)
						{
							if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
							{
								if(m_RelativeSub.getTranslationY() <= -m_nHeaderSize)
								{
									m_RelativeSub.setVisibility(View.GONE);
								}
								else
									m_RelativeSub.setVisibility(View.VISIBLE);
							}
							else
								m_RelativeSub.setVisibility(View.VISIBLE);
						}
						else
						{
							m_RelativeSub.setVisibility(View.GONE);
						}
					}
					else if(m_sliSubCategory.isOpened() && m_bSubCategory)
					{
						// With the drawer open, any scroll closes it and hides the bar; it
						// reappears once scrolling stops.
						if(scrollState != SCROLL_STATE_IDLE)
						{
							m_sliSubCategory.close();
							m_RelativeSub.setVisibility(View.GONE);

						}
						else
						{
							m_RelativeSub.setVisibility(View.VISIBLE);
						}
					}
				}
				
				// Slides the header out while scrolling down and back in while scrolling up
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount)
				{
					try{
						
						// The list scroll offset is estimated, not measured: header height plus
						// fixed row height times the rows above. At 320 dpi with first position 3
						// this is 170 + 140*2 = 450.
						int nFirstPosition = getListView().getFirstVisiblePosition();

						if(m_nPreFirstPosition != nFirstPosition)
						{
							m_nPreFirstPosition = nFirstPosition;
							if(nFirstPosition == 0)
							{
								m_nItemOffsetY = 0;
							}
							else
							{
								m_nItemOffsetY = m_nHeaderSize + (m_nItemSize* (m_nPreFirstPosition-1));
							}
						}
						
						// Total scrolled distance in pixels; with offset 450 and a first child top
						// of -20 this is 470. A larger value than last time means the content
						// moved up.
						long translationY = m_nItemOffsetY - getListView().getChildAt(0).getTop();

						// Scrolling down. The count is reset when the direction has just flipped,
						// so the header only follows after this direction persists.
						if(translationY - m_nPreTranslationY > 0 )
						{
							if(!m_bDrawFlag)
								m_nDrawCount = 0;
							
							m_bDrawFlag 		= true;
							if(m_nDrawCount > 3)
							{
								// On the first move after a direction change, m_nSubY is anchored
								// to the header's current translation plus the distance. With the
								// header at 0 and distance 470, m_nSubY is 470, and a later
								// distance of 500 gives trY = -30, so the header starts from where
								// it was.
								if(!m_bHeaderFlag)
									m_nSubY = (long)m_layoutHeader.getTranslationY() + translationY;
								m_bHeaderFlag 		= true;

								long trY = -translationY + m_nSubY;
								// Clamped to [-header height, 0], so the header can move at most
								// fully out of view and never below its home position.
								if( trY <  -m_nHeaderSize)
									trY = -m_nHeaderSize;
								else if ( trY > 0)
									trY = 0;
								SetTranslationY(trY);
							}
							m_nDrawCount++;

						}
						else if(translationY - m_nPreTranslationY < 0 )
						{
							// Same as the downward branch, mirrored for scrolling up.
							if(m_bDrawFlag)
								m_nDrawCount = 0;
							
							m_bDrawFlag 		= false;
							if(m_nDrawCount > 3)
							{
								if(m_bHeaderFlag)
									m_nSubY = (long)m_layoutHeader.getTranslationY() + translationY;
								m_bHeaderFlag 		= false;
								
								long trY = -translationY + m_nSubY;
								if( trY <  -m_nHeaderSize)
									trY = -m_nHeaderSize;
								else if ( trY > 0)
									trY = 0;

								SetTranslationY(trY);
							}
							m_nDrawCount++;
						}
						
						// At the very top of the list the header snaps fully back, even if the
						// jitter count has not been reached.
						if(translationY == 0 && m_layoutHeader.getTranslationY() != 0)
						{
							SetTranslationY(0);
						}
						

						// Saved after each event so the next call can compare and detect the
						// direction.
						m_nPreTranslationY = translationY;
						
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				
				// Moves the header bar and the subcategory bar together, so they stay aligned.
				public void SetTranslationY(long nY)
				{
					m_layoutHeader.setTranslationY(nY);
					m_RelativeSub.setTranslationY(nY);
				}
			});
		
		// button event 
		m_btnSearch.setOnClickListener(this);
		m_btnCopyRight.setOnClickListener(this);
		m_btnAdult.setOnClickListener(this);
		m_imgHome.setOnClickListener(this);
		
	
		
		if(myApp.GetCopyRight())	
		{
			m_btnCopyRight.setBackgroundResource(R.drawable.btn_copyright_on);
			m_btnCopyRight.setTag("ON");
			m_nCopyRight = 1;
		}
		else
		{
			m_btnCopyRight.setBackgroundResource(R.drawable.btn_copyright_off);
			m_btnCopyRight.setTag("OFF");
			m_nCopyRight = 0;
		}
		
		// The adult toggle starts ON (m_nAdult 1) when the app allows adult content; otherwise it
		// is hidden and m_nAdult stays 0.
		if(myApp.getAdult())
		{
			m_btnAdult.setBackgroundResource(R.drawable.btn_19hide_off);
			m_btnAdult.setTag("ON");
		}
		else
		{
			m_btnAdult.setVisibility(View.GONE);
		}

		
		m_sliSubCategory.setOnDrawerCloseListener(new OnDrawerCloseListener() {
			
			@Override
			public void onDrawerClosed() {
				
				m_btnHandle.setBackgroundResource(R.drawable.ap_06);
			}
		});
		
		m_sliSubCategory.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			
			@Override
			public void onDrawerOpened() {
				m_btnHandle.setBackgroundResource(R.drawable.ap_07);
			}
		});
		
		// Falls back to a newly built CategoryResult when the application holds none, so
		// LoadCategoryResult always has an object to read.
		m_CategoryResult = myApp.getCategoryResult();
		
		if(m_CategoryResult == null)
			m_CategoryResult = new CategoryResult(false);
		
		LoadCategoryResult();

		
		// Shown before the first search and dismissed in DownContentList.onPostExecute.
		m_progDialog = new ProgressDialog(this);
		m_progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_progDialog.setMessage("목록을 불러오는 중입니다.");
		m_progDialog.show();

		m_AdapterContentList.SetAdult(myApp.GetAuthentic());		
		m_AdapterContentList.setOnEndlessScrollListener(this);
		
		m_strSearchVal = "";
		m_strSearchKey = "";
		m_strCategoryCode = "";
		m_strSubCategoryCode = "";
		m_nAdult = myApp.getAdult() ? 1 : 0;
		myApp.nContentNextPage = 1;
		ContentSearch();
		
	}
	
//=======================================================================
//	카테고리 결과값 로드화면 설정
//=======================================================================	
	public void LoadCategoryResult()
	{
		// Builds one equal-weight button per top category, with the category code in its tag,
		// which CategoryClickListener later reads.
		int nCount = m_CategoryResult.getCategorySize();
		m_CategoryResult.getCategoryIndex(1);

		for(int i=0; i<nCount; i++)
		{
			String txtTitle  = m_CategoryResult.getCategoryIndex(i).strTitle;
			Button btnCategory = new Button(getApplicationContext());
			btnCategory.setText(txtTitle);
			btnCategory.setTextSize(14);
			btnCategory.setWidth(100);	
			LayoutParams ly = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
			ly.setMargins(0, 10, 0, 10);
			
			btnCategory.setLayoutParams(ly);
			btnCategory.setPadding(0, 0, 0, 0);
			btnCategory.setTag(m_CategoryResult.getCategoryIndex(i).strCode);
			btnCategory.setOnClickListener(CategoryClickListener);
			btnCategory.setGravity(Gravity.CENTER);

			// The first category starts highlighted, matching the empty category code used by the
			// initial search.
			if(i == 0)
			{
				btnCategory.setBackgroundResource(R.drawable.menu_on);
			}
			else	
			{
				btnCategory.setBackgroundColor(getResources().getColor(R.color.top_color));
			}
			btnCategory.setTextColor(Color.WHITE);

			m_layoutmCategory.addView(btnCategory);
		}
	}
	
//=======================================================================
//	선택된 카테고리 서브 카테고리 설정
//=======================================================================	
	public void LoadSubCategoryResult(String Code)
	{
		// Rebuilds the drawer's grid of subcategory buttons for one category, keeping the map's
		// insertion order. An empty map hides the drawer and sets m_bSubCategory false.
		LinkedHashMap<String, String> HSubCategory= m_CategoryResult.getCategory(Code).listSubCategory;
		int nCount = HSubCategory.size();
		ArrayList<String> arrKey = new ArrayList<String>();
		arrKey.addAll(HSubCategory.keySet());
		
		LinearLayout layoutRow = null;
		m_layoutSubCategory.removeAllViews();
		
		if(nCount == 0)
		{
			m_sliSubCategory.setVisibility(View.GONE);
			m_bSubCategory = false;
		}
		else
		{
			m_sliSubCategory.setVisibility(View.VISIBLE);
			
			// A drawer left open from the previous category is closed before it is refilled.
			if(m_sliSubCategory.isOpened())
				m_sliSubCategory.close();

			m_bSubCategory = true;
			
			// Runs one step past the last key so the final, possibly partial, row is added. With 7
			// subcategories, rows start at i = 0, 3 and 6; rows one and two are added at i = 3 and
			// 6, and the one-button row at i = 7.
			for(int i=0; i<=nCount; i++)
			{
				if(i == nCount)
				{
					m_layoutSubCategory.addView(layoutRow);
					break;
				}
				
				if(i%3 == 0)
				{
					if(layoutRow != null && layoutRow.getChildCount() == 3)
						m_layoutSubCategory.addView(layoutRow);
					
					layoutRow = new LinearLayout(this);
					layoutRow.setOrientation(LinearLayout.HORIZONTAL);
					layoutRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}
				
				String txtTitle  = HSubCategory.get(arrKey.get(i));
				Button btnSubCategory = new Button(getApplicationContext());
				btnSubCategory.setText(txtTitle);
				btnSubCategory.setTextSize(15);
				btnSubCategory.setWidth(100);
				btnSubCategory.setHeight(80);
				
				GradientDrawable gd_on = new GradientDrawable();
				gd_on.setShape(GradientDrawable.RECTANGLE);
				gd_on.setStroke(1, Color.rgb(225, 225, 225));
				gd_on.setColor(Color.rgb(255, 212, 64));
				GradientDrawable gd_off = new GradientDrawable();
				gd_off.setShape(GradientDrawable.RECTANGLE);
				gd_off.setStroke(1, Color.rgb(225, 225, 225));
				gd_off.setColor(Color.WHITE);
				
				// The first subcategory starts highlighted; gd_on and gd_off match the colours
				// used by SubCategoryClickListener.
				if(i == 0) btnSubCategory.setBackgroundDrawable(gd_on);
				else btnSubCategory.setBackgroundDrawable(gd_off);

				LayoutParams ly = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
				ly.setMargins(0, 0, 0, 0);
				btnSubCategory.setLayoutParams(ly);
				btnSubCategory.setPadding(0, 0, 0, 0);
				btnSubCategory.setTag(arrKey.get(i));
				btnSubCategory.setOnClickListener(SubCategoryClickListener);
				btnSubCategory.setTextColor(Color.BLACK);

				layoutRow.addView(btnSubCategory);
			}
		}
	}
	
//=======================================================================
//	카테고리 문서 검색
//=======================================================================	
	public void ContentSearch()
	{
		
		// Restarts the list from page 1 with the current filters. The page counter and end flag
		// are reset here, so all later paging works off this search.
		String strCategoryCode 	= m_strCategoryCode;
		String strSubCategoryCode 	= m_strSubCategoryCode;
		String strSearch 		= URLEncoder.encode(m_strSearchVal);
		String strSearchKey 	= this.m_strSearchKey;
		String strHttp			= "";
		int nLimit			= 50;
		int nCopyRight		= this.m_nCopyRight;
		int nAdult 			= this.m_nAdult;
		int nPage			= 1;

		
		myApp.bContentEnd = false;
		myApp.nContentNextPage = 1;

		// The "top100" subcategory fetches 100 items at once and marks the list ended, so no
		// further pages are requested. A search term drops this subcategory and runs as a normal
		// paged search.
		if(strSubCategoryCode.equals("top100"))
		{
			if(strSearch.length() > 0)
			{	
				strSubCategoryCode = "";
				m_strSubCategoryCode = "";
			}
			else
			{
				nLimit = 100;
				myApp.bContentEnd = true;
			}
		}
		
		// 카테고리 검색
		if(strCategoryCode.length() == 0 && strSubCategoryCode.length() == 0 	
			&& strSearch.length() > 0)
		{
		}

		// Clears the buffer and the shown list first, so new results are not appended to the old
		// ones. A page still loading belongs to the old search: cancelled, it adds nothing.
		if(m_taskList != null)
			m_taskList.cancel(false);
		m_AdapterContentList.MemoryCacheClear();
		myApp.arrItem.clear();
		m_AdapterContentList.clear();
		m_AdapterContentList.notifyDataSetChanged();
		
		// The same query layout as in EndlessScrollListener, but with page 1 and the possibly
		// raised limit.
		strHttp = String.format("%s&mCate=%s&sCate=%s&Search=%s&SearchKey=%s&Adult=%d&Page=%d&Limit=%d&CopyRight=%d&UserID=%s",
				getString(R.string.HTTP_zzimList), strCategoryCode, strSubCategoryCode, strSearch, strSearchKey, nAdult, nPage, nLimit, nCopyRight, myApp.GetUserID());
        new DownContentList().execute(strHttp);
        
	}
	
	public void showToast(String text) 
	{
		// Reuses one Toast, so a new message replaces the one on screen instead of queuing behind
		// it. A null text is ignored.
		if (text != null) 
		{
			if (m_toast == null) 
			{
				m_toast = Toast.makeText(getApplicationContext(), text,Toast.LENGTH_SHORT);
				m_toast.setDuration(Toast.LENGTH_SHORT); // 노출 시간: 짧게 (밀리초는 받지 않음)
			} 
			else 
			{
				m_toast.setText(text);
			}
			m_toast.show();
		}
	}
	
	@Override
	public void EndlessScrollListener()
	{
		// Called back by the adapter. nStart is how many items are shown and nEnd how many are
		// buffered, and it moves up to ten buffered items into the adapter.
		int nCount = 10;
		int nStart = m_AdapterContentList.getCount();
		int nEnd = myApp.arrItem.size();
		String strHttp = "";

		// Everything buffered is already shown: either the list has ended, or the next page is
		// requested unless a request is already running.
		if(nStart == nEnd)
		{
			if(myApp.bContentEnd)
			{
				showToast("마지막 게시물입니다.");
			}
			else
			{
				showToast("목록을 불러오고 있는 중입니다.");

				if(m_bListThread == false)
				{
					// The counter is raised before the request; onPostExecute lowers it again if
					// that page brought nothing.
					myApp.nContentNextPage++;
					strHttp = String.format("%s&mCate=%s&sCate=%s&Search=%s&SearchKey=%s&Adult=%d&Page=%d&Limit=%d&CopyRight=%d&UserID=%s",
							getString(R.string.HTTP_zzimList), m_strCategoryCode, m_strSubCategoryCode, URLEncoder.encode(m_strSearchVal), m_strSearchKey, m_nAdult, myApp.nContentNextPage, 50, m_nCopyRight, myApp.GetUserID());
			        new DownContentList().execute(strHttp);
				}
			}
		}
		else
		{
			// Prefetch when exactly 40 buffered items remain unshown. With a 50-item page, this
			// happens when 10 are shown, so page 2 loads while the user reads items 10 to 19.
			if(nStart == nEnd-40 && m_bListThread == false && !myApp.bContentEnd)
			{
				myApp.nContentNextPage++;
				
				strHttp = String.format("%s&mCate=%s&sCate=%s&Search=%s&SearchKey=%s&Adult=%d&Page=%d&Limit=%d&CopyRight=%d&UserID=%s",
						getString(R.string.HTTP_zzimList), m_strCategoryCode, m_strSubCategoryCode, URLEncoder.encode(m_strSearchVal), m_strSearchKey, m_nAdult, myApp.nContentNextPage, 50, m_nCopyRight, myApp.GetUserID());
		        new DownContentList().execute(strHttp);
			}
			// Shows fewer than ten when the buffer has fewer left; for example, 55 buffered and 50
			// shown adds 5.
			if(nEnd - nStart < 10)
				nCount = nEnd - nStart;
			
			for(int i=nStart; i<nStart+nCount; i++) 
			{
				m_AdapterContentList.add(myApp.arrItem.get(i));
			}		
			m_AdapterContentList.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id)
	{
		// Position minus one skips the blank header view added in onCreate.
		ItemContentList item = m_AdapterContentList.getItem(position-1);
		// Adult items need authentication first: the adult check page opens through an auto-login
		// URL with the encrypted ID and password, and request 400 reports success.
		if(item.GetAdult().equals("1") && myApp.GetAuthentic() == false)
		{
			Intent intent=new Intent(this, ActivityAdult.class);
			String strUrl = String.format("%s&UserID=%s&UserPW=%s&url=%s", getString(R.string.HTTP_AutoLogin), 
							MobileCipher.encrypt(myApp.GetUserID()), MobileCipher.encrypt(myApp.GetUserPW()), getString(R.string.HTTP_AdultCheck));
		    intent.putExtra("LoadURL", strUrl);
		    startActivityForResult(intent, 400);
		}	
		else if(item.GetAdult().equals("1") && myApp.GetThinkCall() == false)
		{
			 Intent intent = new Intent(TabActivityContentList.this, ActivityThinkCall.class);
			 startActivity(intent);
		}
		
		else
		{
			Intent intent=new Intent(this, ActivityContentInfo.class);
	    	intent.putExtra("bbsIdx", item.GetBBSIdx());
	    	// Request 200 returns with code 202 and the post data when the user moves on to its
	    	// tab.
	    	startActivityForResult(intent, 200);
		}
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case(R.id.btnListSearch):
			// The search screen answers request 300 with the search to run.
			Intent intentSearch = new Intent(this, ActivitySearch.class);
			intentSearch.putExtra("search", m_strSearchVal);
			startActivityForResult(intentSearch, 300);
			break;
			
		case R.id.btnContentListCopy:
			m_progDialog.show();
			// The tag holds the current state; flipping it updates the background, the query value
			// and the stored setting, then restarts the search.
			String strOnOff = (String)m_btnCopyRight.getTag();
			if(strOnOff.equals("ON"))
			{
				m_btnCopyRight.setBackgroundResource(R.drawable.btn_copyright_off);
				m_btnCopyRight.setTag("OFF");
				m_nCopyRight = 0;
				myApp.SetCopyRight(false);
			}
			else if(strOnOff.equals("OFF"))
			{
				m_btnCopyRight.setBackgroundResource(R.drawable.btn_copyright_on);
				m_btnCopyRight.setTag("ON");
				m_nCopyRight = 1;
				myApp.SetCopyRight(true);
			}
			ContentSearch();
			break;
		case R.id.btnContentListAdult:
			m_progDialog.show();
			// Same toggle for adult content, but only m_nAdult changes; nothing is stored in the
			// application.
			String strOnOffAdult = (String)m_btnAdult.getTag();
			if(strOnOffAdult.equals("ON"))
			{
				m_btnAdult.setBackgroundResource(R.drawable.btn_19hide_on);
				m_btnAdult.setTag("OFF");
				m_nAdult = 0;
			}
			else if(strOnOffAdult.equals("OFF"))
			{
				m_btnAdult.setBackgroundResource(R.drawable.btn_19hide_off);
				m_btnAdult.setTag("ON");
				m_nAdult = 1;
			}
			ContentSearch();
			break;
			
		case R.id.imgContentHome:
			// Home acts as a click on the first category button built in LoadCategoryResult, which
			// resets all filters through CategoryClickListener.
			m_layoutmCategory.getChildAt(0).performClick();
			break;
		}
	}
	
	 View.OnClickListener CategoryClickListener = new OnClickListener() {
			
		@Override
		public void onClick(View v) 
		{
			m_progDialog.show();

			int nCount =  m_layoutmCategory.getChildCount();
			for(int i=0; i<nCount; i++)
			{
				// All category buttons go back to the plain colour before the clicked one is
				// highlighted.
				m_layoutmCategory.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.top_color));

			}
			v.setBackgroundResource(R.drawable.menu_on);
			
			// A new category clears the subcategory and search values, so the search that follows
			// covers the whole category.
			m_strCategoryCode  = v.getTag().toString();
			LoadSubCategoryResult(m_strCategoryCode);
			m_strSubCategoryCode = "";
			m_strSearchVal = "";
			m_strSearchKey = "";

			ContentSearch();

		}
	};
	
	  View.OnClickListener SubCategoryClickListener = new OnClickListener() {
			
		@Override
		public void onClick(View v) 
		{
			m_progDialog.show();
			
			GradientDrawable gd_on = new GradientDrawable();
			gd_on.setShape(GradientDrawable.RECTANGLE);
			gd_on.setStroke(1, Color.rgb(225, 225, 225));
			gd_on.setColor(Color.rgb(255, 212, 64));
			GradientDrawable gd_off = new GradientDrawable();
			gd_off.setShape(GradientDrawable.RECTANGLE);
			gd_off.setStroke(1, Color.rgb(225, 225, 225));
			gd_off.setColor(Color.WHITE);
			
			// Each child of m_layoutSubCategory is a row built by LoadSubCategoryResult, so two
			// loops reach every subcategory button.
			int nCount =  m_layoutSubCategory.getChildCount();
			for(int i=0; i<nCount; i++)
			{
				LinearLayout layoutSubCategory =  (LinearLayout)m_layoutSubCategory.getChildAt(i);
				int nSubCount = layoutSubCategory.getChildCount();
				for(int j=0;j<nSubCount; j++)
				{
					layoutSubCategory.getChildAt(j).setBackgroundDrawable(gd_off);
				}
			}
			
			v.setBackgroundDrawable(gd_on);
			// Closing the drawer shows the choice was taken; the search then runs with the chosen
			// code and no search text.
			m_sliSubCategory.animateClose();
			
			m_strSubCategoryCode  = v.getTag().toString();
			m_strSearchVal = "";
			m_strSearchKey = "";
			
			ContentSearch();

		}
	};
	
	
	//===============================================
	// start a new Activity with startActivityForResult
	// 응답을 받기 위해서 사용
	//===============================================
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		ItemSearch item;
		DataContentInfo bbsItem;
		TabActivityMain parentTab ; 
		switch (requestCode)
		{
			// 202 from the post screen stores its data and switches the parent tab host to tab 2;
			// this needs the activity to be hosted in TabActivityMain. Any exception reloads the
			// list instead.
			case(200):
				try
				{
					switch (resultCode)
					{
					case 202:
						bbsItem=data.getParcelableExtra("BBSItem");
						myApp.SetDataContentInfo(bbsItem);
						parentTab = (TabActivityMain)getParent();
						parentTab.getTabHost().setCurrentTab(2);
						break;
					default:
						break;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					ContentSearch();
				}
				break;
			case (300):
				try
				{
					switch (resultCode)
					{
						case 202:
							// The search screen returns both the text and the key field to search
							// on; the filters are replaced and paging restarts.
							item = data.getParcelableExtra("Search");
							m_strSearchVal = item.strSearchVal;
							m_strSearchKey = item.strSearchKey;
							m_progDialog.show();
							
							ContentSearch();
						default:
							break;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					ContentSearch();
				}
				break;
			case (400):
				try
				{
					switch (resultCode)
					{
					case 202:
						// A successful adult check sets both the authentication and the ThinkCall
						// flags, and the adapter starts showing adult items.
						myApp.SetThinkCall(true);
						myApp.SetAuthentic(true);
						m_AdapterContentList.SetAdult(true);
					default:
						break;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					ContentSearch();

				}
		}
	}
	
	class DownContentList extends AsyncTask<String, String, Boolean>
	{
		/**
		 * The page parsed in doInBackground; it stays null when the request failed.
		 */
		ArrayList<ItemContentList> m_arrPage = null;

		@Override
		protected void onPreExecute() 
		{
			// Registers itself as the running task, so ContentSearch can cancel it if the filters
			// change first.
			m_bListThread = true;
			m_taskList = this;
		}

		@Override
		protected Boolean doInBackground(String... params) 
		{
			try {		
	        	String url = params[0];
	       	 
	        	// A null response or an exception only shows a message and still returns true. The
	        	// list is then not marked ended, and onPostExecute steps the page back, so a later
	        	// scroll asks for the same page again.
	        	JSONObject json = HttpManager.GetJSonFromUrl(url);
	        	if (json != null) 
	        	{
	        		// A zero count or an empty parsed list returns false, and onPostExecute then
	        		// marks the list ended.
	        		int nCount = json.getInt("count");
	        		
	        		if(nCount > 0){

	        			JSONObject dataObject = json.getJSONObject("data");
	        			ArrayList<ItemContentList> arrItem = null;
	        			arrItem	= m_FilehamData.GetItemContentList(dataObject);
						
						if(arrItem.size() > 0)
		        		{
		        			// Kept for onPostExecute, which adds it to the buffer on the UI
		        			// thread unless a newer search cancelled this one.
		        			m_arrPage = arrItem;
		        		}
						else
							return false;
	        		}
	        		else
	        		{
	        			return false;
	        		}
    			}	
	        	else 
	        	{
	        		publishProgress("인터넷 연결 체크해주세요.");
	        	}
    		} 
	    	catch (Exception e) 
	    	{
	    		e.printStackTrace();
	    		publishProgress("인터넷 연결 체크해주세요.");
	       	}
			return true;
		}

		@Override
		protected void onProgressUpdate(String... params)
		{
			showToast(params[0]);
		}
		@Override
		protected void onPostExecute(Boolean result)
		{
			if(result)
			{
				// The buffer grows only on the UI thread, so EndlessScrollListener never sees it
				// change mid-read.
				if(m_arrPage != null)
					myApp.arrItem.addAll(m_arrPage);
				else
					myApp.nContentNextPage--;
				try
				{
					// Shows at most ten more items starting from the current adapter count,
					// stopping early if the buffer runs out.
					int nCount = m_AdapterContentList.getCount();
					for(int i=nCount; i<nCount+10; i++)
					{
						if(myApp.arrItem.size() == i)
							break;
						
						m_AdapterContentList.add(myApp.arrItem.get(i));
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
			else
			{
				// An empty buffer means the search found nothing; otherwise the last page has been
				// passed.
				if(myApp.arrItem.size() == 0)
					showToast("검색된 자료가 없습니다.");
				else
					showToast("마지막 게시물입니다.");
				
				myApp.bContentEnd = true;
			}
			
			// Cleared on every completed request, so later scrolls can fetch again.
			m_bListThread = false;

			try {
				if(m_progDialog != null && m_progDialog.isShowing()){
					m_progDialog.dismiss();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() 
		{
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		boolean result = false;
		
		 //The Action on Back 
		 if ((keyCode == KeyEvent.KEYCODE_BACK)) {
		  
		  boolean m_bDownload;
		  // A true "down" flag in preferences means a download is running, so the exit dialog
		  // offers to keep it or to stop it.
		  SharedPreferences prefs = getSharedPreferences("down", MODE_PRIVATE);
		  m_bDownload = prefs.getBoolean("down", false);
		  if(m_bDownload) {
		   // The dialog is built on the parent activity, which owns the window when this activity
		   // is hosted inside a tab.
		   AlertDialog.Builder dialog = new AlertDialog.Builder(getParent());
		         
		   dialog.setTitle("프로그램 종료");
		   dialog.setMessage("파일을 다운로드 중입니다.\n정말로 종료하시겠습니까?\n\n취소) 앱을 종료하지 않습니다.");
		   
		   dialog.setPositiveButton("다운로드 유지", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		     // finish the currently running Activity
		     finish();
		    }
		   });
		   
		   dialog.setNeutralButton("다운로드 종료", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		     
		     // 서비스 중지
		     Intent m_ServiceIntent = new Intent();
			 // Broadcasts the stop action for the download service before finishing; the plain
			 // exit dialog does the same.
			 m_ServiceIntent.setAction("com.brinora.filebong.StopServiceReciver");
			 sendBroadcast(m_ServiceIntent);
		     finish();
		    }
		   });
		   
		   dialog.setNegativeButton("취소", null);
		   dialog.show();
		  }else{
		   // create the confirmation dialog and handle the user input
		   AlertDialog.Builder dialog = new AlertDialog.Builder(getParent());
		         
		   
		   dialog.setTitle("프로그램 종료");
		   dialog.setMessage("종료 하시겠습니까?");
		   
		   dialog.setPositiveButton("예", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		     // 서비스 중지
		     Intent m_ServiceIntent = new Intent();
			 m_ServiceIntent.setAction("com.brinora.filebong.StopServiceReciver");
			 sendBroadcast(m_ServiceIntent);
		     finish();
		    }
		   });
		   
		   dialog.setNegativeButton("아니요", null);
		   dialog.show();
		  }
		  // The back key is always consumed here; the dialogs decide whether the activity
		  // finishes.
		  result = true;
		 }else{
		  result = super.onKeyDown(keyCode, event);
		 }
		 return result;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// A post index stored in the application, set elsewhere, is opened in the post screen when
		// this activity resumes.
		String strBBSIdx = myApp.GetWebBBSIdx();

		if(strBBSIdx == null || strBBSIdx.length() < 1)
		{

		}
		else
		{
			Intent intent=new Intent(this, ActivityContentInfo.class);			
			// Cleared before launching so the same post is not opened again on the next resume.
			myApp.SetWebBBSIdx("");
			intent.putExtra("bbsIdx", strBBSIdx);
			startActivityForResult(intent, 200);
		}
	}

}

/*
 * Shows one board post identified by the bbsIdx extra, then lets the user pay for it, download or
 * stream it, share it, and page through or add comments. onCreate wires the views and starts
 * ContentInfoThread, which fetches the post and fills the screen. It stores the result in
 * m_ContentInfo and then starts ContentComment to load the first comment page. Clicks on the
 * download and play buttons run ContentPay against that stored post. ContentPay finishes the
 * activity with result code 202 and the post attached for a download, or opens
 * ActivityWebStreaming for play. The comment page fields are shared between the click handler and
 * ContentComment.
 */
package com.brinora.filebong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.brinora.data.DataComment;
import com.brinora.data.DataContentInfo;
import com.brinora.data.DataFile;
import com.brinora.data.DataPresentInfo;
import com.brinora.data.MyApplication;
import com.brinora.data.MyData;
import com.brinora.util.HttpManager;
import com.brinora.util.ImageLoader;
import com.brinora.util.KakaoLink;
import com.brinora.util.MobileCipher;
import com.brinora.util.SDCardManager;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityContentInfo extends Activity implements View.OnClickListener {

	private MyApplication myApp = null;
	private MyData m_FilehamData = null;
	
	private Button m_btnBackList = null;
	private Button m_btnMP4List = null;
	private Button m_btnOriginalList = null;
	private LinearLayout m_layoutMP4List = null;
	private LinearLayout m_layoutOriginalList = null;
	
	private ImageButton m_ibtnMP4DownT = null;
	private ImageButton m_ibtnMP4DownB = null;
	private ImageButton m_ibtnPlayT = null;
	private ImageButton m_ibtnPlayB = null;
	private ImageButton m_ibtnDownT = null;
	private ImageButton m_ibtnDownB = null;
	private ImageButton m_ibtnPresent = null;
	
	private TextView m_txtTitle = null;
	private TextView m_txtNickName = null;
	private TextView m_txtCashSize = null;
	private TextView m_txtBBSIdx = null;
	
	private WebView m_webContentView = null;
	
	private RelativeLayout				m_relStar = null;
    private ImageView                   m_imgStar = null;
    private TextView                    m_txtCredit = null;
    private ImageView					m_imgContent = null;
    private Button						m_btnKakao = null;
    /**
     * Pixels of star image per rating point, set in onCreate; a full rating of 100 gives a 65dp
     * wide star bar.
     */
    private float						m_nStarWidth = 0;
    
    // comment
    private LinearLayout	m_layoutComment = null;
    private Button			m_btnCommentRev = null;
    private Button			m_btnCommentNext = null;
    private TextView		m_txtCommentPage = null;
    
    // comment input
    private EditText		m_editComment = null;
    private Button			m_btnCommentOK = null;
    
    /**
     * One-based index of the comment page being shown; click handlers change it before starting
     * ContentComment, which reads it in the background.
     */
    private int			m_nCmtPage = 1;
    /**
     * Total comment count reported by the server on the last successful list load; used to bound
     * the next-page button and to work out the page count.
     */
    private int			m_nCmtCount = 0;
    /**
     * Comments per page, sent to the server as Limit and used in the page arithmetic.
     */
    private int			m_nCmtLimit = 5;
    
    /**
     * Set by ContentComment right before its insert request. Nothing shown clears it, so once it
     * is true a later submission only reloads the list.
     */
    private boolean		m_bCmtCheck = false;
	
	/**
	 * Null until ContentInfoThread succeeds; the comment handlers check it for that reason.
	 */
	private DataContentInfo	m_ContentInfo = null;
	private DataPresentInfo m_PresentInfo = null;
	/**
	 * Result intent returned to the caller; it carries the post under BBSItem when a download
	 * succeeds.
	 */
	private Intent m_exIntent = new Intent();
	private Tracker m_Tracker = null;
	/**
	 * Server error code from the last failed ContentPay, read by its dialog button to choose the
	 * follow-up action.
	 */
	private int m_nPayCode = 0;
    private ImageLoader 		m_ImageLoader = null;
    
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_content_info);
		EasyTracker.getInstance().setContext(this);
		m_Tracker = EasyTracker.getTracker();
		myApp = (MyApplication) getApplication();
		m_FilehamData = new MyData();
		
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;
        // Converts 65dp to pixels and divides by 100 to get pixels per rating point. Example:
        // densityDpi 320 gives 65 * 2 / 100 = 1.3 px per point.
        m_nStarWidth = 65f * (density / 160f) / 100f;
        
        m_ImageLoader = new ImageLoader(this);
		
		m_btnBackList = (Button)findViewById(R.id.btnContentInfoBackList);
		m_btnMP4List = (Button)findViewById(R.id.btnContentInfoMP4List);
		m_btnOriginalList = (Button)findViewById(R.id.btnContentInfoOriginalList);
		m_layoutMP4List = (LinearLayout)findViewById(R.id.layoutContentInfoMP4List);
		m_layoutOriginalList = (LinearLayout)findViewById(R.id.layoutContentInfoOriginalList);
		
		m_ibtnMP4DownT = (ImageButton)findViewById(R.id.ibtnContentInfoMP4DownT);
		m_ibtnMP4DownB = (ImageButton)findViewById(R.id.ibtnContentInfoMP4DownB);
		m_ibtnPlayT = (ImageButton)findViewById(R.id.ibtnContentInfoPlayT);
		m_ibtnPlayB = (ImageButton)findViewById(R.id.ibtnContentInfoPlayB);
		m_ibtnDownT = (ImageButton)findViewById(R.id.ibtnContentInfoDownT);
		m_ibtnDownB = (ImageButton)findViewById(R.id.ibtnContentInfoDownB);
		m_ibtnPresent = (ImageButton)findViewById(R.id.ibtnContentInfoPresent);
		
		m_txtTitle = (TextView)findViewById(R.id.txtContentInfoTitle);
		m_txtNickName = (TextView)findViewById(R.id.txtContentInfoNickName);
		m_txtCashSize = (TextView)findViewById(R.id.txtContentInfoCashSize);
		m_txtBBSIdx = (TextView)findViewById(R.id.txtContentInfoBBSIdx);
		
		m_webContentView = (WebView)findViewById(R.id.webContentInfoView);
		m_relStar = (RelativeLayout)findViewById(R.id.relInfoStar);
        m_imgStar = (ImageView)findViewById(R.id.imgInfoStar2);
        m_txtCredit = (TextView)findViewById(R.id.txtInfoCredit);
        m_imgContent = (ImageView)findViewById(R.id.imgContentInfo);
        m_btnKakao = (Button)findViewById(R.id.btnInfoKakao);
		
        m_layoutComment = (LinearLayout)findViewById(R.id.layoutContentInfoCmt);
        m_btnCommentNext = (Button)findViewById(R.id.btnCommentNext);
        m_btnCommentRev = (Button)findViewById(R.id.btnCommentRew);
        m_txtCommentPage = (TextView)findViewById(R.id.txtCommentPage);
        
        m_editComment = (EditText)findViewById(R.id.editContentInfoCmt);
        m_btnCommentOK = (Button)findViewById(R.id.btnContentInfoCmt);
        
		m_btnBackList.setOnClickListener(this);
		m_btnMP4List.setOnClickListener(this);
		m_btnOriginalList.setOnClickListener(this);
		m_ibtnMP4DownT.setOnClickListener(this);
		m_ibtnMP4DownB.setOnClickListener(this);
		m_ibtnPlayT.setOnClickListener(this);
		m_ibtnPlayB.setOnClickListener(this);
		m_ibtnDownT.setOnClickListener(this);
		m_ibtnDownB.setOnClickListener(this);
		m_ibtnPresent.setOnClickListener(this);
		m_btnKakao.setOnClickListener(this);
		
		m_btnCommentNext.setOnClickListener(this);
		m_btnCommentRev.setOnClickListener(this);
		
		m_btnCommentOK.setOnClickListener(this);
		
		// The present button stays hidden here and again after loading, so its branch in onClick
		// is not reached through the layout shown.
		m_ibtnPresent.setVisibility(View.GONE);
		
		m_exIntent = new Intent();
		// Gives a default result code of 201, so leaving with the back key or the back button
		// still reports a result; ContentPay replaces it with 202 on a successful download.
		setResult(201, m_exIntent);
		
		Intent intent = getIntent();
        Bundle extraIntent = intent.getExtras();

        // The bbsIdx extra is required: a missing extras bundle would throw here, before any
        // loading starts.
        new ContentInfoThread().execute(new String[]{extraIntent.getString("bbsIdx")});
	}
	
	/**
	 * Inflates one row per file, showing its name and its size string. The size is parsed as a
	 * long and formatted to two decimals by SDCardManager. The layout is not cleared first, so
	 * this relies on being called once per list; a size that is not a number throws
	 * NumberFormatException.
	 */
	void AddFileList(ArrayList<DataFile> data, LinearLayout layout)
	{
		int nCount = data.size();
		DataFile temp;
		LayoutInflater layoutInflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		for(int i=0; i<nCount; i++)
		{
			temp = data.get(i);
			View linearlayout_in_inLayout = layoutInflater.inflate(R.layout.item_contentinfo_filelist, null);
			TextView txtTitle = (TextView)linearlayout_in_inLayout.findViewById(R.id.txtContentInfoItemTitle);
			TextView txtSize = (TextView)linearlayout_in_inLayout.findViewById(R.id.txtContentInfoItemSize);
			txtTitle.setText(temp.Name);
			txtSize.setText(SDCardManager.bytesToSize(Long.parseLong(temp.Size), 2));
			layout.addView(linearlayout_in_inLayout);
		}
	}
	
	/**
	 * Replaces the comment rows with the given page. It clears first because every page change
	 * reloads into the same layout; an empty list leaves the layout blank.
	 */
	void AddCommentList(ArrayList<DataComment> data, LinearLayout layout)
	{
		layout.removeAllViews();
		int nCount = data.size();
		DataComment temp;
		LayoutInflater layoutInflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		for(int i=0; i<nCount; i++)
		{
			temp = data.get(i);
			View linearlayout_in_inLayout = layoutInflater.inflate(R.layout.item_contentinfo_cmt_list, null);
			TextView txtNickname = (TextView)linearlayout_in_inLayout.findViewById(R.id.txtContentInfoItemNickname);
			TextView txtComment = (TextView)linearlayout_in_inLayout.findViewById(R.id.txtContentInfoItemComment);
			txtNickname.setText(temp.strNickname);
			txtComment.setText(temp.strComment);
			layout.addView(linearlayout_in_inLayout);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.ibtnContentInfoPresent:
			// m_PresentInfo is read without a null check; sharing goes through the system send
			// chooser as plain text.
			if(m_PresentInfo.bPresent) {
				Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, m_PresentInfo.strMsg);
				startActivity(sendIntent);
			}
			break;
		case R.id.btnContentInfoBackList:
			finish();
			break;
		case R.id.btnContentInfoMP4List:
			if(m_layoutMP4List.getVisibility() != View.VISIBLE)
			{
				m_layoutMP4List.setVisibility(View.VISIBLE);
				m_layoutOriginalList.setVisibility(View.GONE);
				m_btnMP4List.setBackgroundResource(R.drawable.btn_fileinfoview_press);
				m_btnOriginalList.setBackgroundResource(R.drawable.btn_fileinfoview_normal);
			}
			break;
		case R.id.btnContentInfoOriginalList:
			if(m_layoutOriginalList.getVisibility() != View.VISIBLE)
			{
				m_layoutOriginalList.setVisibility(View.VISIBLE);
				m_layoutMP4List.setVisibility(View.GONE);
				m_btnOriginalList.setBackgroundResource(R.drawable.btn_fileinfoview_press);
				m_btnMP4List.setBackgroundResource(R.drawable.btn_fileinfoview_normal);
			}
			break;
		case R.id.ibtnContentInfoMP4DownT:
		case R.id.ibtnContentInfoMP4DownB:
			// Partner-service posts ask for confirmation first, stating the point cost from
			// GetCash; only Yes starts the payment. Other posts go straight to ContentPay. The
			// three parameters are post index, a point value of 0, and the return type.
			if(m_ContentInfo.GetbCpPrc())
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityContentInfo.this);
				alertDialog.setTitle(m_ContentInfo.GetBBSTitle());
				alertDialog.setMessage("제휴 서비스 컨텐츠는 포인트로만 사용하실 수 있습니다.\n" + m_ContentInfo.GetCash() + "P가 차감됩니다.");
				alertDialog.setPositiveButton("예",
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					new ContentPay().execute(new String[]{m_ContentInfo.GetBBSIdx(), "0", "Mobile"});
				}});
				alertDialog.setNegativeButton("아니요", null);
				alertDialog.show();
			}
			else
				new ContentPay().execute(new String[]{m_ContentInfo.GetBBSIdx(), "0", "Mobile"});
			break;
		case R.id.ibtnContentInfoDownT:
		case R.id.ibtnContentInfoDownB:
			if(m_ContentInfo.GetbCpPrc())
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityContentInfo.this);
				alertDialog.setTitle(m_ContentInfo.GetBBSTitle());
				alertDialog.setMessage("제휴 서비스 컨텐츠는 포인트로만 사용하실 수 있습니다.\n" + m_ContentInfo.GetCash() + "P가 차감됩니다.");
				alertDialog.setPositiveButton("예",
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					new ContentPay().execute(new String[]{m_ContentInfo.GetBBSIdx(), "0", "Original"});
				}});
				alertDialog.setNegativeButton("아니요", null);
				alertDialog.show();
			}
			else
				new ContentPay().execute(new String[]{m_ContentInfo.GetBBSIdx(), "0", "Original"});
			break;
		case R.id.ibtnContentInfoPlayT:
		case R.id.ibtnContentInfoPlayB:
			if(m_ContentInfo.GetbCpPrc())
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityContentInfo.this);
				alertDialog.setTitle(m_ContentInfo.GetBBSTitle());
				alertDialog.setMessage("제휴 서비스 컨텐츠는 포인트로만 사용하실 수 있습니다.\n" + m_ContentInfo.GetCash() + "P가 차감됩니다.");
				alertDialog.setPositiveButton("예",
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					new ContentPay().execute(new String[]{m_ContentInfo.GetBBSIdx(), "0", "Play"});
				}});
				alertDialog.setNegativeButton("아니요", null);
				alertDialog.show();
			}
			else
				new ContentPay().execute(new String[]{m_ContentInfo.GetBBSIdx(), "0", "Play"});
			break;
		case R.id.btnInfoKakao:
			KakaoLink kakao = KakaoLink.getLink(this);
			try
			{
				// Shares the post's link and message through KakaoLink, tagged with this package's
				// name and version. Any failure, including a missing package record, is printed
				// and ignored.
				kakao.openKakaoLink(this
						, m_ContentInfo.GetKakaoUrl()
						, m_ContentInfo.GetKakaoMsg()
						, this.getPackageName()
						, this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName
						, "파일봉"
						, "UTF-8");
			}
			catch(Exception e)
			{e.printStackTrace();}
			break;
		case R.id.btnCommentNext:
			if(m_ContentInfo != null)
			{
				// Number of comments covered up to the current page. Example: with 12 comments and
				// limit 5, page 2 gives 10 < 12 so page 3 loads, while page 3 gives 15 and stops
				// there.
				int nCnt = m_nCmtLimit * m_nCmtPage;
				if(nCnt < m_nCmtCount)
				{
					m_nCmtPage++;
					new ContentComment().execute(new String[]{m_ContentInfo.GetBBSIdx()});
				}
			}
			break;
		case R.id.btnCommentRew:
			if(m_ContentInfo != null)
			{
				if(m_nCmtPage > 1)
				{
					m_nCmtPage--;
					new ContentComment().execute(new String[]{m_ContentInfo.GetBBSIdx()});
				}
			}
			break;
		case R.id.btnContentInfoCmt:
			if(m_ContentInfo != null)
			{
				// The text is URL-encoded before it is checked and placed into the insert URL. An
				// empty box encodes to an empty string and is ignored.
				String strCmt = URLEncoder.encode(m_editComment.getText().toString());
				if(strCmt.length() > 0)
				{
					m_editComment.setText("");
					// Clears the box, makes it unfocusable and hides the keyboard before posting.
					// The list is reset to page 1 so the reload starts at the first page.
					m_editComment.setFocusable(false);
					m_editComment.setClickable(false);
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(m_editComment.getWindowToken(), 0);
					m_nCmtPage = 1;
					// Passing the comment as a second parameter tells ContentComment to post
					// before reloading the list.
					new ContentComment().execute(new String[]{m_ContentInfo.GetBBSIdx(), strCmt});
				}
			}
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		// Frees images cached by the loader when the screen goes away.
		if(m_ImageLoader != null)
			m_ImageLoader.clearCache();
		super.onDestroy();
	}
	
	/**
	 * Loads the post details once, behind a spinner. On success it fills the header, rating, file
	 * lists and HTML body, then hands off to ContentComment. On failure it shows the server
	 * message and closes the activity.
	 */
	class ContentInfoThread extends AsyncTask<String, Void, Boolean>
	{
		DataContentInfo contentInfo = new DataContentInfo();
		ProgressDialog progDialog = null;
		String strErrMsg = "";
		
		@Override
		protected void onPreExecute() {
			progDialog = new ProgressDialog(ActivityContentInfo.this);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setMessage("목록을 불러오는 중입니다.");
			progDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			// The user ID is encrypted with MobileCipher before it is added to the info URL.
			String strUrl = String.format("%s&bbsIdx=%s&UserID=%s", getString(R.string.HTTP_BBSInfo), params[0], MobileCipher.encrypt(myApp.GetUserID()));
			JSONObject object = HttpManager.GetJSonFromUrl(strUrl);
			
			try {
				// A missing error key or a null response lands in the catch and is treated as a
				// failure with an empty message.
				if(!object.getBoolean("error"))
				{
					contentInfo = m_FilehamData.GetContentInfo(object);
					// A parse result of null also fails with strErrMsg still empty, so the closing
					// dialog has no text.
					if(contentInfo == null)
						return false;
				}
				else
				{
					strErrMsg = object.getString("msg");
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result)
			{
				m_Tracker.sendView(contentInfo.GetBBSTitle());
				m_txtTitle.setText(contentInfo.GetBBSTitle());
				m_txtNickName.setText(contentInfo.GetSubLeftTitle());
				m_txtCashSize.setText(contentInfo.GetSubRightTitle());
				m_txtBBSIdx.setText(contentInfo.GetBBSIdx());
				// An empty thumbnail URL shows the bundled no-image picture instead of going to
				// the loader.
				if(!"".equals(contentInfo.GetThumbURL()))
		        	m_ImageLoader.DisplayImage(contentInfo.GetThumbURL(), m_imgContent);
                else
                	m_imgContent.setImageResource(R.drawable.noimage);
				if(contentInfo.GetCreditCount() > 0)
				{
					m_txtCredit.setTextColor(Color.rgb(102, 102, 102));
					// The rating is stored in tenths: a percent of 85 prints as 8.5. With the 1.3
					// px factor from onCreate the star bar becomes 85 * 1.3 = 110 px wide.
					String strCredit = String.format("%.1f (참여 %d명)", contentInfo.GetCreditPercent()/10f, contentInfo.GetCreditCount());
					m_txtCredit.setText(strCredit);
					m_relStar.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)m_imgStar.getLayoutParams();
		            params.width = (int)(contentInfo.GetCreditPercent()*m_nStarWidth);
		            m_imgStar.setLayoutParams(params);
				}
				else
				{
					m_txtCredit.setTextColor(Color.rgb(204, 204, 204));
					m_txtCredit.setText("평가 없음");
					m_relStar.setVisibility(View.GONE);
				}
				AddFileList(contentInfo.GetDataFile(), m_layoutOriginalList);
				// Posts with a mobile version show the MP4 list first. Otherwise the MP4 and play
				// buttons are hidden, the MP4 tab is made unclickable, and the original list is
				// shown.
				if(contentInfo.GetMobile())
				{
					AddFileList(contentInfo.GetDataFileMobile(), m_layoutMP4List);
					m_btnMP4List.setBackgroundResource(R.drawable.btn_fileinfoview_press);
					m_btnOriginalList.setBackgroundResource(R.drawable.btn_fileinfoview_normal);
					m_layoutMP4List.setVisibility(View.VISIBLE);
				}
				else
				{
					m_ibtnMP4DownT.setVisibility(View.GONE);
					m_ibtnMP4DownB.setVisibility(View.GONE);
					m_ibtnPlayT.setVisibility(View.GONE);
					m_ibtnPlayB.setVisibility(View.GONE);
					m_btnMP4List.setClickable(false);
					m_btnMP4List.setBackgroundResource(R.drawable.btn_fileinfoview_normal);
					m_btnOriginalList.setBackgroundResource(R.drawable.btn_fileinfoview_press);
					m_layoutOriginalList.setVisibility(View.VISIBLE);
				}
				m_ibtnPresent.setVisibility(View.GONE);
				// Wraps the post body in a page with a fixed 1.0 scale and images capped at the
				// view width, so wide images do not force horizontal scrolling.
				String viewport="<meta name='viewport' content='user-scalable=no, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, width=device-width' />";
				String style = "<style> IMG { max-width:100%; height:auto; } </style>";
				String loadHtml = "<!DOCTYPE html><html><head>"+viewport+style+"</head>"+contentInfo.GetContents()+"</html>";
				m_webContentView.loadData(loadHtml, "text/html;charset=UTF8", null);
				
				// Publishing the post here enables the comment handlers, and the first comment
				// page is requested from page 1.
				m_ContentInfo = contentInfo;
				m_nCmtPage = 1;
				new ContentComment().execute(new String[]{contentInfo.GetBBSIdx()});
			}
			else
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityContentInfo.this);
				alertDialog.setMessage(strErrMsg);
				alertDialog.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					 finish();   
				}});
				// Not cancelable, so the only way out is OK, which finishes the activity.
				alertDialog.setCancelable(false);
				alertDialog.create();
				alertDialog.show();
			}
			// The spinner is dismissed on both paths after the UI work or the dialog is set up.
			progDialog.dismiss();
		}

		@Override
		protected void onCancelled() {}
	}
	
	/**
	 * Optionally posts a comment (second parameter), then loads page m_nCmtPage of the comment
	 * list and redraws it. On a list failure the view is left unchanged, and a dialog appears only
	 * when the post step recorded a message.
	 */
	class ContentComment extends AsyncTask<String, Void, Boolean>
	{
		ArrayList<DataComment> comment = new ArrayList<DataComment>();
		String strCmtMsg = null;
		
		@Override
		protected void onPreExecute() {
			strCmtMsg = "";
		}

		@Override
		protected Boolean doInBackground(String... params) {
			JSONObject object;
			if(params.length >= 2 && !m_bCmtCheck) {
				// The insert request carries the encrypted credentials, the encoded comment, the
				// post's cash value and Y for mobile posts or an empty string otherwise.
				String strbbsInsertCmtUrl = String.format("%s&UserID=%s&UserPW=%s&bbsIdx=%s&Comment=%s&cash=%d&mobile=%s"
						, getString(R.string.HTTP_bbsInsertCmt)
						, MobileCipher.encrypt(myApp.GetUserID())
						, MobileCipher.encrypt(myApp.GetUserPW())
						, params[0]
						, params[1]
						, m_ContentInfo.GetCash()
						, (m_ContentInfo.GetMobile() ? "Y" : ""));
				// Set before the request is sent, so the flag is already true even if the request
				// fails.
				m_bCmtCheck = true;
				object = HttpManager.GetJSonFromUrl(strbbsInsertCmtUrl);
				try {
					// An error reply keeps the server's error_msg for the dialog and skips the
					// list reload.
					if(object.getBoolean("error"))
					{
						strCmtMsg = object.getString("error_msg");
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// No answer, or one that cannot be read: the post is shown as failed.
					strCmtMsg = "댓글을 등록하지 못했습니다.";
					return false;
				}
			}
			
			String strbbsUrl = String.format("%s&bbsIdx=%s&Page=%d&Limit=%d"
				, getString(R.string.HTTP_bbsCmt)
				, params[0]
				, m_nCmtPage
				, m_nCmtLimit);
			
			object = HttpManager.GetJSonFromUrl(strbbsUrl);
			
			try {
				// A count of 0 is handled like an error: the method returns false, so the rows and
				// the page label keep their previous content.
				if(!object.getBoolean("error") && object.getInt("count") != 0)
				{
					m_nCmtCount = object.getInt("count");
					comment = m_FilehamData.GetCommentList(object.getJSONObject("info"));
				}
				else
					return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(result)
			{
				// Page label is current over ceil(count / limit). Example: 12 comments at 5 per
				// page shows 1/3 on the first page.
				m_txtCommentPage.setText(String.valueOf(m_nCmtPage) + "/" + (int)Math.ceil((float)m_nCmtCount/(float)m_nCmtLimit));
				AddCommentList(comment, m_layoutComment);
			}
			else if(strCmtMsg.length() > 0)
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityContentInfo.this);
				alertDialog.setMessage(strCmtMsg);
				alertDialog.setPositiveButton(android.R.string.ok, null);
				alertDialog.setCancelable(false);
				alertDialog.create();
				alertDialog.show();
			}
		}
		
		@Override
		protected void onCancelled() {}
	}
	
	/**
	 * Asks the server to authorise a download or play of the current post. Success reports an
	 * analytics event and either opens streaming or returns the post to the caller. Failure shows
	 * the server message with a follow-up chosen by the error code.
	 */
	class ContentPay extends AsyncTask<String, Void, Boolean>
	{
		ProgressDialog progDialog = null;
		
		int nUserPoint = 0;
		String strBBSIdx = "";
		String strReturnType = "";
		String strErrMsg = "";
		
		@Override
		protected void onPreExecute() {
			progDialog = new ProgressDialog(ActivityContentInfo.this);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setMessage("목록을 불러오는 중입니다.");
			progDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			strBBSIdx = params[0];
			// The point value is parsed from the second parameter; the click handlers always pass
			// 0.
			nUserPoint = Integer.parseInt(params[1]);
			strReturnType = params[2];
			String strUrl = String.format("%s&UserID=%s&UserPW=%s&bbsIdx=%s"
							, getString(R.string.HTTP_BBSDownTry)
							, MobileCipher.encrypt(myApp.GetUserID())
							, MobileCipher.encrypt(myApp.GetUserPW())
							, strBBSIdx);
			JSONObject object = HttpManager.GetJSonFromUrl(strUrl);
			
			try {
				// Here error is read as an integer, and 0 means success.
				int nErrorCode = object.getInt("error");
				if(nErrorCode == 0)
				{
					String strCategory = object.getString("pay_type");
					String strAction = "다운받기";
					String strLabel = m_ContentInfo.GetBBSTitle();
					// The point amount from the reply becomes the event value; the action is the
					// download label unless the return type is Play.
					long nValue = object.getInt("point");
					
					if(strReturnType.equals("Play"))
						strAction = "바로보기";
					m_Tracker.sendEvent(strCategory, strAction, strLabel, nValue);
					return true;
				}
				else
				{
					strErrMsg = object.getString("msg");
					// The error code is stored in an activity field so the dialog button, which
					// runs later on the UI thread, can read it.
					m_nPayCode = object.getInt("code");
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any unreadable reply, including a null response, gets a generic unknown-error
				// message, and m_nPayCode keeps its earlier value.
				strErrMsg = "알수없는 오류";
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(progDialog != null && progDialog.isShowing()){
				progDialog.dismiss();
			}
			if(result)
			{
				// Play opens the streaming screen for this post and closes this one with code 201.
				if(strReturnType.equals("Play"))
				{
					Intent intent = new Intent(ActivityContentInfo.this, ActivityWebStreaming.class);
					intent.putExtra("bbsIdx", m_ContentInfo.GetBBSIdx());
					startActivity(intent);
					setResult(201, m_exIntent);
					finish();
				}
				else
				{
					// Marks whether the mobile version was chosen, then returns the post with code
					// 202 so the caller can start the download.
					m_ContentInfo.SetClick(strReturnType.equals("Mobile") ? true:false);
					m_exIntent.putExtra("BBSItem", m_ContentInfo);
					setResult(202, m_exIntent);
					finish();
				}
			}
			else
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityContentInfo.this);
				alertDialog.setMessage(strErrMsg);
				alertDialog.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					// Code 1 closes the screen. Code 2 opens the point page in a browser through
					// the auto-login URL with encrypted credentials. Any other code only dismisses
					// the dialog.
					switch(m_nPayCode)
					{
					case 1:
						finish();
						break;
					case 2:
						String strUrl = String.format("%s&UserID=%s&UserPW=%s&url=%s"
								, getString(R.string.HTTP_AutoLogin)
								, MobileCipher.encrypt(myApp.GetUserID())
								, MobileCipher.encrypt(myApp.GetUserPW())
								, getString(R.string.HTTP_Point));
						try{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
				            startActivity(intent);
						}catch(Exception e){
							e.printStackTrace();
						}
						break;
					}
				}});
				alertDialog.setCancelable(false);
				alertDialog.create();
				alertDialog.show();
			}
		}

		@Override
		protected void onCancelled() {}
	}
}

/*
 * Extracts a zip archive, passed in by Intent extras, into a folder under a given base path, using
 * a popup with a folder-name field, an optional password field and a progress view. After
 * onCreate, a delayed message 999 starts ZipManager on a worker thread, which picks a file-name
 * charset, counts the entries and flags encryption. Pressing OK checks that every entry stays
 * inside the target folder and starts zip4j's threaded extractAll. A ZipProgessMonitor thread then
 * polls the library's ProgressMonitor every 100 ms. Worker threads reach the views only by posting
 * IHandler message codes; zipFile and m_nAllFileCount are written on a worker thread and read on
 * the UI thread.
 */
package com.brinora.filebong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinora.data.MyApplication;
import com.brinora.util.KeyBoardInputFiliter;
import com.brinora.util.TextProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.exception.ZipExceptionConstants;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.progress.ProgressMonitor;

public class ActivityExtractZip extends Activity implements View.OnClickListener 
{	
	//전체 변수
	private MyApplication myApp = null;
	/**
	 * Archive path from the "zipPath" extra; onCreate finishes the activity if it is null or
	 * empty.
	 */
	private String m_strZipPath = "";
	/**
	 * Default folder name, wrapped in slashes by onCreate, e.g. "photos" becomes "/photos/";
	 * slashes are stripped again whenever a path is built.
	 */
	private String m_strZipFolderName = "";
	/**
	 * Base directory under which the chosen folder is created and later broadcast by FileScan.
	 */
	private String m_strZipExtraFolderPath = "";
	private String m_strZipPassword = "";
	/**
	 * Set only by message 3; while true, OK demands a password and an error with arg1 1 shows the
	 * password view again.
	 */
	private boolean m_bIsPassword = false;
	/**
	 * Entry count set by ZipManager; it is the total in every "done/total" progress text.
	 */
	private int m_nAllFileCount = 0;
	
	//팝업창 요소
	private LinearLayout popupZipPasswordView = null;
	private LinearLayout popupZipExtractView = null;
	private LinearLayout popupZipWorkingView = null;
	private EditText popupZipPasswordEditTV = null;
	private EditText popupZipExtractEditTV = null;
	private TextView popupZipWorkingTV = null;
	private TextProgressBar popupZipWorkingProgressBar = null;
	private Button popupZipOKBtn = null;
	private Button popupZipCancelBtn = null;
	private ProgressDialog m_progressdialog = null;
	/**
	 * Assigned by ZipManager on its worker thread, then read by onClick and by the monitor thread
	 * during extraction.
	 */
	private ZipFile zipFile = null;
	/**
	 * Messages 5, 6 and 7 update the views only while this is true, so updates arriving after
	 * message 2, 8 or 9 leave the final text alone.
	 */
	private boolean m_bWorking = false;
	/**
	 * Created on each OK press; once non-null, Cancel and Back ask for confirmation instead of
	 * closing.
	 */
	private ZipProgessMonitor zipProgessMonitor = null;
    /**
     * Runs on the thread that creates the activity, so every message below can touch views; worker
     * threads only post codes here.
     */
    private Handler IHandler = new Handler(new Handler.Callback() 
	{
		public boolean handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			// Reading headers can be slow, so it runs on a separate thread instead of here.
			case 999:	//압축 정보 추출 스레드 시작
				Thread thread = new Thread(new ZipManager());
		        thread.start();
				break;
			case 0:		//프로그래스바 보여줌
				if (m_progressdialog.isShowing() != true)
				{
					m_progressdialog.show();
				}
				break;
			case 1:		//프로그래스바 제거
				m_progressdialog.dismiss();
				break;
			// arg1 1 marks a retryable error (wrong password): the inputs are restored and the
			// dialog stays open; arg1 0 makes the dialog's button finish the activity.
			case 2:		//오류 처리
				m_bWorking = false;
				if (msg.arg1 == 1)
				{
					popupZipOKBtn.setVisibility(View.VISIBLE);
					popupZipExtractView.setVisibility(View.VISIBLE);
					if (m_bIsPassword == true)
					{
						popupZipPasswordView.setVisibility(View.VISIBLE);
					}
					popupZipWorkingTV.setText("");
					popupZipWorkingProgressBar.setText("0/" + m_nAllFileCount);
					popupZipWorkingProgressBar.setProgress(0);
				}				
				Show_Message("오류", (String)msg.obj, "확인", (msg.arg1==0));
				m_progressdialog.dismiss();				
				break;
			case 3:		//암호가 있는 압축파일인 경우 암호 입력창을 보여줌
				m_bIsPassword = true;
				popupZipPasswordView.setVisibility(View.VISIBLE);
				break;
			case 4:		//압축해제가 시작됨
				m_bWorking = true;
				popupZipOKBtn.setVisibility(View.GONE);
				popupZipExtractView.setVisibility(View.GONE);
				popupZipPasswordView.setVisibility(View.GONE);
				popupZipWorkingView.setVisibility(View.VISIBLE);
				popupZipWorkingTV.setText("압축헤제를 위한 초기화 작업를 시작합니다.");
				popupZipWorkingProgressBar.setProgress(0);
				// With 12 entries this shows "0/12 0%".
				popupZipWorkingProgressBar.setText("0/" + m_nAllFileCount + " " + popupZipWorkingProgressBar.getProgress() + "%");
				break;
			case 5:		//압축해제된 프로그래스바 반영
				if(m_bWorking == true)
				{
					popupZipWorkingProgressBar.setProgress(msg.arg1);
				}
				break;
			case 6:		//압축 해제중인 파일 이름을 반영
				if(m_bWorking)
				{
					popupZipWorkingTV.setText("압축해제중 : " + msg.obj);
				}				
				break;
			case 7:		//압축이 해제된 갯수를 보여줌
				if(m_bWorking)
				{
					// Combines the count from this message with the last percent set by message 5,
					// e.g. arg1 5 and progress 40 give "5/12 40%".
					popupZipWorkingProgressBar.setText(msg.arg1 + "/" + m_nAllFileCount + " " + popupZipWorkingProgressBar.getProgress() + "%");
				}
				break;
			case 8:		//압축 해제의 최종적인 결과를 반영
				m_bWorking = false;
				Show_Message("압축 해제", (String)msg.obj, "확인", true);
				// Rebuilds the extraction folder as in onClick, e.g. base "/sdcard/x" and field
				// "/docs/" give "/sdcard/x/docs/"; the result dialog closes the activity when
				// confirmed.
				FileScan(m_strZipExtraFolderPath + "/" + popupZipExtractEditTV.getText().toString().replace("/", "") + "/");
				break;
			case 9:		//압축해제를 중지하는 중임을 보여줌
				// Clearing the flag stops progress updates while zip4j winds down; the final
				// result still arrives as message 2 or 8.
				m_bWorking = false;
				popupZipWorkingTV.setText("압축해제를 중지 하는 중입니다.");				
				break;
			}
			return false;
		}
	});
	
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_zip);
        myApp = (MyApplication)getApplication();
        
        //전체 변수 초기화
        m_strZipPath = this.getIntent().getStringExtra("zipPath");
        m_strZipFolderName = this.getIntent().getStringExtra("zipFolderName");
        m_strZipExtraFolderPath = this.getIntent().getStringExtra("zipExtraFolderPath");
        // Any missing or empty extra closes the activity.
        if(m_strZipPath == null || m_strZipPath.length() <= 0 || m_strZipFolderName == null || m_strZipFolderName.length() <= 0 || m_strZipExtraFolderPath == null || m_strZipExtraFolderPath.length() <= 0)
        {
        	finish();
        }
        m_strZipFolderName = "/" + m_strZipFolderName + "/";
        
        //팝업창 요소 및 변수 초기화
        popupZipPasswordView = (LinearLayout)findViewById(R.id.popupZipPasswordView);
        popupZipExtractView = (LinearLayout)findViewById(R.id.popupZipExtractView);
        popupZipWorkingView = (LinearLayout)findViewById(R.id.popupZipWorkingView);
        popupZipPasswordEditTV = (EditText)findViewById(R.id.popupZipPasswordEditTV);
        popupZipExtractEditTV = (EditText)findViewById(R.id.popupZipExtractEditTV);
        popupZipWorkingTV = (TextView)findViewById(R.id.popupZipWorkingTV);
        popupZipWorkingProgressBar = (TextProgressBar)findViewById(R.id.popupZipWorkingProgressBar);
        popupZipOKBtn = (Button)findViewById(R.id.popupZipOKBtn);
        popupZipCancelBtn = (Button)findViewById(R.id.popupZipCancelBtn);
        popupZipPasswordView.setVisibility(View.GONE);
        popupZipWorkingView.setVisibility(View.GONE);
        popupZipOKBtn.setOnClickListener(this);
        popupZipCancelBtn.setOnClickListener(this);
        popupZipExtractEditTV.setText(m_strZipFolderName);	//압축 해제할 폴더를 기본 지정
        popupZipExtractEditTV.setFilters(KeyBoardInputFiliter.filterAlphaNum);

        //프로그래스 다이얼로그 변수 초기화
        m_progressdialog = new ProgressDialog(this);
        m_progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_progressdialog.setTitle("");
        m_progressdialog.setCancelable(false);
        m_progressdialog.setMessage("압축풀기에 필요한 정보들를 추출하고 있습니다!");
        // Shown at once; message 0 shows it again only if it is hidden, and message 1 dismisses it
        // after the headers are read.
        m_progressdialog.show();
        
        //다운로드가 진행이 중일경우 처리 함수
        Boolean m_bDownload = this.getSharedPreferences("down", Context.MODE_PRIVATE).getBoolean("down", false);
        if(m_bDownload)
        {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle("알림");
        	builder.setMessage("현재 다운로드가 진행중입니다. 다운로드를 진행중에 압축을 푸실 경우 평소보다 늦게 압축이 풀리거나 반응이 느려질수도 있습니다.\n그래도 계속 진행 하시겠습니까?");
        	builder.setPositiveButton("확인", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					Message msg = IHandler.obtainMessage();
					msg.what = 999;
					// Reading starts one second after confirmation through message 999, on the
					// same path as the branch without a prompt.
					IHandler.sendMessageDelayed(msg, 1000);					
				}
			});
        	builder.setNegativeButton("취소", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			});
        	builder.setOnCancelListener(new DialogInterface.OnCancelListener() 
        	{
				public void onCancel(DialogInterface dialog) 
				{
					finish();
				}
			});
        	builder.setCancelable(true);
			builder.show();
        }
        else
        {
        	Message msg = IHandler.obtainMessage();
			msg.what = 999;
			IHandler.sendMessageDelayed(msg, 1000);
        }
        
    }
    
    public static class StringUtils
    {
        public static int countOccurrences(String src, String find)
        {
            int ctr = 0;
            
            Pattern ptrn = Pattern.compile(find, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);
            Matcher mather = ptrn.matcher(src);
            while (mather.find())
            {
            	ctr++;
            }
            
            return ctr;
        }
    }
    
    public class ZipManager implements Runnable
	{	
		public void run()
		{
			// Progress messages: 0 shows the spinner, 1 hides it, 3 reveals the password field,
			// and 2 reports a failure with text in obj.
			Message msg = null;
			
			try
			{
				msg = IHandler.obtainMessage();
				msg.what = 0;		//프로그래스 바를 보여줌
				IHandler.sendMessage(msg);
				
				try
				{
					//여기서 파일 이름이 깨질경우 테스트를 하여 파일이름이 안깨지는 적합한 인코딩을 구한다.
					boolean testS = false;
					// Holds one replacement-character count for each charset in encodeingSet, in
					// the same order.
					int[] errStrCount = new int[3];
					String[] encodeingSet = {"ASCII", "EUC-KR", "UTF-8"};
					for(int i=0; i<errStrCount.length; i++)
					{
						// The archive is reopened for each charset, and the loop stops at the
						// first one whose entry names decode with no replacement characters.
						zipFile = new ZipFile(m_strZipPath);
						zipFile.setFileNameCharset(encodeingSet[i]);
						ArrayList<FileHeader> zipFileList = (ArrayList<FileHeader>) zipFile.getFileHeaders();
						for(FileHeader f : zipFileList)
						{
							errStrCount[i] += StringUtils.countOccurrences(f.getFileName(), "\\uFFFD");
						}
						
						if(errStrCount[i] <= 0)
						{
							testS = true;
							break;
						}						
					}
					
					if(testS == false)
					{
						// When no charset was clean, the lower count of EUC-KR and UTF-8 wins and
						// a tie goes to EUC-KR, e.g. {7,3,5} picks EUC-KR and {7,4,2} picks UTF-8;
						// the ASCII count is not compared. The charset is set on the last instance
						// opened.
						if(errStrCount[1] <= errStrCount[2])
						{
							zipFile.setFileNameCharset(encodeingSet[1]);
						}
						else
						{
							zipFile.setFileNameCharset(encodeingSet[2]);
						}						
					}
					
					System.gc();
				}
				catch(Exception e)
				{
					// If detection fails, a fresh ZipFile with the default charset is tried. If
					// that also throws, zipFile keeps its earlier value and the next line's
					// failure goes to the outer handlers.
					e.printStackTrace();
					try
					{
						zipFile = new ZipFile(m_strZipPath);
					}
					catch(Exception ee){}					
				}
				
				// Reading the headers here raises a ZipException for a non-zip or missing file,
				// which the mapping below turns into message 2.
				m_nAllFileCount = zipFile.getFileHeaders().size();
				msg = IHandler.obtainMessage();
				msg.what = 1;		//프로그래스 바를 제거 함
				IHandler.sendMessage(msg);				
				
				// With threading on, extractAll returns immediately and works on zip4j's own
				// thread, so progress can only be read by polling its ProgressMonitor.
				zipFile.setRunInThread(true);
				if(zipFile.isEncrypted())
	            {
	                msg = IHandler.obtainMessage();
	    			msg.what = 3;	//암호가 있는 설정화면을 보여줌
	    			IHandler.sendMessage(msg);
	            }
			}
			catch(ZipException e)
			{
				msg = IHandler.obtainMessage();
				e.printStackTrace();
				String errMsg = "";
				// Only a wrong password gets arg1 1, keeping the popup open for another try; every
				// other code closes the activity after its dialog.
				if(e.getCode() == ZipExceptionConstants.notZipFile || e.getMessage().indexOf("zip headers not found. probably not a zip file") == 0)
				{
					errMsg = "잘못 압축된 파일이거나 앱에서 풀수 없는 파일입니다.";
					msg.arg1 = 0;
				}
				else if(e.getCode() == ZipExceptionConstants.constuctorFileNotFoundException)
				{
					errMsg = "지정한 파일을 찾을 수 없습니다.";
					msg.arg1 = 0;
				}
				else if(e.getCode() == ZipExceptionConstants.WRONG_PASSWORD)
				{
					errMsg = "패스워드가 틀렸습니다.";
					msg.arg1 = 1;
				}
				else
				{
					errMsg = "알수 없는 오류가 발생 하였습니다.\n" + e.getMessage();
					msg.arg1 = 0;
				}
				
				msg.what = 2;
				msg.obj = errMsg;
				IHandler.sendMessage(msg);
			}
			catch(Exception e) 
			{
				// Any other failure, including a null zipFile, ends the same way with arg1 0.
				e.printStackTrace();
				msg = IHandler.obtainMessage();
				msg.arg1 = 0;
				msg.what = 2;
				msg.obj = "알수 없는 오류가 발생 하였습니다.\n" + e.getMessage();
				IHandler.sendMessage(msg);
			}
		}		
	}
    
    public class ZipProgessMonitor implements Runnable
	{
		private ProgressMonitor mProgressMonitor = null;
		
		/**
		 * Acts only while the monitor is busy; cancelAllTasks asks zip4j to stop, and the final
		 * outcome is reported later by run.
		 */
		public void ZipCancel()
		{
			if(mProgressMonitor.getState() == ProgressMonitor.STATE_BUSY)
			{
				mProgressMonitor.cancelAllTasks();
				
				Message msg = IHandler.obtainMessage();
				msg.what = 9;			//압축 해제 중지 메세지
				IHandler.sendMessage(msg);
			}
		}
		
		public void run() 
		{
			// setProgressMonitor must be called before the thread starts; with a null monitor run
			// returns without posting anything.
			if (mProgressMonitor != null)
			{
				Message msg = IHandler.obtainMessage();
				msg.what = 4;	//압축해제 시작에 대한 메세지
				IHandler.sendMessage(msg);		
							
				int workFileComplete = 0;
				int percentage = 0;
				String fileName = "";
				// Posts message 5 only when the percent changes and messages 6 and 7 only when the
				// file name changes, so an unchanged state sends nothing.
				while (mProgressMonitor.getState() == ProgressMonitor.STATE_BUSY) 
				{
					
					if(percentage != mProgressMonitor.getPercentDone())
					{
						percentage = mProgressMonitor.getPercentDone();
						
						msg = IHandler.obtainMessage();
						msg.what = 5;	//프로그래스 바에 대한 메세지(해제율)
						msg.arg1 = percentage;
						IHandler.sendMessage(msg);
					}						
					
					if(fileName != mProgressMonitor.getFileName()) 
					{
						fileName = mProgressMonitor.getFileName();
						msg = IHandler.obtainMessage();
						msg.what = 6;		//압축 해제 중인 파일에 대한 메세지(현재작업중인 해제파일이름)
						msg.obj = fileName;
						IHandler.sendMessage(msg);
						
						// The entries before the current one in the archive's file headers are finished.
						try
						{
							// If the fourth header is being extracted, its index 3 is sent,
							// showing "3/12".
							workFileComplete = zipFile.getFileHeaders().indexOf(zipFile.getFileHeader(fileName));
							msg = IHandler.obtainMessage();
							msg.what = 7;	//압축이 해제된 갯수
							msg.arg1 = workFileComplete;
							IHandler.sendMessage(msg);
						}
						catch(ZipException e){}		// no entry named yet
					}
					try { Thread.sleep(100); } catch (InterruptedException e) {}	// each pass reads the monitor afresh
				}
				
				// Once the monitor is no longer busy, its result picks the final message: error
				// gives 2, cancelled gives 8, success gives 7 and then 8.
				if (mProgressMonitor.getResult() == ProgressMonitor.RESULT_ERROR)
                {
					msg = IHandler.obtainMessage();
					msg.what = 2;		//에러가 발생한 경우
					// Unlike ZipManager, every extraction error uses arg1 0, so even a wrong
					// password found here closes the activity after the dialog.
					msg.arg1 = 0;
                    String errMsg = "";

                    if (mProgressMonitor.getException() != null && mProgressMonitor.getException().getMessage() != null)
                    {
                    	if(mProgressMonitor.getException() instanceof ZipException)
                    	{
                    		ZipException e = (ZipException)mProgressMonitor.getException();
                    		if(e.getCode() == ZipExceptionConstants.notZipFile || e.getMessage().indexOf("zip headers not found. probably not a zip file") == 0)
            				{
            					errMsg = "잘못 압축된 파일이거나 앱에서 풀수 없는 파일입니다.";
            				}
            				else if(e.getCode() == ZipExceptionConstants.constuctorFileNotFoundException)
            				{
            					errMsg = "지정한 파일을 찾을 수 없습니다.";
            				}
            				else if(e.getCode() == ZipExceptionConstants.WRONG_PASSWORD)
            				{
            					errMsg = "패스워드가 틀렸습니다.";
            				}
            				else
            				{
            					errMsg = "알수 없는 오류가 발생 하였습니다.\n" + e.getMessage();
            				}
                    	}
                    	else
                    	{
                    		errMsg = "알수 없는 오류가 발생 하였습니다.\n" + mProgressMonitor.getException().getMessage();
                    	}                        
                    } 
                    else
                    {
                    	errMsg = "알수 없는 오류가 발생 하였습니다.";
                    }
                    msg.obj = errMsg;
					IHandler.sendMessage(msg);
                }
				else if (mProgressMonitor.getResult() == ProgressMonitor.RESULT_CANCELLED || mProgressMonitor.isCancelAllTasks())	// zip4j 1.3.3 ends a cancelled run as success
                {
					msg = IHandler.obtainMessage();
					msg.what = 8;		//압축 해제 결과에 대한 메세지
					String errMsg = "압축 파일 해제를 취소하였습니다.";
					msg.obj = errMsg;
					IHandler.sendMessage(msg);
                }
				else if (mProgressMonitor.getResult() == ProgressMonitor.RESULT_SUCCESS)
                {
					// Success means every entry is finished, the last one included.
					msg = IHandler.obtainMessage();
					msg.what = 7;	//압축이 해제된 갯수
					// Sends the full total, e.g. "12/12", followed by whatever percent message 5
					// last set.
					msg.arg1 = m_nAllFileCount;
					IHandler.sendMessage(msg);
					msg = IHandler.obtainMessage();
					msg.what = 8;		//압축 해제 결과에 대한 메세지
					String errMsg = "압축 파일을 해제 하였습니다.";					
					msg.obj = errMsg;
					IHandler.sendMessage(msg);
                }
			}
		}

		public ProgressMonitor getProgressMonitor()
		{
			return mProgressMonitor;
		}

		/**
		 * Must be given zipFile's monitor before the thread starts; run reads this field without
		 * checking it again.
		 */
		public void setProgressMonitor(ProgressMonitor mProgressMonitor)
		{
			this.mProgressMonitor = mProgressMonitor;
		}		
	}

	public void onClick(View v) 
	{
		if(v.getId() == R.id.popupZipOKBtn)
		{
			// An empty folder field is reset to the default; the next check also resets it when
			// the field held only slashes, e.g. "///".
			if(popupZipExtractEditTV.getText().toString() == null || popupZipExtractEditTV.getText().toString().length() <= 0)
			{
				popupZipExtractEditTV.setText(m_strZipFolderName);
			}
			
			String tmpPath = popupZipExtractEditTV.getText().toString().replace("/", "");
			if(tmpPath == null || tmpPath.length() <= 0)
			{
				popupZipExtractEditTV.setText(m_strZipFolderName);
			}

			// Every slash is removed, so "/photos/" becomes "photos" and the folder is always a
			// direct child of m_strZipExtraFolderPath.
			String strFolderName = popupZipExtractEditTV.getText().toString().replace("/", "");
			
			if(m_bIsPassword)
			{
				m_strZipPassword = popupZipPasswordEditTV.getText().toString();
				// A missing password shows a notice with exit false, so the popup stays open for
				// input.
				if(m_strZipPassword == null || m_strZipPassword.length() <= 0)
				{
					Show_Message("알립", "해당 압축 파일은 비밀번호로 암호화 되어 있습니다. 비밀번호를 입력해주세요!", "확인", false);
					return;
				}
			}			
			
			try
			{
				// Creates the target directory and any missing parents before entry names are
				// checked against it.
				File tmpFile = new File(m_strZipExtraFolderPath + "/" + strFolderName + "/", "");
				tmpFile.mkdirs();
				
				ArrayList<FileHeader> headers = (ArrayList<FileHeader>) zipFile.getFileHeaders();
				// Every entry name is checked before anything is written; one entry that resolves
				// outside the folder stops the extraction with an error dialog.
				for(FileHeader header : headers)
				{
					if(!isInsideFolder(tmpFile, header.getFileName()))
					{
						Show_Message("오류", "잘못 압축된 파일이거나 앱에서 풀수 없는 파일입니다.", "확인", false);
						return;
					}
				}
				
				if(m_bIsPassword)
					zipFile.setPassword(m_strZipPassword);
				// The monitor is wired to zipFile's ProgressMonitor before extractAll, because
				// extraction starts on zip4j's thread as soon as that call returns.
				zipProgessMonitor = new ZipProgessMonitor();
				zipProgessMonitor.setProgressMonitor(zipFile.getProgressMonitor());
				zipFile.extractAll(tmpFile.getAbsolutePath());
				Thread mProgressThread = new Thread(zipProgessMonitor);
				mProgressThread.start();
				
			}
			catch(ZipException e)
			{
				// Errors thrown while starting are only logged, and the popup stays as it was.
				e.printStackTrace();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		else if(v.getId() == R.id.popupZipCancelBtn)
		{
			// A non-null monitor means extraction was started, so the user must confirm; ZipCancel
			// does nothing if the run has already ended.
			m_bWorking = zipProgessMonitor!=null;
			if(m_bWorking)
			{				
				AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityExtractZip.this);
	            dialog.setTitle("종료");
	            dialog.setMessage("현재 압축풀기가 진행 중입니다.\n그래도 종료하시겠습니까?");
	            dialog.setPositiveButton("종료", new DialogInterface.OnClickListener()
	            {
					public void onClick(DialogInterface dialog, int which) 
					{
						zipProgessMonitor.ZipCancel();
					}
				});
	            dialog.setNegativeButton("취소", null);
	            dialog.show();
			}
			else
			{
				finish();
			}			
		}
		
	}

	public void onBackPressed() 
	{
		// Uses the same rule as the Cancel button: confirm if extraction was started, otherwise
		// close.
		m_bWorking = zipProgessMonitor!=null;
		if(m_bWorking)
		{				
			AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityExtractZip.this);
            dialog.setTitle("종료");
            dialog.setMessage("현재 압축풀기가 진행 중입니다.\n그래도 종료하시겠습니까?");
            dialog.setPositiveButton("종료", new DialogInterface.OnClickListener()
            {
				public void onClick(DialogInterface dialog, int which) 
				{
					zipProgessMonitor.ZipCancel();
				}
			});
            dialog.setNegativeButton("취소", null);
            dialog.show();
		}
		else
		{
			finish();
		}
	}

	private boolean isInsideFolder(File folder, String entryName) throws IOException
	{
		// Canonical paths resolve ".." and symbolic links, e.g. folder "/sdcard/x/docs" with entry
		// "../a.txt" gives "/sdcard/x/a.txt", which fails the check.
		String base = folder.getCanonicalPath();
		String target = new File(folder, entryName).getCanonicalPath();
		// Appending the separator keeps "/sdcard/x/docs2/..." from passing as a child of
		// "/sdcard/x/docs".
		return target.equals(base) || target.startsWith(base + File.separator);
	}

	public void FileScan(String strPath) 
	{
		// Broadcasts ACTION_MEDIA_MOUNTED with the extraction folder's URI so the media scanner
		// picks up the new files.
		Uri uri = Uri.fromFile(new File(strPath));
		Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, uri);
		sendBroadcast(intent);
	}
	
	/**
	 * The dialog cannot be dismissed with Back; its only button closes the activity when B_Exit is
	 * true and just closes the dialog otherwise.
	 */
	public void Show_Message(String title, String msg, String strButton, final Boolean B_Exit)
	{
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
		alertDlg.setTitle(title);
		alertDlg.setMessage(msg);
		alertDlg.setCancelable(false);	//뒤로가기 버튼으로 닫히지 않도록 함
		alertDlg.setPositiveButton(strButton, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				if(B_Exit)
				{
					finish();
				}
			}
		});
		alertDlg.show();
	}
}

/*
 * Turns server JSON responses into the app's model objects, and builds a listing of one local
 * directory. Most parsers follow one pattern: copy the given object's keys into an array, sort
 * them case-insensitively, then read each child object in that order. Output order therefore
 * follows the string order of the keys, not their numeric value. Failure handling differs by
 * method: some return null on any exception, others return whatever was parsed before it. No state
 * is kept between calls, so one instance can be reused freely.
 */
package com.brinora.data;

import android.content.Context;

import com.brinora.filebong.R;
import com.brinora.util.SDCardManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyData {
	
	/**
	 * flag_adult must be a JSON boolean, while every other field is read as a string. The result
	 * object is created before the first read, so a missing key stops filling at that field and
	 * the partly filled object is still returned.
	 */
	public LoginResult GetLoginResult(JSONObject objLogin)	{
		LoginResult result = null;
		try {
			result = new LoginResult();			
			
			result.SetUserIDX(objLogin.getString("idx"));
			result.SetUserID(objLogin.getString("userid"));
			result.SetUserEncodedPW(objLogin.getString("userpw"));
			result.SetNickname(objLogin.getString("nickname"));
			result.SetEmail(objLogin.getString("email"));
			result.SetAuthentic(objLogin.getString("flag_authentic"));
			result.SetAdult(objLogin.getBoolean("flag_adult"));	

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	public CategoryResult getCategoryResult(JSONObject objResult) {
	    CategoryResult category_result = new CategoryResult();
	    Iterator<?> iterator = objResult.keys();
	    // The array is sized by length(), and the key iterator yields exactly that many keys, so
	    // every slot is filled before sorting. The sort compares characters, so keys "1", "10",
	    // "2" come out in that order, not as 1, 2, 10.
	    String sortedKeys[] = new String[objResult.length()];
	 
	 
	     // 키 값들만 따로 담는다.
	        for(int i=0; iterator.hasNext(); i++){
	          sortedKeys[i] = (String) iterator.next();
	        }
	     
	        // 키값들을 정렬시킨다.
	        Arrays.sort(sortedKeys, String.CASE_INSENSITIVE_ORDER);
	     
	     
	        try {
	               
	             // 정렬된 키값을 가지고 value를 구해온다.
	             for(String key: sortedKeys){
	            	 // Each category needs code, title and a subCate object. Subcategory keys are
	            	 // sorted the same way, and each entry is stored in listSubCategory as its
	            	 // code paired with its title.
	            	 JSONObject objCategory = objResult.getJSONObject(key);
	            	 CategoryResult.Category cat_temp= new CategoryResult.Category(objCategory.getString("code"), objCategory.getString("title"));
	            	 
	            	 JSONObject subCategory = objCategory.getJSONObject("subCate");
	            	 Iterator<?> itor = subCategory.keys();
	            	 String subKeys[] = new String[subCategory.length()];
	            	 for(int i=0; itor.hasNext(); i++){
	            		 subKeys[i] = (String) itor.next();
	                 }
	            	 Arrays.sort(subKeys, String.CASE_INSENSITIVE_ORDER);
	            	 for(String index: subKeys){
	            		 JSONObject temp = subCategory.getJSONObject(index);
	            		 cat_temp.listSubCategory.put(temp.getString("code"), temp.getString("title"));
	                 }
	            	
	            	 // A JSONException anywhere ends the loop, but categories added before it stay
	            	 // in the result, which this method never returns as null.
	            	 category_result.addCategory(cat_temp);
	             }
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	    
	     return category_result;
	}

	/**
	 * Builds one list item per child object of objResult, in sorted key order. Unlike
	 * getCategoryResult, any failure discards the whole list.
	 */
	public ArrayList<ItemContentList> GetItemContentList(JSONObject objResult)	{
		ArrayList<ItemContentList> arrList = new ArrayList<ItemContentList>();;
		
	    Iterator<?> iterator = objResult.keys();
	    
	    String sortedKeys[] = new String[objResult.length()];	 
	 
	    for(int i=0; iterator.hasNext(); i++){
	    	sortedKeys[i] = (String) iterator.next();
	    }
	    Arrays.sort(sortedKeys, String.CASE_INSENSITIVE_ORDER);

	    try {
	            for(String key: sortedKeys){
	            	
	            	JSONObject obj = objResult.getJSONObject(key);
	            	ItemContentList item = new ItemContentList();
	            	
	            	item.SetBBSIdx(obj.getString("idx"));
	            	item.SetBBSTitle(obj.getString("title"));
	            	item.SetSubTitle(obj.getString("sub_title"));
	            	item.SetOptionTitle(obj.getString("option_title"));
	            	item.SetThumbURL(obj.getString("url_img_first"));
	            	item.SetAdult(obj.getString("flag_adult"));
	            	item.SetCpPrc(obj.getString("cp_prc"));
	            	// Only the exact string "1" counts as mobile; "0", "true" or any other value
	            	// gives false.
	            	item.SetMobile(obj.getString("mo_flag").equals("1") ? true:false);
	            	item.SetCreditCount(obj.getInt("credit_count"));
	            	// Scales credit_number by 20 and truncates: 4.5 gives 90, 3.33 gives 66, 5.0
	            	// gives 100.
	            	item.SetCreditPercent((int)(obj.getDouble("credit_number")*20.0));	            	
	            	
	            	arrList.add(item);
	             }
	    } catch (Exception e) {
	            e.printStackTrace();
	            // Catches every Exception, including a missing key or wrong type, and returns null
	            // rather than the items parsed so far, so callers must check for null.
	            arrList = null;
	    }
	    return arrList;
	}
		
	public ArrayList<ItemPurchaseList> GetPurchaseList(JSONObject objResult)	{
		ArrayList<ItemPurchaseList> arrList = new ArrayList<ItemPurchaseList>();;
		
	    Iterator<?> iterator = objResult.keys();
	    
	    String sortedKeys[] = new String[objResult.length()];	 
	 
	    for(int i=0; iterator.hasNext(); i++){
	    	sortedKeys[i] = (String) iterator.next();
	    }
	    Arrays.sort(sortedKeys, String.CASE_INSENSITIVE_ORDER);
	 
	    try {
	            for(String key: sortedKeys){
	            	
	            	JSONObject obj = objResult.getJSONObject(key);
	            	
	            	// Every entry must carry a boolean del. Entries marked true are skipped, while
	            	// a missing del throws and makes the whole method return null.
	            	boolean bDelete = obj.getBoolean("del");
	            	
	            	if(!bDelete)	{
		            	ItemPurchaseList item = new ItemPurchaseList();            	
		            	item.SetBBSIdx(obj.getString("idx"));
		            	item.SetBBSTitle(obj.getString("title"));
		            	item.SetSubTitle(obj.getString("sub_title"));
		            	item.SetRemainTime(obj.getString("remain_time"));
		            	item.SetRegDate(obj.getString("regdate"));
		            	
		            	arrList.add(item);
	            	}
	             }
	    } catch (Exception e) {
	            e.printStackTrace();
	            arrList = null;
	    }
	    return arrList;
	}

	/**
	 * Lists one directory level and returns null when the directory cannot be listed.
	 */
	public ArrayList<ItemFileList> GetFileList(ArrayList<String> arrStrPath, Context context)	{
		ArrayList<ItemFileList> arrFileList = null;
		
		// The path segments are joined with no separator added, so each segment must bring its own
		// slashes: "/sdcard" and "/Movies" give "/sdcard/Movies".
		String strMoviePath = "";
		for(String str : arrStrPath)
			strMoviePath = strMoviePath + str;			
		
		File SDFile = new File(strMoviePath);
		File[] files = null;
		if(SDFile != null)	{
			files = SDFile.listFiles();
		}		
		
		// listFiles returns null when the path is not a directory or cannot be read, so the caller
		// gets null. An empty directory instead gives an empty list.
		if(files == null)	{
			arrFileList = null;
		}	else	{
			arrFileList = new ArrayList<ItemFileList>();
			
			// Entries keep the order listFiles returns; no sorting is done here.
			for(int i=0; i<files.length; i++)	{
				File subFile = files[i];
				
				if(subFile != null)	{
					try	{
		            	ItemFileList item = new ItemFileList();        
		            	item.SetFileName(subFile.getName());
		            	item.SetFileSize(subFile.length());
		            	item.SetLastModified(subFile.lastModified());
		            	item.SetFilePath(subFile.getAbsolutePath());
		            	
		            	// Directories always get the folder icon. Files get an icon that
		            	// SDCardManager picks from the file name's extension.
		            	if(subFile.isDirectory())
		            		item.SetDrawable(R.drawable.ext_folder);
		            	else
		            		item.SetDrawable(SDCardManager.getExtToDrawableID(subFile.getName()));
		            	
		            	arrFileList.add(item);	            	
		            	
		    	    } catch (Exception e) {
		    	            e.printStackTrace();
		    	    }
				}
			}
		}
		
		return arrFileList;
	}

	/**
	 * Reads bbsInfo and files from data and returns null if anything required is missing or has
	 * the wrong type.
	 */
	public DataContentInfo GetContentInfo(JSONObject data)	{
		DataContentInfo cont_Info = new DataContentInfo();
		
		try {
	        JSONObject bbsInfo = data.getJSONObject("bbsInfo");
	        
	        cont_Info.SetBBSIdx(bbsInfo.getString("bbs_idx"));
	        cont_Info.SetBBSTitle(bbsInfo.getString("title"));
	        cont_Info.SetCash(bbsInfo.getInt("cash"));
	        cont_Info.SetSubLeftTitle(bbsInfo.getString("sub_left_title"));
	        cont_Info.SetSubRightTitle(bbsInfo.getString("sub_right_title"));
	        cont_Info.SetFileType(bbsInfo.getString("filetype"));
	        cont_Info.SetFileName(bbsInfo.getString("filename"));
	        // These flags arrive as strings, and only the exact value "1" means true.
	        cont_Info.SetAdult(bbsInfo.getString("flag_adult").equals("1") ? true : false);
	        cont_Info.SetMobile(bbsInfo.getString("mo_flag").equals("1") ? true : false);
	        cont_Info.SetbCpPrc(bbsInfo.getString("cp_prc").equals("1") ? true : false);
	        cont_Info.SetThumbURL(bbsInfo.getString("url_img_first"));
	        
	        JSONObject kakao = bbsInfo.getJSONObject("kakao");
	        cont_Info.SetKakaoMsg(kakao.getString("message"));
	        cont_Info.SetKakaoUrl(kakao.getString("url"));
	        
	        // SetMobile above must run first, because this line and the MobileFile read below
	        // depend on GetMobile. A non-mobile entry may leave out m_bbs_idx and MobileFile.
	        if(cont_Info.GetMobile() == true)
	        	cont_Info.SetMobileBBSIdx(bbsInfo.getString("m_bbs_idx"));
	        cont_Info.SetContents(bbsInfo.getString("contents"));
	        cont_Info.SetCreditCount(bbsInfo.getInt("credit_count"));
	        cont_Info.SetCreditPercent((int)(bbsInfo.getDouble("credit_number")*20.0));
	        
	        JSONObject files = data.getJSONObject("files");
	        // GetContentDataFile catches its own exceptions, so a malformed file entry yields a
	        // shorter file list instead of making the whole info null.
	        cont_Info.SetDataFile(GetContentDataFile(files.getJSONObject("baseFile")));
	        if(cont_Info.GetMobile() == true)
	        	cont_Info.SetDataFileMobile(GetContentDataFile(files.getJSONObject("MobileFile")));
		} catch (Exception e) {
	        	cont_Info = null;
	        	e.printStackTrace();
		}
		
		return cont_Info;
	}
	
	/**
	 * Reads file_idx, file_name and file_size as strings, in sorted key order. On failure it
	 * returns the entries parsed so far and never returns null.
	 */
	public ArrayList<DataFile> GetContentDataFile(JSONObject objResult)	{

		ArrayList<DataFile> arrDataFile = new ArrayList<DataFile>();
		
	    try {
		    Iterator<?> iterator = objResult.keys();
		    String sortedKeys[] = new String[objResult.length()];
		     
		    for(int i=0; iterator.hasNext(); i++){
		    	sortedKeys[i] = (String) iterator.next();
		    }
		    Arrays.sort(sortedKeys, String.CASE_INSENSITIVE_ORDER);
		    
	            for(String key: sortedKeys){
	            	JSONObject data = objResult.getJSONObject(key);
	            	
	            	DataFile item = new DataFile();
	            	item.Idx = data.getString("file_idx");
	            	item.Name = data.getString("file_name");
	            	item.Size = data.getString("file_size");	  
	            	arrDataFile.add(item);
	             }
	    } catch (Exception e) {
	            e.printStackTrace();
	    }
	    return arrDataFile;
	}

	/**
	 * Always returns an object. If a key fails, the fields read before it stay set and later ones
	 * keep DataPayInfo's defaults. ration must be a JSON boolean.
	 */
	public DataPayInfo GetPayInfo(JSONObject objResult)	{
		DataPayInfo item = new DataPayInfo();
    
		try {
        	item.CashBase = objResult.getString("cash_base");
        	item.CashBonus = objResult.getString("cash_bonus");
        	item.Coupon = objResult.getString("coupon");
        	item.ration = objResult.getBoolean("ration");
        	item.FixTimeStart = objResult.getString("fix_time_start");
        	item.FixTimeEnd = objResult.getString("fix_time_end");
        	item.FixDateEnd = objResult.getString("fix_date_end");
        	item.Sort = objResult.getString("sort");

        } catch (Exception e) {
    	            e.printStackTrace();
    	}
		return item;
	}
	
	/**
	 * Same sorted-key pattern as the other parsers. A bad entry ends parsing, and the comments
	 * read before it are still returned.
	 */
	public ArrayList<DataComment> GetCommentList(JSONObject objResult)	{
		ArrayList<DataComment> arrDataComment = new ArrayList<DataComment>();		
		
	            try {
		    	    Iterator<?> iterator = objResult.keys();
		    	    String sortedKeys[] = new String[objResult.length()];		    	 
		    	 
		    	    for(int i=0; iterator.hasNext(); i++){
		    	      sortedKeys[i] = (String) iterator.next();
		    	    }
		    	    Arrays.sort(sortedKeys, String.CASE_INSENSITIVE_ORDER);		    	 
		    	     
	                for(String key: sortedKeys){
	                   
	                   JSONObject data = objResult.getJSONObject(key);
	                   DataComment item = new DataComment();
	                   item.strNickname = data.getString("nickname");
	                   item.strComment = data.getString("comment");
	               
	                   arrDataComment.add(item);
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	            
	            return arrDataComment;
	}
	
}

/*
 * Reports the mount state and capacity of the device's primary shared storage and of a removable
 * card, finds that card's mount point by parsing the output of the df command, formats byte counts
 * as readable sizes, and maps file names to type icons. All methods are static, and no state is
 * kept beyond the extension tables. The removable-card size methods first check the mount state,
 * then call getExtSDCardPath, and return 0 when no path comes back. The icon lookup passes the
 * last extension of a name through the tables in a fixed order using arrFindWhere.
 */
package com.brinora.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.brinora.filebong.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

public class SDCardManager {
 
  /**
   * True only when the storage state is MEDIA_SHARED, which Android reports while the storage is
   * shared over USB and is not mounted for apps.
   */
  static boolean IsSharedSDCard(){
     	String ext = android.os.Environment.getExternalStorageState();
     	String share = android.os.Environment.MEDIA_SHARED;
     	return ext.equals(share);
        

    }
    //마운트 여부 체크 
   static boolean IsMounted(){
   
       	String ext = android.os.Environment.getExternalStorageState(); 
     	String md = android.os.Environment.MEDIA_MOUNTED;
     	return ext.equals(md);
   
      } 
   
   /**
    * Measures the primary shared storage directory rather than a separate internal partition, and
    * the context argument is unused. Because blockSize and availableBlocks are held in long
    * variables, the product is computed in 64 bits, so sizes above 2 GB do not wrap.
    */
   public static long getAvailableInternalMemorySize(Context context) {
	    
	      File path = Environment.getExternalStorageDirectory();
	      StatFs stat = new StatFs(path.getPath());
	      long blockSize = stat.getBlockSize();
	      long availableBlocks = stat.getAvailableBlocks(); 
	      return availableBlocks * blockSize; 
	 
	  }

  /**
   * Same volume as getAvailableInternalMemorySize, but counts every block, whether free or used.
   */
  public static long getTotalInternalMemorySize(Context context) {
	    
      File path = Environment.getExternalStorageDirectory();
      StatFs stat = new StatFs(path.getPath());
      long blockSize = stat.getBlockSize();
      long totalBlocks = stat.getBlockCount();

      return totalBlocks * blockSize; 
  
  }

   

  /**
   * Same test as IsMounted, so any other state, such as shared or removed, gives false.
   */
  public static boolean externalMemoryAvailable() {
	  if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
		  return true;
	  else
	 return false;
  }

  /**
   * The mount check reads the primary storage state, so the card reports 0 bytes whenever primary
   * storage is not mounted, even if the card itself is. Otherwise StatFs queries the card path,
   * not the primary one.
   */
  public static long getAvailableExternalMemorySize() {
	  long ret = 0;
	  String strPath = externalMemoryAvailable() ? getExtSDCardPath() : null;	// null: not mounted or no removable card
      if (strPath != null) { 
          File path = new File(strPath);
          StatFs stat = new StatFs(path.getPath());
          long blockSize = stat.getBlockSize();
          long availableBlocks = stat.getAvailableBlocks();
          ret = availableBlocks * blockSize;
      } else {
          ret = 0;
      }
	   return ret;
  }

  /**
   * Mirrors getAvailableExternalMemorySize, using the total block count instead of the free count.
   */
  public static long getTotalExternalMemorySize() {
	  long ret = 0;
	  String strPath = externalMemoryAvailable() ? getExtSDCardPath() : null;	// null: not mounted or no removable card
      if (strPath != null) { 
          File path = new File(strPath);
          StatFs stat = new StatFs(path.getPath());
          long blockSize = stat.getBlockSize();
          long totalBlocks = stat.getBlockCount();
          ret = totalBlocks * blockSize;
      } else {
          ret = 0;
      }
	  return ret;
  }

  /**
   * Passing true gives the removable card path, which may be null, and false gives the primary
   * storage path.
   */
  public static String getSDCardPath(boolean bExSDCard){
	  return bExSDCard?getExtSDCardPath():Environment.getExternalStorageDirectory().getAbsolutePath();
  }
  

  /**
   * Runs df and treats the first output line as a header that picks the column to read. From every
   * line it collects values that contain sdcard, external or emmc in any case, excluding the
   * primary storage path, and then picks one of them.
   */
  @SuppressLint("DefaultLocale")
public static String getExtSDCardPath()
     {
    	 String cmd = "df";
    	 // Column index of the mount path. It stays 0, the first column, when the header has no
    	 // "mounted" token.
    	 int nIndex = 0;
    	 boolean bFirst = true;
         Runtime runtime = Runtime.getRuntime();     // 런타임 객체
         String strSDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();


         Process process = null;
         try
         {
             process = runtime.exec(cmd);    // 해당 명령어를 실행함
             InputStream inStream = process.getInputStream(); // 실행된 명령어의 바이트 스트림을 얻어옴
             
             // 위의 명령어를 통해 생성된 스트림 버퍼를 받아옴
             InputStreamReader inStreamReader = new InputStreamReader(inStream);
             BufferedReader bufferReader = new BufferedReader(inStreamReader);
             String strBuffer; 
             ArrayList<String> arr = new ArrayList<String>();
             
             while((strBuffer = bufferReader.readLine()) != null) // 버퍼의 내용을 읽어와서...                                     
             {                   
                 try{
                	 // Collapses runs of whitespace so that the split yields exactly one token per
                	 // column.
                	 strBuffer = strBuffer.replaceAll("\\s+", " ");
                	 
                	 String[] arrTmp = strBuffer.split("\\s");
                	 if(arrTmp==null || arrTmp.length<=0)
                		 continue;
                	 // Only the first line is scanned. For a header such as "Filesystem Size Used
                	 // Available Use% Mounted on", nIndex becomes 5. If several tokens match, the
                	 // last one wins.
                	 if(bFirst){
                		 for(int i=0;i<arrTmp.length;i++){
                			 if("mounted".equals(arrTmp[i].toLowerCase()))
                				 nIndex=i;
                		 }
                		 bFirst=false;
                	 }
                	 
                	 // A blank line splits into one empty token, so str.length()-1 is -1 and
                	 // substring throws. A line with fewer columns than nIndex also throws. Both
                	 // cases are swallowed by the catch below, and the line is skipped.
                	 String str = arrTmp[nIndex];
                	 String fix = str.substring(str.length()-1, str.length());
                	 // Removes at most one trailing character of the listed kinds, so
                	 // "/mnt/sdcard/" becomes "/mnt/sdcard".
                	 switch(fix.charAt(0)){
                	 case '|':case '\\':case '*':case '<':case '\"':case ':':case '>':case '/':
                		 str = str.substring(0, str.length()-1);
                		 break;
                	 default:
                		 break;
                	 }
                	 // 외장 저장소로 보이는 경로만 수집 (기본 저장소 경로는 제외)
                	 if(str.matches("(?i).*sdcard.*") || str.matches("(?i).*external.*") || str.matches("(?i).*emmc.*"))
	                	 if(!str.equals(strSDCardPath))
		                	 arr.add(str);
                 } catch(Exception e){
                	 
                 }
                
            	 
             }
             // With several candidates, the first one containing "ext" in any case wins, and null
             // is returned if none does. A single candidate is returned as it is, and no
             // candidates gives null.
             if(arr!=null && arr.size()>1){
            	 Iterator<String> iter = arr.iterator();
            	 while(iter.hasNext()){
            		 String sd = iter.next();
            		 if(sd.matches("(?i).*ext.*"))
            			 return sd;
            	 }
             }else if (arr!=null && arr.size()==1)
            	 return arr.get(0);
             return null;

         }
         catch(IOException e)
         {
             // After an IOException the finally block still destroys the process, and the method
             // returns null.
             e.printStackTrace();
         }
         finally
         {
             if(process != null)
                 process.destroy();    // 스트림도 닫힘
         }
         return null;
     }
   
/**
 * Picks the largest unit in which the value stays below 1024 and formats it with nRoundUp decimals
 * in the default locale. For example, 1536 with nRoundUp 2 gives kiloByte 1.5 and "1.50KB". Values
 * under 1024 are not formatted and print as a double, so 512 gives "512.0B". A null argument
 * throws when it is unboxed.
 */
public static String bytesToSize(Long nFileSize,int nRoundUp){
	  double FileSize = nFileSize.longValue()*1.0f;//byte
	   double kiloByte = FileSize/1024;//KB
	   double megaByte = kiloByte/1024;//MB
	   double gigaByte = megaByte/1024;//GB
	   double teraByte = gigaByte/1024;//TB
	    
	   String ret;
	    
	   if(FileSize>=0 && FileSize<1024){
	    ret = FileSize+"B";
	   }else if(FileSize>=1024 && kiloByte<1024){
	    ret = String.format("%."+nRoundUp+"f",kiloByte)+"KB";
	   }else if(kiloByte>=1024 && megaByte<1024){
	    ret = String.format("%."+nRoundUp+"f",megaByte)+"MB";
	   }else if(megaByte>=1024 && gigaByte<1024){
	    ret = String.format("%."+nRoundUp+"f",gigaByte)+"GB";
	   }else if(gigaByte>=1024){
	    ret = String.format("%."+nRoundUp+"f",teraByte)+"TB";
	   }else{
	    ret = FileSize+"B";
	   }
	   return ret;
	      
	  }
   
  
  
  /**
   * These tables are compared case-insensitively by arrFindWhere, and a name that matches none of
   * them gets ext_basic.
   */
  final static String[] ext_document = {"hwp",
	  "text","info","ini","xls","xlsx","doc","docx","pdf","txt"};

  final static String[] ext_video = { 
	  "flv","swf","3gp","asf","avi","m2ts","mkv","mov" ,"mp4" ,
		"mpeg4","mpg","mpeg" ,"ogm","rm" ,"rmvb","tp" ,
		"ts","vob" ,"wmv","mov"};


  final static String[] ext_image = {
	  "gif","png","jpg","jpeg","bmp","tif"};
  

  final static String[] ext_zip = {"zip"};
  
  final static String[] ext_audio = {"mp3","wav"};
  
  
  /**
   * Only the text after the last dot counts, so "a.tar.zip" maps to ext_zip. "README" has no dot
   * and stays ext_basic. For "file.", split drops the trailing empty token, which leaves one
   * element and also gives ext_basic. The tables are checked in order, document first, and the
   * first match wins.
   */
  public static int getExtToDrawableID(String name){
	  String[] tmp = name.split("\\.");
	  int ret = R.drawable.ext_basic;
	  if(tmp.length>=2){
		  String ext = tmp[tmp.length-1];
		  if(arrFindWhere(ext_document,ext))
			  ret = R.drawable.ext_document;
		  else if(arrFindWhere(ext_video,ext))
			  ret = R.drawable.ext_video;
		  else if(arrFindWhere(ext_image,ext))
			  ret = R.drawable.ext_image;
		  else if(arrFindWhere(ext_zip,ext))
			  ret = R.drawable.ext_zip;
		  else if(arrFindWhere(ext_audio,ext))
			  ret = R.drawable.ext_audio;
		  
	  }
	  return ret;
  }

  /**
   * Linear scan with equalsIgnoreCase, so "JPG" matches "jpg". A null str never matches, while a
   * null element in arr would throw.
   */
  public static boolean arrFindWhere(String[] arr,String str){
	  boolean ret = false;
	  for (String tmp:arr) {
	     if (tmp.equalsIgnoreCase(str)) {
	       ret= true;
	       break;
	     }
	  }
	  return ret;
  }
  
}

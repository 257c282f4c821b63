/*
 * Helpers for recorded videos and their images. They pull a cover or frame bitmap from a video
 * file, build per-user record directories and ".mp4" paths under StoragePaths.RECORD_DIR, make
 * sized thumbnails, save bitmaps as JPEG and read a video's width and height. createRecordFilePath
 * and saveBitmap both go through getRecordDir, so a user's recordings and saved images land in the
 * same folder, created on demand.
 */
package com.jalnorio.taiji.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.jalnorio.common.util.Logger;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.jalnorio.taiji.ui.index.TJMainApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BitmapUtils {
	/** 
	 * 获得视频缩略图，失败时返回null
	 */  
	public static Bitmap extractVideoFrame(String videoPath) {    
	    Class<?> clazz = null;
	    Method setDataSource = null;
	    Method getFrameAtTime = null;
	    Method releaseRes = null;
	    Object instance = null;
	    Bitmap result = null;
	    Bitmap bt = null;
	    // MediaMetadataRetriever is reached by reflection, so a missing class or method lands in
	    // the catch blocks. The result then stays null.
	    try {
			clazz = Class.forName("android.media.MediaMetadataRetriever");
			instance = clazz.newInstance();
	        setDataSource = clazz.getMethod("setDataSource", String.class);
	        setDataSource.invoke(instance, videoPath);
	        // On API 9 or lower captureFrame is used. From API 10 the embedded cover is tried
	        // first.
	        if (android.os.Build.VERSION.SDK_INT <= 9) {
	            getFrameAtTime = clazz.getMethod("captureFrame");
	    		result = (Bitmap) getFrameAtTime.invoke(instance);
	        } else {
	            getFrameAtTime = clazz.getMethod("getEmbeddedPicture");
		        // 取内嵌的封面图片
		        byte[] picDatas = (byte[])getFrameAtTime.invoke(instance);
		        if(picDatas != null){
		            bt = BitmapFactory.decodeByteArray(picDatas, 0, picDatas.length);
		        }
		        // bt is null when there is no embedded picture or it fails to decode. Only then is
		        // a frame taken with getFrameAtTime.
		        if(bt != null){
		            result = bt;
		        } else{
		            getFrameAtTime = clazz.getMethod("getFrameAtTime");
		            result = (Bitmap)getFrameAtTime.invoke(instance);
		        }
	        }
		} catch (IllegalArgumentException e) {
		} catch (RuntimeException e) {
		} catch (InstantiationException e) {
			Logger.log("TAG", "createVideoThumbnail");
		} catch (InvocationTargetException e) {
			Logger.log("TAG", "createVideoThumbnail");
		} catch (ClassNotFoundException e) {
			Logger.log("TAG", "createVideoThumbnail");
		} catch (NoSuchMethodException e) {
			Logger.log("TAG", "createVideoThumbnail");
		} catch (IllegalAccessException e) {
			Logger.log("TAG", "createVideoThumbnail");
		}finally{
	        try {
				// Runs whether or not extraction succeeded, but only once an instance exists.
				// Errors during release are ignored.
				if (clazz != null && instance != null) {
					releaseRes = clazz.getMethod("release");
					releaseRes.invoke(instance);
				}
			} catch (Exception e) {
			} 
	    }
	    return result;
	}  
	public static String getRecordDir(){
		// If the user-name lookup throws, userName stays empty. dir then ends in a separator
		// directly under RECORD_DIR.
		String userName="";
		try {
			userName = EventLogger.getValue(
					AppConstants.USER_NAME_KEY, TJMainApplication.getInstance())
					.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String dir = StoragePaths.RECORD_DIR + File.separator + userName;
		File recordFile = new File(dir);
		// mkdirs also creates any missing parent folders.
		if(!recordFile.exists()){
			recordFile.mkdirs();
		}
		return dir;
		
		
		
	}
	public static String createRecordFilePath(){
		StringBuilder sb = new StringBuilder();
		sb.append("record");
		// The name is "record" followed by whatever FileUtil.generateFileName(".mp4") returns, so
		// its uniqueness depends on that helper.
		sb.append(FileUtil.generateFileName(".mp4"));
		String fileName = sb.toString();
		String dir=getRecordDir();
		return dir + File.separator + fileName;
	}
	public static Bitmap loadBitmap(String filePath) {
		return BitmapFactory.decodeFile(filePath);
	}
	public static Bitmap createThumbnail(String filePath,int width,int height){
		Bitmap bitmap = null;
		// A MICRO_KIND video thumbnail is scaled to width by height. OPTIONS_RECYCLE_INPUT
		// recycles the intermediate bitmap.
		bitmap = ThumbnailUtils.createVideoThumbnail(filePath,MediaStore.Images.Thumbnails.MICRO_KIND);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap,width, height,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}
	public static File saveBitmap(String vodio_name,Bitmap bitmap){	      
	     // An existing file of the same name is deleted and rewritten as JPEG at quality 100. The
	     // File is returned in every case, including after a printed IOException.
	     File f = new File(getRecordDir() + "/" + vodio_name + ".jpg");    
	     if (f.exists()) {     
	           f.delete();     
	     }
	     try {     
	           f.createNewFile();     
	       FileOutputStream fOut = new FileOutputStream(f);     
	       bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);     
	       fOut.flush();     
	       fOut.close(); 
	     } catch (FileNotFoundException e) {
	       e.printStackTrace(); 
	     } catch (IOException e) {     
	       e.printStackTrace();     
	     }     
	    return f;
	}	
	/** 
	 * 根据指定的视频路径获取视频的宽和高
	 * @param videoPath   视频路径 
	 * @return            {宽, 高}
	 */  
	public static Integer[] getVideoSize(String videoPath) {            
	    Integer out[] = new Integer[2];
	    Integer Width = 0;
	    Integer Height = 0;
	    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	    Bitmap bitmap = null;
	        // Only release is guarded. An exception from setDataSource, or a null frame from
	        // getFrameAtTime, still reaches the caller after release runs.
	        try { 
	        	retriever.setDataSource(videoPath);  
	            bitmap = retriever.getFrameAtTime();
	            Width = bitmap.getWidth();
	            Height = bitmap.getHeight();
	          } finally {  
	              try {  
	            	  retriever.release();  
	              }  
	              catch(Exception ex) {
	                  // Ignore failures while cleaning up.  
	              }  
	          }  

	    // The size comes from the decoded first frame, so a 640x360 frame gives {640, 360}.
	    out[0] = Width;
	    out[1] = Height;
	    return out;
	}
}

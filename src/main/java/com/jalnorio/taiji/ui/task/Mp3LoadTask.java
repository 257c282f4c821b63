/*
 * Builds a playlist off the main thread: a built-in track followed by every .mp3 file found under
 * a directory. execute takes the directory path as its first argument. doInBackground builds the
 * list through loadTracks and the recursive scanMp3Files, and onPostExecute hands it to the
 * listener on the UI thread through notifyLoaded.
 */
package com.jalnorio.taiji.ui.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.jalnorio.taiji.model.CacheRecord;
import com.jalnorio.common.util.Logger;

public class Mp3LoadTask extends AsyncTask<String,Void,List<CacheRecord>>{
	public interface Mp3LoadListener{
		public void onLoaded(List<CacheRecord> urls);
		public void onEmpty();
	}
	Mp3LoadListener listener;
	Context context;
	@Override
	protected List<CacheRecord> doInBackground(String... params) {
		return loadTracks(params);
	}
	@Override
	protected void onPostExecute(List<CacheRecord> urls){
		notifyLoaded(urls);
	}
	public Mp3LoadTask(Context context){
		this.context = context;
	}
	/**
	 * In each CacheRecord the cache key holds the full path and the file path field holds the
	 * display title. The first entry uses the fixed key innerMusic instead of a path.
	 */
	protected List<CacheRecord> loadTracks(String... params){
		List<CacheRecord> urls = new ArrayList<CacheRecord>();
		CacheRecord record = new CacheRecord();
		record.setCacheKey("innerMusic");
		record.setFilePath("高山流水");
		urls.add(record);
		// params[0] must be supplied. A missing or unreadable directory scans as empty, so only
		// the built-in entry comes back.
		List<String> paths = scanMp3Files(params[0]);
		if(paths != null && paths.size() > 0){
			for(String path : paths){
				CacheRecord r = new CacheRecord();
				r.setCacheKey(path);
				File file = new File(path);
				String name = file.getName();
				// Every scanned path ends in .mp3, so a dot always exists here; /music/Song.MP3
				// gives the title Song.
				name = name.substring(0, name.lastIndexOf("."));
				r.setFilePath(name);
				urls.add(r);
			}
		}
		return urls;
	}
	/**
	 * 遍历目录，获取目录下的所有mp3文件列表
	 * @param filePath  要遍历的目录
	 * @return 目录下的所有mp3文件列表
	 */
	public List<String> scanMp3Files(String filePath){
		List<String> urls = new ArrayList<String>();
		File home = new File(filePath);
		File[] files = home.listFiles();
		
		// listFiles returns null for a path that is not a directory or cannot be read, and that
		// case returns the empty list.
		if(null == files || files.length==0){
			return urls;
		}
		for(File file:  files){
			// Directories are recursed before the hidden check, so hidden folders are still
			// scanned while hidden files are skipped.
			if (file.isDirectory()) {
				urls.addAll(this.scanMp3Files(file.getAbsolutePath()));
			}else if(!file.isHidden()) {
				String filename = file.getAbsolutePath();
				
				if(filename.indexOf(".")!=-1){
					// The suffix is the text after the last dot of the whole path, lowercased so
					// that MP3 and Mp3 also match; /a.b/readme gives b/readme and is rejected.
					String temp = filename.toLowerCase().substring(filename.lastIndexOf(".") + 1);//文件后缀名
					if("mp3".equals(temp)){
						Logger.log("getfile ",
										"path = " + file.getAbsolutePath());
						urls.add(filename);
					}
				}
			}
			
		}
		
		return urls;
		
	}
	protected void notifyLoaded(List<CacheRecord> urls) {
        // A list built by loadTracks always holds the built-in entry, so its size is at least one.
        if (urls.size() > 0) {
            if (listener != null) {
                listener.onLoaded(urls);
            }          
        } else {
            if (listener != null) {
                listener.onEmpty();
            }
        }
        super.onPostExecute(urls);
    }
	public void setListener(Mp3LoadListener listener) {
		this.listener = listener;
	}

}

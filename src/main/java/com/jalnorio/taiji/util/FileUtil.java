/*
 * File helpers for the app's per-user media folders. buildFileDir composes a folder path, and
 * listFiles returns matching files newest first. The pair-delete helpers remove an image and its
 * thumbnail counterpart by swapping folder names, taken from string resources, inside the path.
 * generateFileName stamps new files with the current time to the second.
 */
package com.jalnorio.taiji.util;

import android.content.Context;

import com.jalnorio.taiji.R;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 文件工具类
 */
public class FileUtil {

	public final static String TAG = "FileOperateUtil";


	public static final int TYPE_NONE = 0;
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_THUMBNAIL = 2;
	public static final int TYPE_VIDEO = 3;

	/**
	 * The layout is external files dir / Files / ssoId / type folder, with the folder names taken
	 * from string resources. TYPE_NONE or any unknown type leaves a trailing separator and no type
	 * folder.
	 */
	public static String buildFileDir(Context context, int type, String ssoId){
		StringBuilder sb = new StringBuilder();
		sb.append(context.getExternalFilesDir(null).getAbsolutePath());
		sb.append(File.separator).append(context.getString(R.string.Files));//Files
		sb.append(File.separator).append(ssoId);
		sb.append(File.separator);
		
		switch(type){
		case TYPE_IMAGE:
			sb.append(context.getString(R.string.Image));
			break;
		case TYPE_THUMBNAIL:
			sb.append(context.getString(R.string.Thumbnail));
			break;
		case TYPE_VIDEO:
			sb.append(context.getString(R.string.Video));
			break;
		}
		
		return sb.toString();
	}
	
	public static List<File> listFiles( String dir, final String suffix, final String filterPattern) {
		File file = new File(dir);
		return listFiles(file, suffix, filterPattern);
	}
	
	/**
	 * 过滤指定格式文件
	 * @param dir    文件夹
	 * @param suffix 文件后缀
	 * @return
	 */
	public static List<File> listFiles( String dir, final String suffix) {
		File file = new File(dir);
		return listFiles(file, suffix, null);
	}
	
	public static List<File> listFiles( File file, final String suffix, final String filterPattern){
		
		// Returns null, not an empty list, when the File is null, missing, not a directory, or
		// cannot be listed. An existing directory with no matching files gives an empty list.
		if (file != null && file.exists() && file.isDirectory()) {
			File[] files = file.listFiles(new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String filename) {
					// With a non-empty pattern, a name must both contain the pattern and end with
					// the suffix, e.g. "abc" and ".jpg" accept "x_abc.jpg" but reject "x.jpg". A
					// null or "" pattern checks the suffix only.
					if(filterPattern != null && !filterPattern.equals("")){
						return filename.contains(filterPattern) && filename.endsWith(suffix);
					}
					return filename.endsWith(suffix);
				}
			});
			if (files != null) {
				List<File> result = new ArrayList<File>(Arrays.asList(files));
				// 按修改时间降序
				sortByModifiedTime(result, false);
				return result;
			}
		}
		return null;
	}
	
	/**
	 * 根据最后修改时间排序
	 * @param list 待排序的集合
	 * @param ASC true:升序, false:降序
	 */
	public static void sortByModifiedTime( List<File> list, final boolean ASC){
		// Equal times compare as 0, and Collections.sort is stable, so files with the same time
		// keep their listed order.
		Collections.sort(list, new Comparator<File>() {
			@Override
			public int compare(File file, File file2) {
				if (file.lastModified() > file2.lastModified()) {
					return ASC ? 1 : -1;
				} else if (file.lastModified() == file2.lastModified()) {
					return 0;
				} else {
					return ASC ? -1 : 1;
				}
			}
		});
	}
	
	/**
	 * 自动生成文件名
	 * @param suffix 文件后缀
	 * @return
	 */
	public static String generateFileName(String suffix) {
		String currentTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
		// Produces a 14-digit timestamp followed by the suffix with exactly one dot, whether or
		// not the suffix already starts with '.'. Two calls within the same second return the same
		// name.
		return currentTime + (suffix.startsWith(".") ? suffix : "." + suffix);
	}
	 
	/**
	 * 删除缩略图或原图
	 * @param filePath
	 * @param context
	 * @return
	 */
	public static boolean deleteThumbnailPair(String filePath, Context context) {

		boolean result = false;
		File file = new File(filePath);
		// 先删除缩略图
		if (file.exists()) {
			// result ends up as the outcome of the last delete attempted: the counterpart's delete
			// if that file exists, otherwise this first delete.
			result = file.delete();
			// String.replace swaps every occurrence of the Thumbnail folder name anywhere in the
			// path, not only the folder segment.
			String imgFile = filePath.replace(context.getString(R.string.Thumbnail), context.getString(R.string.Image));
			File file2 = new File(imgFile);
			if (file2.exists()) {
				result = file2.delete();
			}
		}

		return result;
	}
	
	/**
	 * Mirror of deleteThumbnailPair, starting from the image and mapping the Image folder name to
	 * the Thumbnail one.
	 */
	public static boolean deleteImagePair(String filePath, Context context) {

		boolean result = false;
		File file = new File(filePath);
		// 先删除图片
		if (file.exists()) {
			result = file.delete();
			String thumbFile = filePath.replace(context.getString(R.string.Image), context.getString(R.string.Thumbnail));
			File file2 = new File(thumbFile);
			if (file2.exists()) {
				result = file2.delete();
			}
		}

		return result;
	}

	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		// Returns false both when the file is absent and when the deletion fails.
		return file.exists() && file.delete();
	}
}

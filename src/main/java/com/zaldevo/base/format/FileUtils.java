/*
 * Provides file helpers that download a URL's content into a directory, convert hour:minute:second
 * text to milliseconds, and print string lists and maps to standard output.
 */
package com.zaldevo.base.format;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.zaldevo.imooc.ui.mymooc.MoocApplication;

/**
 * 操作文件的工具类
 *
 */
public class FileUtils {

  /**
   * Evaluated once when the class loads, so the application context must already be available
   * then; the trailing slash lets callers append names directly.
   */
  public static String xmlDir = Environment.getExternalStorageDirectory() + "/Android/data/"
      + MoocApplication.getAppContext().getPackageName() + "/ware/xml/";

  public static String downloadFile(String urlPath, String dir) {
    // The file name is the text after the last slash, so ".../a/b.xml" gives "b.xml"; dir must end
    // with a separator because it is joined by plain concatenation.
    String fileName = urlPath.substring(urlPath.lastIndexOf("/") + 1);
    File pathFile = new File(dir + fileName);
    // mkdirs creates the parent folders plus a folder named like the file. Deleting it, or an
    // older file at that path, leaves the parents in place so FileOutputStream can create the
    // file.
    pathFile.mkdirs();
    if (pathFile.exists()) {
      pathFile.delete();
    }
    try {
      URL url = new URL(urlPath);
      InputStream is = url.openConnection().getInputStream();
      byte[] buffer = new byte[1024];
      int len;
      OutputStream os = new FileOutputStream(pathFile);
      while ((len = is.read(buffer)) != -1) {
        os.write(buffer, 0, len);
      }
      os.close();
      is.close();
      
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The absolute path is returned even when the download threw, so the file may be missing or
    // partial.
    return pathFile.getAbsolutePath();

  }



  /**
   * 将 "时：分：秒" 的格式解析为毫秒
   */
  public static int parseTimeToMillis(String str) {
    int result = 0;
    if (str == null || str.length() == 0)
      return result;
    if (str.contains(":")) {
      String[] strs = str.split(":");
      // Needs at least three numeric parts. "01:02:03" gives (3600 + 120 + 3) * 1000 = 3723000,
      // and text without a colon gives 0.
      result =
          (Integer.valueOf(strs[0]) * 3600 + Integer.valueOf(strs[1]) * 60 + Integer
              .valueOf(strs[2])) * 1000;
    }
    return result;

  }



  public static void printRows(List<String[]> rows) {
    for (String[] row : rows) {
      for (String cell : row) {
        System.out.print(cell + " : ");
      }
      System.out.println();
    }
  }

  public static void printMapOfLists(Map<String, List<String>> map) {
    Iterator<String> iterator = map.keySet().iterator();
    while (iterator.hasNext()) {
      String key = iterator.next();
      List<String> rows = map.get(key);
      System.out.println("key = " + key);
      printList(rows);
    }
  }

  public static void printMapOfRows(Map<String, List<String[]>> map) {
    for (String key : map.keySet()) {
      List<String[]> rows = map.get(key);
      System.out.println("key = " + key);
      for (String[] row : rows) {
        for (String cell : row) {
          System.out.print(cell + ":");
        }
        System.out.println();
      }
    }
  }

  public static void printList(List<String> list) {
    for (String string : list) {
      System.out.println(string);
    }
  }


}

/*
 * Collects form fields and files and turns them into a multipart HTTP entity. Text fields keep
 * every put, in order, duplicates included. Files are keyed by name, so a second file under one
 * name replaces the first but keeps its place.
 */
package com.jalnorio.common.volley.http;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

/**
 * A multipart form body: text fields and files, sent by VolleyHelper as an uncached POST.
 */
public class MapBody
{
  private final List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
  private final Map<String, File> files = new LinkedHashMap<String, File>();

  public void put(String name, String value)
  {
    this.nameValuePairs.add(new BasicNameValuePair(name, value));
  }

  public void put(String name, File file)
  {
    this.files.put(name, file);
  }

  /**
   * Returns the live list, so changes to it show up in the next entity. Files are not included.
   */
  public List<BasicNameValuePair> getNameValuePairs()
  {
    return this.nameValuePairs;
  }

  /**
   * Builds a new entity on each call: all text parts first, as UTF-8 text/plain, then the files,
   * whatever order the puts came in.
   */
  public HttpEntity getEntity()
  {
    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
    builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
    builder.setCharset(Charset.forName("UTF-8"));
    ContentType text = ContentType.create("text/plain", "UTF-8");
    for (BasicNameValuePair pair : this.nameValuePairs) {
      builder.addTextBody(pair.getName(), pair.getValue(), text);
    }
    for (Map.Entry<String, File> file : this.files.entrySet()) {
      builder.addBinaryBody(file.getKey(), file.getValue());
    }
    return builder.build();
  }
}

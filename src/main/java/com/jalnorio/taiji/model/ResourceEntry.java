/*
 * Parses server JSON into uploaded-video entries. parseList walks the data array and calls parse
 * on each element, and parse builds a fresh entry. Neither method changes the instance it is
 * called on, so any instance, even an empty one, can act as the parser. Status fields stay
 * strings, so callers compare them as text, for example "1" for approved.
 */
package com.jalnorio.taiji.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传完成的视频：审核状态 statusCode 和认证状态 checkCode（0 待审核，1 通过，2 驳回）
 */
public class ResourceEntry implements Serializable {

	private String id;
	private String title;
	private String description;
	private String url;
	private String picUrl;
	private String localPath;
	private long fileSize;
	private String createDate;
	/**
	 * Stored as text; a missing key gives an empty string, which matches none of the 0, 1 or 2
	 * codes.
	 */
	private String statusCode;
	private String checkCode;
	/**
	 * Kept as a string, so counting or sorting by it needs an explicit parse.
	 */
	private String transmitCount;

	/**
	 * 解析服务器返回的视频列表（data 数组）
	 */
	public List<ResourceEntry> parseList(JSONObject json) {
		// A new list is made on every call, so callers own the result.
		List<ResourceEntry> list = new ArrayList<ResourceEntry>();
		// When data is missing or not an array, the loop is skipped and an empty list comes back
		// instead of null.
		JSONArray data = json.optJSONArray("data");
		if (data != null) {
			for (int i = 0; i < data.length(); i++) {
				JSONObject obj = data.optJSONObject(i);
				// Elements that are not objects, such as nulls or numbers, are skipped, so the
				// result can be shorter than the array. For example, [{...}, 5, {...}] yields two
				// entries.
				if (obj != null) {
					list.add(parse(obj));
				}
			}
		}
		return list;
	}

	public ResourceEntry parse(JSONObject json) {
		// Builds a new instance instead of filling this one, which is why parseList can call it in
		// a loop.
		ResourceEntry entry = new ResourceEntry();
		entry.id = json.optString("id");
		entry.title = json.optString("title");
		entry.description = json.optString("description");
		entry.url = json.optString("url");
		entry.picUrl = json.optString("picUrl");
		entry.localPath = json.optString("localPath");
		// optLong gives 0 when fileSize is missing or not numeric, so 0 can mean either unknown or
		// empty.
		entry.fileSize = json.optLong("fileSize");
		entry.createDate = json.optString("createDate");
		entry.statusCode = json.optString("statusCode");
		entry.checkCode = json.optString("checkCode");
		entry.transmitCount = json.optString("transmitCount");
		return entry;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getLocalPath() {
		return localPath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public String getCheckCode() {
		return checkCode;
	}

	public String getTransmitCount() {
		return transmitCount;
	}
}

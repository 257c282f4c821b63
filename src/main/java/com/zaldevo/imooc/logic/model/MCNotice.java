/*
 * Course notice model that is filled from JSON, written to the notice table by NoticeDao through
 * its getters, and passed between components as a Parcelable. writeToParcel and CREATOR must
 * handle the same seven fields in the same order.
 */
package com.zaldevo.imooc.logic.model;

import org.json.JSONObject;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldevo.base.model.BaseModel;

/**
 * 课程通知：标题、发布人、发布时间、置顶标记（"1" 为置顶）、内容和浏览次数
 */
public class MCNotice extends BaseModel implements Parcelable {

	private String id;
	private String title;
	private String authorName;
	private String publishTime;
	private String topFlag;
	private String content;
	private int viewCount;

	/**
	 * CREATOR uses this no-argument constructor and then assigns the fields directly.
	 */
	public MCNotice() {
	}

	public MCNotice fromJson(Object json) {
		if (json == null) {
			return null;
		}
		try {
			// Missing keys become empty strings and a zero viewCount. Input that is not a JSON
			// object returns null.
			JSONObject obj = new JSONObject(json.toString());
			id = obj.optString("id");
			title = obj.optString("title");
			authorName = obj.optString("authorName");
			publishTime = obj.optString("publishTime");
			topFlag = obj.optString("topFlag");
			content = obj.optString("content");
			viewCount = obj.optInt("viewCount");
			return this;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public BaseModel convert(Object value) {
		return fromJson(value);
	}

	@Override
	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthorName() {
		return authorName;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public String getTopFlag() {
		return topFlag;
	}

	public String getContent() {
		return content;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is id, title, authorName, publishTime, topFlag, content, viewCount, and
		// createFromParcel reads in exactly this order. Adding a field means changing both places
		// at the same position.
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(authorName);
		dest.writeString(publishTime);
		dest.writeString(topFlag);
		dest.writeString(content);
		dest.writeInt(viewCount);
	}

	public static final Parcelable.Creator<MCNotice> CREATOR = new Parcelable.Creator<MCNotice>() {

		@Override
		public MCNotice createFromParcel(Parcel source) {
			MCNotice notice = new MCNotice();
			notice.id = source.readString();
			notice.title = source.readString();
			notice.authorName = source.readString();
			notice.publishTime = source.readString();
			notice.topFlag = source.readString();
			notice.content = source.readString();
			notice.viewCount = source.readInt();
			return notice;
		}

		@Override
		public MCNotice[] newArray(int size) {
			return new MCNotice[size];
		}
	};
}

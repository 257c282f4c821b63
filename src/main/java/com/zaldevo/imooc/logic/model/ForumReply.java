/*
 * Model of one forum reply parsed from JSON, including its like state and a list of comments, each
 * parsed as CourseInfo. fromJson fills the fields and returns this, or null when the input is null
 * or not a JSON object. The setters change like, comment and draft state after parsing.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zaldevo.base.model.BaseModel;

/**
 * 论坛主题下的回复：点赞人、评论（CourseInfo）和未发送的草稿
 */
public class ForumReply extends BaseModel implements Serializable {

	private String id;
	private String userId;
	private String userName;
	private String avatarUrl;
	private String replyTime;
	private String content;
	private int cream;// 1 为精华
	private boolean hasLikes;
	private boolean liked;// 当前用户已点赞
	private String likeUserNames;// 点赞人的名字，逗号分隔
	private boolean hasComments;
	/**
	 * Created with the object, so getComments never returns null. fromJson appends to this list,
	 * so parsing twice into the same instance keeps the earlier comments.
	 */
	private List<CourseInfo> comments = new ArrayList<CourseInfo>();
	private String draft;

	public ForumReply fromJson(Object json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json.toString());
			id = obj.optString("id");
			userId = obj.optString("userId");
			userName = obj.optString("userName");
			avatarUrl = obj.optString("avatarUrl");
			replyTime = obj.optString("replyTime");
			content = obj.optString("content");
			cream = obj.optInt("cream");
			// optBoolean gives false when the key is absent.
			hasLikes = obj.optBoolean("hasLikes");
			liked = obj.optBoolean("liked");
			likeUserNames = obj.optString("likeUserNames");
			JSONArray array = obj.optJSONArray("comments");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					// A comment that fails to parse comes back null and is skipped rather than
					// aborting the whole reply.
					CourseInfo comment = new CourseInfo().fromJson(array.get(i));
					if (comment != null) {
						comments.add(comment);
					}
				}
			}
			// Uses the server's hasComments when present, otherwise whether any comment parsed.
			// With no key and two parsed comments the result is true; with no key and an empty or
			// missing array it is false.
			hasComments = obj.optBoolean("hasComments", comments.size() > 0);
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

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public String getContent() {
		return content;
	}

	public int getCream() {
		return cream;
	}

	public boolean hasLikes() {
		return hasLikes;
	}

	public void setHasLikes(boolean hasLikes) {
		this.hasLikes = hasLikes;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public String getLikeUserNames() {
		return likeUserNames;
	}

	public void setLikeUserNames(String likeUserNames) {
		this.likeUserNames = likeUserNames;
	}

	public boolean hasComments() {
		return hasComments;
	}

	public void setHasComments(boolean hasComments) {
		this.hasComments = hasComments;
	}

	public List<CourseInfo> getComments() {
		return comments;
	}

	public String getDraft() {
		return draft;
	}

	public void setDraft(String draft) {
		this.draft = draft;
	}
}

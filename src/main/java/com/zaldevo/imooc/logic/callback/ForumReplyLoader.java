/*
 * Implements the forum requests by mapping each argument to a params.* field and posting it.
 * Likes, replies and reply listings all go to separate URLs but share the same parsing, so every
 * reply reaches the listener as a list of ForumReply models.
 */
package com.zaldevo.imooc.logic.callback;

import android.content.Context;

import com.zaldevo.imooc.logic.model.ForumReply;
import com.zaldevo.imooc.logic.util.UrlRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * 主题讨论Service的默认实现
 */
public class ForumReplyLoader extends BaseService implements ForumReplyManager {

	@Override
	public void loadReplies(String courseId, String themeId, int pageIndex, int pageSize, String forumType,
			ListLoadListener listener, Context context) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("params.courseId", courseId);
		paramsMap.put("params.themeId", themeId);
		// Page index and size are sent exactly as given; this loader sets no defaults.
		paramsMap.put("params.pageIndex", String.valueOf(pageIndex));
		paramsMap.put("params.pageSize", String.valueOf(pageSize));
		paramsMap.put("params.forumType", forumType);
		post(UrlRegistry.getInstance().forumRepliesUrl, paramsMap, ForumReply.class, listener, context);
	}

	@Override
	public void sendZan(String replyId, String userId, String type, ListLoadListener listener, Context context) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("params.replyId", replyId);
		paramsMap.put("params.userId", userId);
		// The type string is passed through unchanged; this class neither checks nor converts it.
		paramsMap.put("params.type", type);
		post(UrlRegistry.getInstance().forumZanUrl, paramsMap, ForumReply.class, listener, context);
	}

	@Override
	public void sendReply(String replyId, String commentId, String content, ListLoadListener listener,
			Context context) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("params.replyId", replyId);
		paramsMap.put("params.commentId", commentId);
		paramsMap.put("params.content", content);
		// The new reply's result is parsed with the same model as the reply list, so callers read
		// it as ForumReply items.
		post(UrlRegistry.getInstance().forumReplyUrl, paramsMap, ForumReply.class, listener, context);
	}
}

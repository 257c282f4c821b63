package com.zaldevo.imooc.logic.callback;

import android.content.Context;

/**
 * 主题讨论Service
 */
public interface ForumReplyManager {

	/**
	 * 主题的回帖列表，结果为ForumReply列表
	 * @param forumType "1"只取精华帖
	 */
	public void loadReplies(String courseId, String themeId, int pageIndex, int pageSize, String forumType,
			ListLoadListener listener, Context context);

	/**
	 * 点赞
	 * @param type "0"点赞，"1"取消点赞
	 */
	public void sendZan(String replyId, String userId, String type, ListLoadListener listener, Context context);

	/**
	 * 评论回帖
	 * @param commentId 回复的评论id，直接评论回帖时为null
	 */
	public void sendReply(String replyId, String commentId, String content, ListLoadListener listener,
			Context context);
}

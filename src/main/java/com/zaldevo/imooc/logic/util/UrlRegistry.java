/*
 * Lazily builds a single instance holding endpoint URLs derived from AppConstants. getInstance
 * runs init on first use, so AppConstants.baseUrl and contextPath must already be set, or every
 * URL starts with "nullnull". init fills the study record, region, section, note, question, forum,
 * notice, self-test, feedback and message endpoints. The directories, register, login, course and
 * user-info fields stay null until they are assigned on the instance, and calling init again
 * replaces the instance and drops those assignments.
 */
package com.zaldevo.imooc.logic.util;

/**
 * 接口地址，启动时由AppInitializer设置；init()给出其余地址的默认值
 */
public class UrlRegistry {

	private static UrlRegistry instance;

	public String hostUri;
	public String directoriesUrl;
	public String registerUrl;
	public String loginUrl;
	public String loginCloseUrl;
	public String loginQuitUrl;
	public String queryCoursesUrl;
	public String queryOpenCoursesUrl;
	public String saveElectiveUrl;
	public String courseDetailUrl;
	public String openCourseDetailUrl;
	public String queryUserInfoUrl;
	public String saveUserBasicInfoUrl;
	public String saveUserPhotoUrl;
	public String courseStatusUrl;
	public String studyRecordUrl;
	public String coursewareRecordUrl;
	public String regionUrl;
	public String sectionUrl;
	public String notesUrl;
	public String questionsUrl;
	public String questionUrl;
	public String forumRepliesUrl;
	public String forumZanUrl;
	public String forumReplyUrl;
	public String noticesUrl;
	public String noticeViewUrl;
	public String testUrl;
	public String testQuestionsUrl;
	public String testAnswersUrl;
	public String suggestUrl;
	public String messagesUrl;

	public static void init() {
		instance = new UrlRegistry();
		// With baseUrl B and contextPath "/learnspace", testUrl becomes
		// B/learnspace/login/kfkc/selfTest_queryTest.action and hostUri becomes B/learnspace/.
		String root = AppConstants.baseUrl + AppConstants.contextPath;
		instance.hostUri = root + "/";
		// 学习记录
		instance.courseStatusUrl = root + "/login/kfkc/studyRecord_queryCourseStatus.action";
		instance.studyRecordUrl = root + "/login/kfkc/studyRecord_saveStudyRecord.action";
		instance.coursewareRecordUrl = root + "/login/kfkc/studyRecord_saveCoursewareRecord.action";
		// 地区
		instance.regionUrl = root + "/mobile/region_queryRegion.action";
		// 图文章节页面
		instance.sectionUrl = root + "/mobile/section_view.action";
		// 笔记、问答
		instance.notesUrl = root + "/login/kfkc/note_queryNotes.action";
		instance.questionsUrl = root + "/login/kfkc/question_queryQuestions.action";
		instance.questionUrl = root + "/login/kfkc/question_queryQuestion.action";
		// 主题讨论
		instance.forumRepliesUrl = root + "/login/kfkc/forum_queryReplies.action";
		instance.forumZanUrl = root + "/login/kfkc/forum_saveZan.action";
		instance.forumReplyUrl = root + "/login/kfkc/forum_saveReply.action";
		// 课程通知
		instance.noticesUrl = root + "/login/kfkc/notice_queryNotices.action";
		instance.noticeViewUrl = root + "/login/kfkc/notice_saveViewCount.action";
		// 自测
		instance.testUrl = root + "/login/kfkc/selfTest_queryTest.action";
		instance.testQuestionsUrl = root + "/login/kfkc/selfTest_queryQuestions.action";
		instance.testAnswersUrl = root + "/login/kfkc/selfTest_submitAnswers.action";
		// 意见反馈
		instance.suggestUrl = root + "/mobile/suggest_saveSuggest.action";
		// 我的消息
		instance.messagesUrl = root + "/login/kfkc/message_queryMessages.action";
	}

	public static UrlRegistry getInstance() {
		if (instance == null) {
			init();
		}
		return instance;
	}
}

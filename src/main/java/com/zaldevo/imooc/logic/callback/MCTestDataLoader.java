/*
 * Sends the notice, question and self-test requests. Most methods fill a params.* map and call the
 * inherited post with the matching model class. submitAnswers builds its RequestParams by hand
 * instead, so it can wrap the caller's listener. It parses the per-question results through
 * parseResult, then attaches the score data from the raw reply before passing everything on.
 */
package com.zaldevo.imooc.logic.callback;

import android.content.Context;

import com.zaldevo.base.model.ApiResult;
import com.zaldevo.base.net.NetworkHelper;
import com.zaldevo.base.net.RequestParams;
import com.zaldevo.base.net.ResultCallback;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.logic.model.MCNotice;
import com.zaldevo.imooc.logic.model.MCTestAdditionalData;
import com.zaldevo.imooc.logic.model.MCTestModel;
import com.zaldevo.imooc.logic.model.MCTestQuesModel;
import com.zaldevo.imooc.logic.model.MCTestResultModel;
import com.zaldevo.imooc.logic.model.Question;
import com.zaldevo.imooc.logic.util.UrlRegistry;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程通知、问答、自测的Service
 */
public class MCTestDataLoader extends BaseService implements QuestionListLoader {

	/** 每页条数 */
	private static final int PAGE_SIZE = 10;

	/**
	 * 课程通知列表，结果为MCNotice列表
	 */
	public void loadNotices(String courseId, int page, ListLoadListener listener, Context context) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("params.courseId", courseId);
		paramsMap.put("params.page", String.valueOf(page));
		// Notice and question lists use a fixed page size of ten; the caller picks only the page.
		paramsMap.put("params.pageSize", String.valueOf(PAGE_SIZE));
		post(UrlRegistry.getInstance().noticesUrl, paramsMap, MCNotice.class, listener, context);
	}

	/**
	 * 通知的浏览次数加一
	 */
	public void submitNoticeView(String noticeId, ListLoadListener listener, Context context) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("params.noticeId", noticeId);
		post(UrlRegistry.getInstance().noticeViewUrl, paramsMap, MCNotice.class, listener, context);
	}

	/**
	 * 一个问题的详情，结果为只含该Question的列表
	 */
	public void loadQuestion(String questionId, ListLoadListener listener, Context context) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("params.questionId", questionId);
		// Single-item results still arrive as a list, because parseList wraps one object under
		// data into a single entry.
		post(UrlRegistry.getInstance().questionUrl, paramsMap, Question.class, listener, context);
	}

	@Override
	public void getQuestionList(String courseId, int page, String type, String keyword,
			ListLoadListener listener, Context context) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("params.courseId", courseId);
		paramsMap.put("params.page", String.valueOf(page));
		paramsMap.put("params.pageSize", String.valueOf(PAGE_SIZE));
		paramsMap.put("params.type", type);
		paramsMap.put("params.keyword", keyword);
		post(UrlRegistry.getInstance().questionsUrl, paramsMap, Question.class, listener, context);
	}

	/**
	 * 自测：标题、剩余时间和题型统计，结果为一个MCTestModel
	 */
	public void loadTest(String testId, ListLoadListener listener, Context context) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("params.testId", testId);
		// The test summary arrives as a one-element MCTestModel list when data is a single object.
		post(UrlRegistry.getInstance().testUrl, paramsMap, MCTestModel.class, listener, context);
	}

	/**
	 * 自测试题，结果为MCTestQuesModel列表
	 */
	public void loadQuestions(String testId, String paperId, String classId, ListLoadListener listener,
			Context context) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("params.testId", testId);
		paramsMap.put("params.paperId", paperId);
		paramsMap.put("params.classId", classId);
		post(UrlRegistry.getInstance().testQuestionsUrl, paramsMap, MCTestQuesModel.class, listener, context);
	}

	/**
	 * 提交自测答案，结果为每题的MCTestResultModel，得分在回复的附加数据MCTestAdditionalData中
	 * @param answers 答案，格式"id:questionNo:答案|..."
	 */
	public void submitAnswers(String testId, String answers, int submitType, final ListLoadListener listener,
			Context context) {
		// submitType is sent as its decimal string; this class gives it no meaning.
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("params.testId", testId);
		paramsMap.put("params.answers", answers);
		paramsMap.put("params.submitType", String.valueOf(submitType));
		RequestParams params = new RequestParams();
		params.url = UrlRegistry.getInstance().testAnswersUrl;
		// buildParams is called directly because this path skips post, and it still installs the
		// default network listener if none is set.
		params.values = buildParams(paramsMap, context);
		params.listener = new ResultCallback() {

			@Override
			public void onResult(ApiResult result, final String responeData) {
				// The wrapper listener is never null, so parseResult always runs, and the caller's
				// listener is reached only through it.
				parseResult(result, responeData, MCTestResultModel.class, new ListLoadListener() {

					@Override
					public void onLoaded(ApiResponse response, List data) {
						try {
							// additionalData is read from the raw reply whatever the result code;
							// if the reply is not JSON or lacks that object, the response goes on
							// without extra info.
							JSONObject extra = new JSONObject(responeData).optJSONObject("additionalData");
							if (extra != null) {
								response.setExtraInfo(new MCTestAdditionalData().convert(extra));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The caller's listener is called exactly once, after the extra-info step,
						// even when that step throws.
						listener.onLoaded(response, data);
					}
				});
			}
		};
		NetworkHelper.request(params, context);
	}
}

/*
 * Sends learning-progress requests and reports their results. Each method fills a map of form
 * fields, passes it through the inherited buildParams, and issues it with NetworkHelper. Its
 * ResultCallback hands the response to parseResult with a model class (Course or CourseItem) for
 * the caller's listener. uploadLocalLogs is different: it reads the local file mooc.txt, posts its
 * "@@"-separated records as repeated "info" pairs, and deletes the file once the server reports
 * success.
 */
package com.zaldevo.imooc.logic.callback;

import android.content.Context;

import com.zaldevo.base.define.Constants.ContentType;
import com.jalnorio.common.util.Logger;
import com.zaldevo.base.net.NetworkHelper;
import com.zaldevo.base.net.RequestParams;
import com.zaldevo.base.net.ResultCallback;
import com.zaldevo.base.model.ApiResult;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.CourseItem;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.zaldevo.imooc.logic.utils.SiteConfig;
import com.zaldevo.imooc.logic.util.StorageUtils;
import com.zaldevo.imooc.logic.util.TimeFormatter;
import com.zaldevo.imooc.logic.util.UrlRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 进度记录相关Service
 * 
 */
public class LearningRecordServiceImpl extends BaseService implements
		LearningRecordService {

	/**
	 * 通过课程id和课件id获取课程记录
	 * 
	 * @param courseId
	 *            课程id
	 * @param itemId
	 *            课件id
	 * @param listener
	 *            回调
	 */
	@Override
	public void getItemRecord(String courseId, String itemId,
			final ListLoadListener listener, final Context context) {
		RequestParams params = new RequestParams();
		params.url = UrlRegistry.getInstance().studyRecordUrl;
		Map<String, String> paramsMap = new HashMap<String, String>();
		// recordType "0" asks for the stored record on the shared studyRecordUrl;
		// submitStudyTime's non-courseware branch uses "1" on the same URL to write one.
		paramsMap.put("recordType", "0");
		paramsMap.put("courseId", courseId);
		paramsMap.put("itemId", itemId);
		params.values = this.buildParams(paramsMap,context);
		params.listener = new ResultCallback() {

			@Override
			public void onResult(ApiResult result, String responeData) {
				parseResult(result, responeData, Course.class, listener);
			}

		};
		NetworkHelper.request(params,context);
	}

	@Override
	public void submitStudyTime(String courseId, String itemId,
			String studyTime, String videoTime, ContentType type,
           final ListLoadListener listener, Context context) {
		// A studyTime that does not parse leaves stu at 0, so the guard below drops it.
		long stu = 0;
		try {
			stu = Long.valueOf(studyTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only 1 to 600 is sent: "30" goes on, while "0", "601" or "abc" return with no request
		// and no listener call.
		if (stu == 0 || stu > 600) {
			return;
		}
		RequestParams params = new RequestParams();

		Map<String, String> paramsMap = new HashMap<String, String>();
		// Courseware items go to their own URL with "entity."-prefixed fields; every other content
		// type uses the generic study-record fields.
		if (type == ContentType.MC_COURSEWARE_TYPE) {
			params.url = UrlRegistry.getInstance().coursewareRecordUrl;

			paramsMap.put("entity.courseId", courseId);
			paramsMap.put("entity.scormTime", studyTime);
			paramsMap.put("entity.totalTime", videoTime);
			paramsMap.put("entity.itemId", itemId);
			// The percent field is always sent as "0.8", whatever the study and total times are.
			paramsMap.put("entity.percent", "0.8");

		} else {
			params.url = UrlRegistry.getInstance().studyRecordUrl;

			paramsMap.put("recordType", "1");
			paramsMap.put("courseId", courseId);
			paramsMap.put("itemId", itemId);
			paramsMap.put("studyTime", studyTime);
			// videoTime is taken as seconds and scaled to milliseconds before formatting, so "90"
			// is passed as 90000. A non-numeric videoTime throws here before any request is made.
			paramsMap.put("resourceTotalTime",
					TimeFormatter.format(Long.valueOf(videoTime) * 1000));

		}
		params.values = this.buildParams(paramsMap,context);
		params.listener = new ResultCallback() {
			
			@Override
			public void onResult(ApiResult result, String responeData) {
				parseResult(result, responeData, Course.class,
						listener);
				System.out.println("SFP==   " + responeData);
			}
		};
		NetworkHelper.request(params,context);
	}

	@Override
	public void getCourseStatus(String courseId,
			final ListLoadListener listener, final Context context) {
		RequestParams params = new RequestParams();
		params.url = UrlRegistry.getInstance().courseStatusUrl;
		// The login id comes from the value stored under KEY_LOGIN_ID in preferences, not from the
		// caller.
		String loginId = EventLogger.readPref(AppConstants.KEY_LOGIN_ID,
				context).toString();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("params.courseId", courseId);
		paramsMap.put("params.loginId", loginId);
		paramsMap.put("params.siteCode", SiteConfig.SITE_CODE);
		params.values = this.buildParams(paramsMap,context);
		params.listener = new ResultCallback() {

			@Override
			public void onResult(ApiResult result, String responeData) {
				parseResult(result, responeData, CourseItem.class, listener);
			}
		};
		NetworkHelper.request(params,context);
	}

	/**
	 * 启动学习记录服务：上传本地日志
	 */
	public void start(Context context) {
		uploadLocalLogs(context);
	}

	/**
	 * 上传本地日志文件中的记录，成功后删除该文件
	 */
	@Override
	public void uploadLocalLogs(final Context context) {
		// The start time is used only to log how long reading and splitting the file took.
		long start = System.currentTimeMillis();
		RequestParams mRequestParams = new RequestParams();
		Map<String, String> params = new HashMap<String, String>();

		mRequestParams.url = "http://log.example/2.was";

		String str = null;
		String[] lines = null;
		try {
			java.io.FileInputStream in = context.openFileInput("mooc.txt");
			str = StorageUtils.readStream(in);
			// For example, a file holding "a@@b@@c" splits into three parts, and "b" and "c"
			// become two "info" pairs.
			lines = str.split("@@");
			mRequestParams.nameValuePairs = new ArrayList<>();
			for (int i = 0; i < lines.length; i++) {
				try {
					if (lines.length < 1) {
						break;
					}
					// 第一段不上传
					if (i != 0) {
						mRequestParams.nameValuePairs.add(new BasicNameValuePair(
								"info", lines[i]));
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

		// This covers both a list that was never created, because the file could not be opened or
		// read, and a file with nothing after its first part. In either case no request is sent.
		if (mRequestParams.nameValuePairs == null
				|| mRequestParams.nameValuePairs.size() == 0) {
			return;
		}
		long end = System.currentTimeMillis();
		Logger.info("MCLearningRecordService", "解析日志耗时：" + (end - start));
		// The map is empty, so only whatever buildParams adds goes out as values; the records
		// travel in nameValuePairs.
		mRequestParams.values = this.buildParams(params,context);
		mRequestParams.listener = new ResultCallback() {
			
			@Override
			public void onResult(ApiResult result, String responeData) {
				if (result.getCode() == ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS) {
					// This is the same file that openFileInput read, in the app's files directory.
					// Deleting it keeps the uploaded records from being read again.
					File temp = new File(context.getFilesDir()
							.getAbsolutePath() + "/mooc.txt");
					if (temp.exists()) {
						temp.delete();
					}
					Logger.info("MCLearningRecordService", "日志上传成功并已删除！");
				} else {
					// On failure the file is left as is, so the next call reads the same records
					// again.
					Logger.info("MCLearningRecordService", "日志上传失败！");
				}
			}
		};
		NetworkHelper.request(mRequestParams,context);
	}

}

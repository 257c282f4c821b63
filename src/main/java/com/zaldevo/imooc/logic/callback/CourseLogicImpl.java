/*
 * Implements the course requests and download queuing. The course list, chapter, detail and choose
 * calls build params.* maps and go through the inherited post, using isLoggedIn to pick the
 * signed-in or open endpoint. The three download entry points all go into queueDownloads. On a
 * TextLoadTask it writes the course row and one section row per chapter item through the
 * ContentResolver, starts each download by id through UserSession, and reports a success or
 * failure message with an empty list. sectionValues builds the rows that DownloadServiceImpl later
 * reads back.
 */
package com.zaldevo.imooc.logic.callback;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaldevo.base.define.Constants.ContentType;
import com.zaldevo.base.download.UserSession;
import com.zaldevo.base.model.ApiResult;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.db.DownloadContract;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.logic.model.ChapterItem;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.CourseDetail;
import com.zaldevo.imooc.logic.model.CourseInfo;
import com.zaldevo.imooc.logic.model.CourseItem;
import com.zaldevo.imooc.logic.model.SectionGroup;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.zaldevo.imooc.logic.util.UrlRegistry;
import com.zaldevo.imooc.logic.utils.SiteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程相关Service：课程列表、章节目录、课程详情、选课，以及把小节加入下载队列
 */
public class CourseLogicImpl extends BaseService implements CourseLogic {

	/** 每页课程数 */
	private static final int PAGE_SIZE = 10;
	/** 三分屏课件的清单文件，课件地址加上它即为下载地址 */
	private static final String MANIFEST_FILE = "imsmanifest.xml";

	/**
	 * 登录用户走登录后的接口，未登录走开放接口
	 */
	private boolean isLoggedIn(String userId, Context context) {
		// A null userId falls back to the stored current user id; an empty string, whether passed
		// in or stored, counts as logged out.
		if (userId == null) {
			userId = EventLogger.getValue(AppConstants.KEY_USER_ID, context).toString();
		}
		return !TextUtils.isEmpty(userId);
	}

	/**
	 * Every per-course request carries the course id and the site code.
	 */
	private Map<String, String> courseParams(String courseId) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("params.courseId", courseId);
		paramsMap.put("params.siteCode", SiteConfig.SITE_CODE);
		return paramsMap;
	}

	@Override
	public void loadCourses(int page, String userId, ListLoadListener listener, Context context) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("params.page", String.valueOf(page));
		paramsMap.put("params.pageSize", String.valueOf(PAGE_SIZE));
		paramsMap.put("params.siteCode", SiteConfig.SITE_CODE);
		// Signed-in and guest users page through different endpoints with the same parameters, and
		// the page size is fixed at ten.
		String url = isLoggedIn(userId, context) ? UrlRegistry.getInstance().queryCoursesUrl
				: UrlRegistry.getInstance().queryOpenCoursesUrl;
		post(url, paramsMap, Course.class, listener, context);
	}

	@Override
	public void loadChapters(Course course, String cachedJson, ListLoadListener listener, Context context) {
		// With cached JSON, the listener is first called synchronously with the cached chapters
		// parsed as a success, then called again when the network reply arrives, so it must accept
		// two deliveries.
		if (!TextUtils.isEmpty(cachedJson)) {
			parseResult(ApiResult.create(ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS, cachedJson), cachedJson,
					SectionGroup.class, listener);
		}
		post(UrlRegistry.getInstance().directoriesUrl, courseParams(course.getId()), SectionGroup.class, listener,
				context);
	}

	@Override
	public void loadCourseInfo(String userId, String courseId, ListLoadListener listener, Context context) {
		String url = isLoggedIn(userId, context) ? UrlRegistry.getInstance().courseDetailUrl
				: UrlRegistry.getInstance().openCourseDetailUrl;
		post(url, courseParams(courseId), CourseInfo.class, listener, context);
	}

	@Override
	public void loadCourseDetail(String userId, String courseId, ListLoadListener listener, Context context) {
		// Uses the same endpoint and parameters as loadCourseInfo; only the model class used to
		// parse the data differs.
		String url = isLoggedIn(userId, context) ? UrlRegistry.getInstance().courseDetailUrl
				: UrlRegistry.getInstance().openCourseDetailUrl;
		post(url, courseParams(courseId), CourseDetail.class, listener, context);
	}

	@Override
	public void chooseCourse(String courseId, ListLoadListener listener, Context context) {
		post(UrlRegistry.getInstance().saveElectiveUrl, courseParams(courseId), Course.class, listener, context);
	}

	/**
	 * 把小节加入下载队列并开始下载
	 */
	public void addDownloads(Course course, List<ChapterItem> chapters, ListLoadListener listener, Context context) {
		// Identical to cacheVideos: both queue video sections.
		queueDownloads(course, chapters, false, listener, context);
	}

	/**
	 * 缓存视频
	 */
	public void cacheVideos(Course course, List<ChapterItem> chapters, ListLoadListener listener, Context context) {
		queueDownloads(course, chapters, false, listener, context);
	}

	/**
	 * 缓存三分屏课件：下载任务缓存课件的演示文稿、幻灯片图片和视频，再下载课件的清单文件
	 */
	public void cacheCoursewares(Course course, List<ChapterItem> chapters, ListLoadListener listener,
			Context context) {
		queueDownloads(course, chapters, true, listener, context);
	}

	/**
	 * 在后台把课程和小节写入下载表，再交给下载管理开始下载；已在表中的小节继续下载。结果在UI线程交给回调
	 */
	private void queueDownloads(final Course course, final List<ChapterItem> chapters, final boolean courseware,
			final ListLoadListener listener, final Context context) {
		new TextLoadTask(new TextHolder() {

			@Override
			public String getText() {
				try {
					ContentResolver resolver = context.getContentResolver();
					ContentValues courseValues = new ContentValues();
					courseValues.put(DownloadContract.CourseTable.COURSE_ID, course.getId());
					courseValues.put(DownloadContract.CourseTable.COURSE_NAME, course.getName());
					courseValues.put(DownloadContract.CourseTable.COURSE_IMAGE_URL, course.getImageUrl());
					// The course row is inserted on every call, whether or not the course is
					// already in the table.
					resolver.insert(DownloadContract.CourseTable.CONTENT_URI, courseValues);
					for (ChapterItem chapter : chapters) {
						CourseItem section = chapter.getSection();
						// Courseware rows take the section id plus "SFP", so one section can hold
						// a video row and a courseware row side by side; section "42" becomes
						// "42SFP".
						String id = courseware ? section.getId() + "SFP" : section.getId();
						Cursor cursor = resolver.query(DownloadContract.SectionTable.CONTENT_URI, null,
								DownloadContract.SectionTable.ID + "=?", new String[] { id }, null);
						boolean queued = cursor.getCount() > 0;
						cursor.close();
						// A section already in the table is not inserted again but is still passed
						// to startDownload, so queuing it again continues that download.
						if (!queued) {
							resolver.insert(DownloadContract.SectionTable.CONTENT_URI,
									sectionValues(course, section, id, courseware));
						}
						UserSession.getInstance().startDownload(id);
					}
					return "已添加到缓存队列";
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			public void setText(String value) {
				if (listener == null) {
					return;
				}
				// Both outcomes pass an empty list; the message travels in the response.
				if (value != null) {
					listener.onLoaded(ApiResponse.ofResult(ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS, value),
							new ArrayList());
				} else {
					listener.onLoaded(ApiResponse.ofResult(ApiResult.ResultCodes.MC_RESULT_CODE_FAILURE, "添加到缓存队列失败"),
							new ArrayList());
				}
			}
		}).execute();
	}

	private ContentValues sectionValues(Course course, CourseItem section, String id, boolean courseware) {
		// The manifest name is appended directly to the resource URL, so that URL must end with a
		// separator; "a/cw/" gives "a/cw/imsmanifest.xml".
		String url = courseware ? section.getResourceUrl() + MANIFEST_FILE : section.getContentUrl();
		String fileName = Uri.parse(url).getLastPathSegment();
		// A URL with no last path segment, or one without a dot, gets a name built from the id:
		// video "42" with a URL ending in "/play" becomes "42.mp4", and courseware "42SFP" becomes
		// "42SFP.xml".
		if (fileName == null || fileName.indexOf('.') < 0) {
			fileName = id + (courseware ? ".xml" : ".mp4");
		}
		ContentValues values = new ContentValues();
		values.put(DownloadContract.SectionTable.ID, id);
		values.put(DownloadContract.SectionTable.COURSE_ID, course.getId());
		values.put(DownloadContract.SectionTable.COURSE_NAME, course.getName());
		values.put(DownloadContract.SectionTable.COURSE_IMAGE_URL, course.getImageUrl());
		values.put(DownloadContract.SectionTable.CHAPTER_SEQ, section.getChapterIndex());
		values.put(DownloadContract.SectionTable.SECTION_SEQ, section.getSectionIndex());
		values.put(DownloadContract.SectionTable.SECTION_ID, section.getId());
		values.put(DownloadContract.SectionTable.SECTION_NAME, section.getTitle());
		values.put(DownloadContract.SectionTable.FILENAME, fileName);
		values.put(DownloadContract.SectionTable.FILE_SIZE, section.getFileSize());
		// Rows start with zero bytes downloaded.
		values.put(DownloadContract.SectionTable.DOWNLOAD_SIZE, 0);
		values.put(DownloadContract.SectionTable.DOWNLOAD_URL, url);
		// The type is stored as the enum name, which is what DownloadServiceImpl.loadSections
		// matches on.
		values.put(DownloadContract.SectionTable.TYPE,
				(courseware ? ContentType.MC_SFP_TYPE : ContentType.MC_VIDEO_TYPE).name());
		return values;
	}
}

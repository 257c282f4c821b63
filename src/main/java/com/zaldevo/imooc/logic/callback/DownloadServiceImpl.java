/*
 * Answers offline-cache queries from the download tables synchronously, calling the listener
 * before each method returns. loadSections is the shared reader: it selects a course's section
 * rows by type and swaps in the live DownloadTask's section for any download in progress. The four
 * queries build on it, and each reports empty or success through response.
 */
package com.zaldevo.imooc.logic.callback;

import android.content.Context;
import android.database.Cursor;

import com.zaldevo.base.define.Constants.ContentType;
import com.zaldevo.base.download.CourseSection;
import com.zaldevo.base.download.DownloadItem;
import com.zaldevo.base.download.DownloadTask;
import com.zaldevo.base.download.UserSession;
import com.zaldevo.base.model.ApiResult;
import com.zaldevo.imooc.logic.db.DownloadContract;
import com.zaldevo.imooc.logic.model.ApiResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 从下载表查询离线缓存
 */
public class DownloadServiceImpl extends BaseService implements DownloadService {

	/**
	 * 课程下该类型的小节，MC_SFP_AND_VIDEO_TYPE为三分屏课件和视频；在下载中的小节取下载任务里的对象
	 */
	static List<CourseSection> loadSections(ContentType type, String courseId, Context context) {
		// The type filter always binds two values: a single type repeats its own name, while
		// MC_SFP_AND_VIDEO_TYPE binds the courseware and video names so both kinds come back.
		String selection = DownloadContract.SectionTable.COURSE_ID + "=? and " + DownloadContract.SectionTable.TYPE
				+ " in (?, ?)";
		String[] args = { courseId, type.name(), type.name() };
		if (type == ContentType.MC_SFP_AND_VIDEO_TYPE) {
			args = new String[] { courseId, ContentType.MC_SFP_TYPE.name(), ContentType.MC_VIDEO_TYPE.name() };
		}
		List<CourseSection> list = new ArrayList<CourseSection>();
		Cursor cursor = context.getContentResolver().query(DownloadContract.SectionTable.CONTENT_URI, null, selection,
				args, "_id");
		while (cursor.moveToNext()) {
			CourseSection section = DownloadContract.SectionTable.toSection(cursor);
			// A section with a running task is taken from the task, so its progress reflects the
			// download rather than the stored row.
			DownloadTask task = UserSession.tasks.get(section.getId());
			list.add(task != null ? task.getSection() : section);
		}
		cursor.close();
		return list;
	}

	private static ApiResponse response(List list) {
		// An empty list reports EMPTY; the count and size queries always hold one number, so they
		// report success even when that number is zero.
		return ApiResponse.ofResult(list.isEmpty() ? ApiResult.ResultCodes.MC_RESULT_CODE_EMPTY
				: ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS, null);
	}

	@Override
	public void queryCourses(ContentType type, ListLoadListener listener, Context context) {
		List<DownloadItem> list = new ArrayList<DownloadItem>();
		Cursor cursor = context.getContentResolver().query(DownloadContract.CourseTable.CONTENT_URI, null, null, null,
				"_id");
		while (cursor.moveToNext()) {
			DownloadItem item = new DownloadItem();
			item.setId(cursor.getString(cursor.getColumnIndexOrThrow(DownloadContract.CourseTable.COURSE_ID)));
			item.setName(cursor.getString(cursor.getColumnIndexOrThrow(DownloadContract.CourseTable.COURSE_NAME)));
			item.setImageUrl(
					cursor.getString(cursor.getColumnIndexOrThrow(DownloadContract.CourseTable.COURSE_IMAGE_URL)));
			// A course is listed only if it has sections of the requested type, which costs one
			// section query per course row.
			if (!loadSections(type, item.getId(), context).isEmpty()) {
				list.add(item);
			}
		}
		cursor.close();
		listener.onLoaded(response(list), list);
	}

	@Override
	public void querySections(ContentType type, String courseId, ListLoadListener listener, Context context) {
		List<DownloadItem> list = new ArrayList<DownloadItem>();
		for (CourseSection section : loadSections(type, courseId, context)) {
			DownloadItem item = new DownloadItem();
			item.setId(section.getId());
			item.setName(section.getName());
			item.setFilePath(section.localPath);
			item.setDownloaded(section.isCompleted());
			item.resourceType = section.type;
			list.add(item);
		}
		listener.onLoaded(response(list), list);
	}

	@Override
	public void queryDownloadedCount(ContentType type, String courseId, ListLoadListener listener,
			Context context) {
		int count = 0;
		for (CourseSection section : loadSections(type, courseId, context)) {
			if (section.isCompleted()) {
				count++;
			}
		}
		List<Integer> list = new ArrayList<Integer>();
		list.add(count);
		listener.onLoaded(response(list), list);
	}

	@Override
	public void queryDownloadedSize(ContentType type, String courseId, ListLoadListener listener,
			Context context) {
		long size = 0;
		for (CourseSection section : loadSections(type, courseId, context)) {
			// Partly downloaded sections add their bytes too, so the total is not limited to
			// completed sections.
			size += section.getDownloaded();
		}
		List<Long> list = new ArrayList<Long>();
		list.add(size);
		listener.onLoaded(response(list), list);
	}
}

/*
 * Answers section queries synchronously from the local download table rather than the network.
 */
package com.zaldevo.imooc.logic.callback;

import android.content.Context;

import com.zaldevo.base.define.Constants.ContentType;
import com.zaldevo.base.download.CourseSection;
import com.zaldevo.base.model.ApiResult;
import com.zaldevo.imooc.logic.model.ApiResponse;

import java.util.List;

/**
 * 从下载表读取离线缓存的小节
 */
public class ContentLoaderImpl extends BaseService implements ContentLoader {

	@Override
	public void loadSections(ContentType type, String courseId, ListLoadListener listener, Context context) {
		List<CourseSection> list = DownloadServiceImpl.loadSections(type, courseId, context);
		// The response is always success, even for an empty list, unlike DownloadServiceImpl's own
		// queries, which report empty.
		listener.onLoaded(ApiResponse.ofResult(ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS, null), list);
	}
}

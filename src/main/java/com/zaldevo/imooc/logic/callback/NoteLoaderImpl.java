/*
 * Posts the course note query with every argument as a params.* field and parses the reply into
 * Note models.
 */
package com.zaldevo.imooc.logic.callback;

import android.content.Context;

import com.zaldevo.imooc.logic.model.Note;
import com.zaldevo.imooc.logic.util.UrlRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * 笔记Service的默认实现
 */
public class NoteLoaderImpl extends BaseService implements NoteLoader {

	@Override
	public void loadNotes(String courseId, int page, int pageSize, String type, String userId,
			ListLoadListener listener, Context context) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("params.courseId", courseId);
		paramsMap.put("params.page", String.valueOf(page));
		paramsMap.put("params.pageSize", String.valueOf(pageSize));
		paramsMap.put("params.type", type);
		// userId is sent as given, null included; this class does not look up the current user.
		paramsMap.put("params.userId", userId);
		post(UrlRegistry.getInstance().notesUrl, paramsMap, Note.class, listener, context);
	}
}

/*
 * Shows the current user's own questions for a course as a paged list. onCreate reads the course
 * id from the hosting activity and the user id before the base class is created. loadData asks an
 * MCTestDataLoader for the current page of "myquestion" entries, with this fragment as the
 * callback. Tapping a row opens the question detail screen.
 */
package com.zaldevo.imooc.ui.question;

import android.content.Intent;
import android.os.Bundle;

import cn.mobile.plugin.resource.R;

import com.zaldevo.imooc.logic.callback.MCTestDataLoader;
import com.zaldevo.imooc.logic.callback.QuestionListLoader;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.model.Question;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.zaldevo.imooc.ui.base.BaseListFragment;

/**
 * 问题列表
 */
public class QuestionListFragment extends BaseListFragment {

	private QuestionListLoader loader;
	private String courseId;
	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The host must be an MCQuestionMainActivity, or the cast throws. The fields are set
		// before super.onCreate so they are ready if the base class uses them during creation.
		courseId = ((MCQuestionMainActivity) getActivity()).getCourseId();
		userId = EventLogger.getValue(AppConstants.USER_ID, getActivity()).toString();
		loader = new MCTestDataLoader();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void loadData() {
		// page is inherited from BaseListFragment, and this fragment receives the results as the
		// callback.
		loader.getQuestionList(courseId, page, "myquestion", "", this, getActivity());
	}

	@Override
	public void onItemSelected(Object cell) {
		Question question = (Question) cell;
		Intent i = new Intent(getActivity(), MCQuestionDetailActivity.class);
		i.putExtra("questionId", question.getId());
		i.putExtra("courseId", courseId);
		startActivity(i);
	}

	@Override
	public int getEmptyIcon() {
		return R.drawable.no_message_icon;
	}

	@Override
	public String getEmptyMessage() {
		return "问题列表为空";
	}

	@Override
	public void initAdapter() {
		this.adapter = QuestionAdapters.createMineQuestionAdapter(getActivity());
	}
}

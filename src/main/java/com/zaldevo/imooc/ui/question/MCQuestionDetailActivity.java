/*
 * Fetches one question by id and fills the detail views when the loader calls back. A loading
 * indicator is shown before the request and is dismissed in onLoaded whatever the outcome. Only a
 * success with at least one item fills the views. A network failure shows a fixed no-network
 * toast, and any other code shows the server's message.
 */
package com.zaldevo.imooc.ui.question;

import android.os.Bundle;
import android.widget.TextView;

import cn.mobile.plugin.resource.R;

import com.jalnorio.common.util.ToastUtil;
import com.zaldevo.base.format.DateUtil;
import com.zaldevo.base.model.ApiResult.ResultCodes;
import com.zaldevo.imooc.logic.callback.ListLoadListener;
import com.zaldevo.imooc.logic.callback.MCTestDataLoader;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.logic.model.Question;
import com.zaldevo.imooc.ui.base.BaseActivity;

import java.util.List;

/**
 * 问题详情：按问题列表传来的 "questionId" 取回问题，显示提问人、时间、答复数、内容和图片（点图片全屏看）。
 */
public class MCQuestionDetailActivity extends BaseActivity implements ListLoadListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_detail);
		showLoading();
		// The activity is passed both as the context and as the ListLoadListener, so the reply
		// arrives in onLoaded.
		new MCTestDataLoader().loadQuestion(getIntent().getStringExtra("questionId"), this, this);
	}

	@Override
	public void onLoaded(ApiResponse response, List data) {
		dismissLoading();
		// A success with an empty list falls through to the message toast below. Otherwise only
		// the first item is used.
		if (response.getResultCode() == ResultCodes.MC_RESULT_CODE_SUCCESS && data.size() > 0) {
			// An answer count of exactly "0" shows a no-reply label, and any other value gets a
			// suffix, so "3" is shown as 3答复.
			Question question = (Question) data.get(0);
			((TextView) findViewById(R.id.tv_nick)).setText(question.getNickName());
			((TextView) findViewById(R.id.tv_time)).setText(
					DateUtil.format(DateUtil.parseDate(question.getCreateTime()), DateUtil.dotDateFormat));
			((TextView) findViewById(R.id.tv_answer_count)).setText(
					"0".equals(question.getAnswerCount()) ? "暂无答复" : question.getAnswerCount() + "答复");
			((TextView) findViewById(R.id.tv_desc)).setText(question.getDescription());
			QuestionAdapters.bindPicturesToActivity(this, question.getPictures(), this);
		} else if (response.getResultCode() == ResultCodes.MC_RESULT_CODE_NETWORK_FAILURE) {
			ToastUtil.show(this, getString(R.string.download_nonetwork_label));
		} else {
			ToastUtil.show(this, response.getMessage());
		}
	}
}

/*
 * Shows a finished self test's score and total, and reports the user's next step to the caller as
 * the activity result.
 */
package com.zaldevo.imooc.ui.selftesting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.plugin.app.res.R;

import com.zaldevo.imooc.logic.model.MCTestAdditionalData;
import com.zaldevo.imooc.logic.model.MCTestModel;
import com.zaldevo.imooc.ui.base.BaseActivity;
import com.zaldevo.imooc.ui.view.BaseTitleView;

/**
 * 自测成绩：得分、总分和答对的题数。查看答案返回 202（带得分 "scoreFromResult"），重新测试返回 205，
 * 完成或返回键返回 200。
 */
public class MCTestResultActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Stays "0" when no additional data is passed, so both the score label and the answer result
	 * still get a value.
	 */
	private String score = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selftest_result);
		// The test model must be present because its title is read at once. The additional data
		// may be missing.
		MCTestModel testModel = getIntent().getParcelableExtra("MCTestModel");
		MCTestAdditionalData data = (MCTestAdditionalData) getIntent().getSerializableExtra("MCAdditionalData");
		BaseTitleView titleView = (BaseTitleView) findViewById(R.id.rl_titile);
		titleView.setTitle(testModel.getTitle());
		// Replaces the title view's default finish on the back icon, so that icon also goes
		// through onClick and sets a result.
		titleView.findViewById(R.id.left_img).setOnClickListener(this);
		if (data != null) {
			score = String.valueOf(data.getScore());
			((TextView) findViewById(R.id.tv_result)).setText(getString(R.string.test_result_label,
					data.getTotalScore(), data.getQuestionCount(), data.getRightCount()));
		}
		((TextView) findViewById(R.id.tv_score)).setText(getString(R.string.test_score_label, score));
		findViewById(R.id.bt_view_answer).setOnClickListener(this);
		findViewById(R.id.bt_retry).setOnClickListener(this);
		findViewById(R.id.bt_finish).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bt_view_answer) {
			Intent intent = new Intent();
			intent.putExtra("scoreFromResult", score);
			setResult(202, intent);
		} else if (id == R.id.bt_retry) {
			setResult(205);
		} else {
			setResult(200, new Intent());
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// The back key acts like the finish button, so the caller always gets a result code and
		// never a plain cancel.
		onClick(findViewById(R.id.bt_finish));
	}
}

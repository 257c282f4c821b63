/*
 * Shows the courses the user has chosen. The base list screen's paging is bypassed: loadData
 * starts from catalog page 1, and onLoaded keeps requesting the next page, collecting every course
 * whose focus status marks it as chosen. When a page comes back empty or fails, the collected list
 * goes to the base class in one call. Tapping an item opens the course player with the Course in
 * the extras. The title button broadcasts actionName and closes this screen.
 */
package com.jalnorio.taiji.ui.course;

import android.content.Intent;
import android.os.Bundle;

import com.jalnorio.taiji.R;
import com.zaldevo.base.adapter.ItemAdapter;
import com.zaldevo.base.adapter.ViewHolder;
import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.base.model.ApiResult;
import com.zaldevo.imooc.logic.callback.CourseLogic;
import com.zaldevo.imooc.logic.callback.CourseLogicImpl;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.CourseItem;
import com.zaldevo.imooc.ui.base.BaseListActivity;
import com.zaldevo.imooc.ui.view.BaseTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程：已选的课程，点选进入课程学习页。标题栏右边的"去选课"发出 actionName 广播，主界面收到后切到视频教学页。
 */
public class MyCourseActivity extends BaseListActivity implements BaseTitleView.RightTextListener {

	/**
	 * Receivers must register for exactly this string, or the switch to the course tab never
	 * happens.
	 */
	public static final String actionName = "com.jalnorio.taiji.SHOW_COURSE_TAB";

	private CourseLogic courseLogic = new CourseLogicImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate, so the listener is in place while the base class's
		// onCreate runs.
		setRightTextListener(this);
		super.onCreate(savedInstanceState);
		((BaseTitleView) findViewById(R.id.rl_titile)).setRightText(getString(R.string.my_course_choose));
	}

	@Override
	public void initViews() {
		// Every shown item is already chosen, so the chosen marker in the shared item layout is
		// hidden.
		adapter = new ItemAdapter(this, R.layout.allcourse_item_layout) {

			@Override
			protected void convert(ViewHolder holder, Object item) {
				Course course = (Course) item;
				holder.setText(R.id.name, course.getName());
				holder.setText(R.id.desc, course.getDescription());
				// The learned count is turned into text by string concatenation.
				holder.setText(R.id.learnedcount_tv, course.getLearnedCount() + "");
				holder.setVisible(R.id.choiced_layout, false);
				MCImageView image = (MCImageView) holder.getView(R.id.image);
				image.setDefaultImageResId(R.drawable.course_default_bg);
				image.setImageUrl(course.getImageUrl());
			}
		};
	}

	@Override
	public String getTitleText() {
		return getString(R.string.more_course);
	}

	@Override
	public String getEmptyText() {
		return getString(R.string.my_course_empty);
	}

	/** 已读到的课程列表页及其中已选的课程 */
	private int catalogPage;
	private List<Course> chosen = new ArrayList<Course>();

	/**
	 * 从课程列表第一页读起
	 */
	@Override
	public void loadData() {
		// The base page is pinned to 1 because this screen always delivers the whole chosen list
		// at once.
		page = 1;
		catalogPage = 1;
		// Cleared on every reload; without this, a refresh would add the same courses a second
		// time.
		chosen.clear();
		courseLogic.loadCourses(catalogPage, null, this, this);
	}

	/**
	 * 逐页读完课程列表，只留下已选的课程，读到空页时一起显示
	 */
	@Override
	public void onLoaded(ApiResponse response, List list) {
		// A non-empty successful page is scanned and the next page is requested. The result is
		// passed up only when a page ends the walk. For example, page 1 has 10 courses with 3
		// focused, so chosen grows to 3 and page 2 is requested; if page 2 is empty, the 3 courses
		// are shown.
		if (response.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS && list != null
				&& !list.isEmpty()) {
			for (Object course : list) {
				if (((Course) course).getFocusStatus() == CourseItem.CourseFocus.MC_COURSE_FOCUSED) {
					chosen.add((Course) course);
				}
			}
			// Pre-increment, so the request already carries the next page number.
			courseLogic.loadCourses(++catalogPage, null, this, this);
			return;
		}
		// The empty page that ends the walk is passed on as success, so the collected courses are
		// shown as a normal result. Any other code, such as a network failure partway through,
		// passes unchanged together with whatever was collected.
		if (response.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_EMPTY) {
			response.setResultCode(ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS);
		}
		// Passes a copy, so a later loadData clearing chosen cannot empty the list the base class
		// holds.
		super.onLoaded(response, new ArrayList<Course>(chosen));
	}

	@Override
	public void onItemSelected(Object obj) {
		Intent intent = new Intent(this, ShowMoocActivity.class);
		Bundle bundle = new Bundle();
		// Course must be Serializable to travel this way; ShowMoocActivity reads it back under the
		// same "course" key.
		bundle.putSerializable("course", (Course) obj);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onRightTextClick() {
		// The broadcast goes out before finish, so the main screen switches tabs while this screen
		// closes.
		sendBroadcast(new Intent(actionName));
		finish();
	}
}

/*
 * Shows a course's details: loads its info by id through the course logic with this fragment as
 * listener, then fills in the description and target text, the course name and one teacher card
 * per teacher. onActivityCreated finds the views in the activity's view tree and starts the first
 * load. onCourseChanged starts another load into the same views, so earlier teacher cards are
 * removed before new ones are added. noInfoView is shown when the teacher list is empty or when
 * building the views throws.
 */
package com.jalnorio.taiji.ui.course;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.util.ActivityTracker;
import com.zaldevo.base.asyncimage.ImageLoader;
import com.zaldevo.base.model.ApiResult.ResultCodes;
import com.zaldevo.imooc.logic.callback.CourseLogic;
import com.zaldevo.imooc.logic.callback.CourseLogicImpl;
import com.zaldevo.imooc.logic.callback.ListLoadListener;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.CourseInfo;
import com.zaldevo.imooc.logic.model.UserModel;
import com.zaldevo.imooc.ui.base.BaseFragment;
import com.zaldevo.imooc.ui.showmooc.TeacherLayout;
import com.zaldevo.imooc.ui.view.CircleImageView;
import com.zaldevo.uikit.screen.ScreenUtils;

import java.util.List;

public class CourseDetailFragment extends BaseFragment implements ListLoadListener {
	private CourseLogic dataLoader;
	private TextView courseInfo;
	private LinearLayout teacherLayout;
	private Course course;
	private boolean userVisible;
	private TextView noInfoView;
	private TextView courseName;
	private TextView targetInfo;
	
	@Override
	public void onLoaded(ApiResponse result, List list) {
		// Only the first list element is read. Blank text or the literal string "null" shows the
		// placeholder 暂无; anything else is rendered as HTML.
		CourseInfo info = null;
		if (result.getResultCode() == ResultCodes.MC_RESULT_CODE_SUCCESS) {
			info = (CourseInfo) list.get(0);
			if(info == null) return;
			if (info != null) {
				if (TextUtils.isEmpty(info.getDescription())||"null".equals(info.getDescription())) {
					courseInfo.setText("暂无");
				} else {
					courseInfo.setText(Html.fromHtml(info.getDescription()));
				}
				if (TextUtils.isEmpty(info.getTarget())||"null".equals(info
						.getTarget())) {
					targetInfo.setText("暂无");
				} else {
					targetInfo.setText(Html.fromHtml(info.getTarget()));
				}
			}
			ShowMoocActivity activity = (ShowMoocActivity) getActivity();
			try {
				courseName.setText(activity.getCourse().getName());
				// On each successful load, noInfoView's height is set to the screen-scaled normal
				// text size.
				int normalTextSize = ScreenUtils.getInstance(this.getActivity()).scaleWidth(AppConstants.NORMAL_TEXT_SIZE);
				ViewGroup.LayoutParams params = noInfoView.getLayoutParams();
				params.height = normalTextSize;
				noInfoView.setLayoutParams(params);
				// Removes cards from an earlier load so that a reload does not stack them.
				if(teacherLayout.getChildCount() > 0) {
					teacherLayout.removeAllViews();
				}
				// An empty list stops here with noInfoView shown. A null list passes on and is
				// stopped in the block below, which leaves noInfoView as it was.
				if(info.getTeachers() != null && info.getTeachers().size() == 0) {
					noInfoView.setVisibility(View.VISIBLE);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				teacherLayout.setVisibility(View.GONE);
				noInfoView.setVisibility(View.VISIBLE);
				return;
			}
		}
		// info is set only on success, so this block never runs for a failed or empty load.
		if (result.getResultCode() != ResultCodes.MC_RESULT_CODE_EMPTY && info != null) {
			try {
				if(info.getTeachers() == null) return;
				for (int i = 0; i < info.getTeachers().size(); i++) {
					UserModel teacherItem = (UserModel) info.getTeachers().get(i);
					View teacherView = new TeacherLayout(this.getActivity());
					CircleImageView teacherPic = (CircleImageView) teacherView.findViewById(R.id.teacher_pic);
					ViewGroup.LayoutParams picParams = teacherPic.getLayoutParams();
					// Avatars are square, with each side set to the screen-scaled width for 180.
					picParams.width = ScreenUtils.getInstance(this.getActivity()).scaleWidth(180);
					picParams.height = picParams.width;
					teacherPic.setLayoutParams(picParams);
					TextView teacherInfo = (TextView) teacherView.findViewById(R.id.teacher_info);
					TextView teacherName = (TextView) teacherView.findViewById(R.id.teacher_name);
					View bottomLine =  teacherView.findViewById(R.id.bottom_line);
					teacherPic.loadImage(teacherItem.getAvatarUrl(), ImageLoader.getInstance().getDisplayOptions());
					teacherName.setText(teacherItem.getName());
					teacherInfo.setText(Html.fromHtml(teacherItem.getIntroduction()));
					// The last card hides its bottom line, so lines show only between cards.
					if(i == info.getTeachers().size() - 1) {
						bottomLine.setVisibility(View.GONE);
					}
					teacherLayout.addView(teacherView);
					// noInfoView is hidden again after each card is added, so it stays hidden once
					// any teacher is shown.
					noInfoView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				teacherLayout.setVisibility(View.GONE);
				noInfoView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setUserVisible(boolean visible) {
		this.userVisible = visible;
        if (getActivity() != null && isAdded()) {
            if (visible) {
            }

        }
	}
	


	public boolean isUserVisible() {
		return userVisible;
	}

	/**
	 * Looks up the views in the activity and starts the info load for the activity's course; the
	 * result arrives in onLoaded.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		dataLoader = new CourseLogicImpl();
		course = ((ShowMoocActivity) getActivity()).getCourse();
		teacherLayout = (LinearLayout)getActivity().findViewById(R.id.teacher_layout);
		courseInfo = (TextView) getActivity().findViewById(R.id.course_info);
		noInfoView = (TextView)getActivity().findViewById(R.id.no_info);
		courseName = (TextView)getActivity().findViewById(R.id.course_name);
		dataLoader.loadCourseInfo(null, course.getId(), this, getActivity());
		targetInfo = (TextView)getActivity().findViewById(R.id.target_info);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.course_detail_layout, null);
	}

	/**
	 * Loads the new course's details and keeps it, so a later call compares against it.
	 */
	public void onCourseChanged(Course newCourse) {
		if(course != null && !course.getId().equals(newCourse.getId())) {
			course = newCourse;
			dataLoader.loadCourseInfo(null, newCourse.getId(), this, getActivity());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ActivityTracker.onResume(this.getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ActivityTracker.onPause(this.getActivity());
	}

}

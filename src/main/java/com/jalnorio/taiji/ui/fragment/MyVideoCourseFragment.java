/*
 * Shows the user's course list in a BaseListFragment, fetching pages through CourseLogic, and
 * sends a tapped course to ShowMoocActivity or ChoiceCourseActivity depending on its experience
 * flag, login state and focus status. A broadcast receiver is registered in onActivityCreated and
 * unregistered in onDestroy. It listens for login, logout and network-change actions, updates
 * userId where relevant, reloads the current page and clears the adapter. When
 * ChoiceCourseActivity returns OK under request code 12, the matching course is marked focused in
 * place, so its row switches to the focused button style without a reload.
 */
package com.jalnorio.taiji.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnorio.taiji.R;
import com.zaldevo.imooc.ui.mymooc.ChoiceCourseActivity;
import com.jalnorio.taiji.ui.course.ShowMoocActivity;
import com.jalnorio.taiji.ui.login.LoginHelper;
import com.zaldevo.base.adapter.ItemAdapter;
import com.zaldevo.base.adapter.ViewHolder;
import com.zaldevo.base.asyncimage.DisplayOptions;
import com.zaldevo.base.asyncimage.ImageLoader;
import com.zaldevo.base.net.NetworkConstants;
import com.zaldevo.base.net.NetworkHelper;
import com.zaldevo.imooc.logic.callback.CourseLogic;
import com.zaldevo.imooc.logic.callback.CourseLogicImpl;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.CourseItem;
import com.zaldevo.imooc.ui.base.BaseListFragment;
import com.zaldevo.uikit.screen.ScreenUtils;

import java.util.List;

public class MyVideoCourseFragment extends BaseListFragment{

	/**
	 * Only assigned in onActivityCreated, so loadData and the receiver both rely on that method
	 * having run first; each passes this fragment as the callback argument.
	 */
	private CourseLogic courseLogic;
	private BroadcastReceiver courseReceiver;
	/**
	 * Set from EventLogger at startup and on login, set to the default id if that read throws on
	 * login, and set to an empty string on logout.
	 */
	private String userId ;

	@Override
	public String getEmptyMessage() {
		return "课程列表为空,请下拉重新加载！";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The user id is read before the receiver is registered, so userId is already set even
		// if no login broadcast ever arrives.
		userId = EventLogger.getValue(AppConstants.USER_ID_KEY, getActivity()).toString();
		courseLogic = new CourseLogicImpl();
		courseReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(AppConstants.ACTION_LOGIN)) {
					try {
						userId = EventLogger.getValue(AppConstants.USER_ID_KEY,
								getActivity()).toString();
					} catch (Exception e) {
						userId = AppConstants.DEFAULT_USER_ID;
					}
				} else if (intent.getAction().equals(
						AppConstants.ACTION_LOGOUT)) {
					userId = "";
				}
				// 重新刷新课程列表
				courseLogic.loadCourses(page, null, MyVideoCourseFragment.this, getActivity());
				adapter.clear();
				if (intent.getAction().equals(AppConstants.ACTION_NETWORK_CHANGE)) {
					Bundle bundle = intent.getExtras();
					int previousNetworkStutus = bundle
							.getInt("previous_network");
					NetworkConstants.NetworkStatus currentNetworkStatus = NetworkHelper
							.getNetworkStatus(context);
					// && binds tighter than ||, so the list refreshes when the network came back
					// from none, or whenever the adapter holds no items. Example: previous none
					// and current wifi refreshes; previous wifi, current none and a non-empty list
					// does not.
					if (currentNetworkStatus != NetworkConstants.NetworkStatus.MC_NETWORK_STATUS_NONE
							&& previousNetworkStutus == NetworkConstants.NetworkStatus.MC_NETWORK_STATUS_NONE
									.getValue()
							|| adapter.getItems().size() <= 0) {
						listView.refresh();
					}
				}

			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.ACTION_NETWORK_CHANGE);
		filter.addAction(AppConstants.ACTION_LOGIN);
		filter.addAction(AppConstants.ACTION_LOGOUT);
		// The same receiver instance is unregistered in onDestroy(), so this registration and that one
		// must stay paired.
		getActivity().registerReceiver(courseReceiver, filter);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 12 is the request code used when opening ChoiceCourseActivity in onItemSelected;
		// the result carries the chosen id under "courseId". Only the first course with that id is
		// marked focused before the loop breaks, and notifyDataSetChanged redraws its row.
		if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
			String courseId = data
					.getStringExtra("courseId");
			for (Course m : (List<Course>) adapter.getItems()) {
				String courseItemId = m.getId();
				if (courseId.equals(courseItemId)) {
					m.setFocusStatus(CourseItem.CourseFocus.MC_COURSE_FOCUSED);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// Unregisters the same receiver instance that onActivityCreated registered.
		getActivity().unregisterReceiver(courseReceiver);
		super.onDestroy();
	}

	@Override
	public void loadData() {
		// Same request the receiver issues on reload: the current page with null as the second
		// argument.
		courseLogic.loadCourses(page, null, this, getActivity());
	}

	@Override
	public void onItemSelected(Object item) {
		// Experience courses ("1") skip the focus check when logged out and always open
		// ShowMoocActivity; otherwise focused courses open ShowMoocActivity (request 10) and
		// unfocused ones open ChoiceCourseActivity (request 12). Example: a non-experience
		// unfocused course opens ChoiceCourseActivity, and its OK result is handled in
		// onActivityResult.
		Course c = (Course) item;
		if ("1".equals(c.getExperienceFlag())) {
			if (LoginHelper.isLoggedIn(getActivity())) {
				if (c.getFocusStatus() == CourseItem.CourseFocus.MC_COURSE_FOCUSED) {
					Intent intent = new Intent(getActivity(),
							ShowMoocActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("course", c);
					intent.putExtras(mBundle);
					startActivityForResult(intent, 10);
				} else {
					Intent intent = new Intent(getActivity(),
							ChoiceCourseActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("course", c);
					intent.putExtras(mBundle);
					startActivityForResult(intent, 12);
				}
			} else {
				// 这里的情况是没登陆时体验课程
				Intent intent = new Intent(getActivity(),
						ShowMoocActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("course", c);
				intent.putExtras(mBundle);
				startActivityForResult(intent, 10);
			}
		} else {
			if (c.getFocusStatus() == CourseItem.CourseFocus.MC_COURSE_FOCUSED) {

				// 该课程处于选课状态
				Intent intent = new Intent(getActivity(),
						ShowMoocActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("course", c);
				intent.putExtras(mBundle);
				startActivityForResult(intent, 10);
			} else {
				// 该课程处于未选课状态
				Intent intent = new Intent(getActivity(),
						ChoiceCourseActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("course", c);
				intent.putExtras(mBundle);
				startActivityForResult(intent, 12);
			}
		}
	}

	@Override
	public void initAdapter() {
		// The untyped convert casts each item to Course and delegates to the typed overload, so
		// every adapter item must be a Course.
		adapter = new ItemAdapter(getActivity(),
				R.layout.allcourse_item_layout) {
			@SuppressLint("NewApi")
			protected void convert(ViewHolder holder, Course item) {
				holder.getView(R.id.downloading_img).setVisibility(View.GONE);
				holder.setText(R.id.name, item.getName());
				holder.setText(R.id.desc, item.getDescription());
				holder.setText(R.id.learnedcount_tv, item.getLearnedCount() + "");
				ViewGroup.LayoutParams lp = holder.getView(R.id.image)
						.getLayoutParams();
				// Width is scaled from COURSE_IMAGE_WIDTH for the screen and height is derived
				// from that width; content_layout gets the same size so it matches the image
				// exactly.
				lp.width = ScreenUtils.getInstance(getActivity()).scaleWidth(
						AppConstants.COURSE_IMAGE_WIDTH);
				lp.height = ScreenUtils.getInstance(getActivity())
						.heightForWidth(lp.width);
				holder.getView(R.id.image).setLayoutParams(lp);

				ViewGroup.LayoutParams contentParams = holder
						.getView(R.id.content_layout).getLayoutParams();
				contentParams.width = lp.width;
				contentParams.height = lp.height;
				holder.getView(R.id.content_layout).setLayoutParams(contentParams);
				// Applied before the URL request so each bound row starts from the default
				// drawable rather than whatever a reused view last held.
				holder.setImageResource(R.id.image, R.drawable.course_default_bg);
				holder.setImageByUrl(R.id.image, item.getImageUrl(), ImageLoader
								.getInstance().getConfig(), lp.width, lp.height, false,
						DisplayOptions.DisplayMode.CICLE_IMAGE, null);
				// 设置选课按钮状态
				ImageView imageView = ((ImageView) holder
						.getView(R.id.iv_exp_course));
				// The experience flag wins over focus status: an experience course shows the badge
				// and the start-study button whatever its focus state. A status that is neither
				// focused nor unfocused matches no branch, so the row keeps its previous button
				// state.
				if ("1".equals(item.getExperienceFlag())) {
					imageView.setVisibility(View.VISIBLE);
					holder.getView(R.id.choiced_layout)
							.setBackground(
									getResources().getDrawable(
											R.drawable.start_study_bg));
					holder.setText(R.id.studenty_text, "开始学习");
				} else if (item.getFocusStatus() == CourseItem.CourseFocus.MC_COURSE_FOCUSED) {
					imageView.setVisibility(View.GONE);
					holder.getView(R.id.choiced_layout)
							.setBackground(
									getResources().getDrawable(
											R.drawable.start_study_bg));
					holder.setText(R.id.studenty_text, "开始学习");
				} else if (item.getFocusStatus() == CourseItem.CourseFocus.MC_COURSE_UNFOCUSED) {
					imageView.setVisibility(View.GONE);
					holder.getView(R.id.choiced_layout)
							.setBackground(
									getResources().getDrawable(
											R.drawable.will_study_bg));
					holder.setText(R.id.studenty_text, "加入学习");
				}
			}

			@Override
			protected void convert(ViewHolder holder, Object item) {
				convert(holder, (Course) item);
			}

		};
	}

	@Override
	public void onResume() {
		super.onResume();
		// Uses the same tag string as onPause(); keep the two identical.
		com.umeng.a.c.a("MyVideoCourseFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		com.umeng.a.c.b("MyVideoCourseFragment");
	}
}

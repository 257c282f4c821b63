/*
 * Builds the "more" tab: a header showing the user's avatar and nickname, plus nine menu rows.
 * Each row opens another screen, the login flow, a tab of the host activity or an update check.
 * onCreateView inflates the layout and initMenuViews wires the rows into menuItems.
 * onActivityCreated then finds the header views through the host activity, draws the logged-in or
 * logged-out header and registers userStateReceiver. The receivers registered in onCreate and
 * onActivityCreated are both unregistered in onDestroy. loginState, refreshed by both header
 * methods, decides which rows send the user to login first.
 */
package com.jalnorio.taiji.ui.more;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.activity.ExpertAttestatActivity;
import com.jalnorio.taiji.ui.course.MyCourseActivity;
import com.jalnorio.taiji.ui.index.TaijiMainActivity;
import com.jalnorio.taiji.ui.login.LoginHelper;
import com.jalnorio.taiji.ui.login.NewLoginActivity;
import com.jalnorio.taiji.ui.video.MyVideoActivity;
import com.zaldevo.base.asyncimage.BitmapProcessor;
import com.zaldevo.base.asyncimage.DisplayOptions;
import com.zaldevo.base.asyncimage.ImageLoader;
import com.zaldevo.base.image.BitmapUtils;
import com.zaldevo.imooc.logic.callback.UserService;
import com.zaldevo.imooc.logic.callback.UserServiceImpl;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.login.LoginRouter;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.zaldevo.imooc.logic.util.MessageUtils;
import com.zaldevo.imooc.logic.util.VersionUtils;
import com.zaldevo.imooc.ui.base.BaseSupportFragment;
import com.zaldevo.imooc.ui.update.UpdateDialogHelper;
import com.zaldevo.imooc.ui.view.CircleImageView;
import com.zaldevo.imooc.ui.view.MessageDialog;
import com.zaldevo.imooc.ui.view.MCSwitchButton;
import com.zaldevo.uikit.screen.ScreenUtils;

public class MoreFunctionFragment extends BaseSupportFragment implements View.OnClickListener {
	private View rootView;
	/**
	 * Holds the nine rows in the order set by initMenuViews. The receivers reach the update row as
	 * index 7 and the message row as index 8, so that order must not change.
	 */
	private View menuItems[] = new View[9];
	/**
	 * Starts as NOT_LOGGED_IN and is overwritten from stored values by showLoggedInView and
	 * showLoggedOutView. onClick compares it with NOT_LOGGED_IN to decide whether a row routes to
	 * login.
	 */
	private String loginState = AppConstants.NOT_LOGGED_IN;
	private UserService userService = new UserServiceImpl();
	private MCSwitchButton switchButton;


	/**
	 * 用户头像界面
	 */
	private CircleImageView avatarImage;

	/**
	 * 昵称
	 */
	private TextView nicknameText;

	/**
	 * 认证
	 */
	private TextView authenticationText;


	private String imagePath;

	private TextView subtitleText;

	private MessageDialog loadingView;

	private Dialog dialog;

	/**
	 * 修改用户个人信息
	 */
	private RelativeLayout userMessageLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("1");
		filter.addAction("2");
		// Registered on the host activity here and unregistered in onDestroy, so the update row
		// can be enabled or disabled while the fragment exists.
		getActivity().registerReceiver(updateButtonReceiver, filter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Header views are looked up through the activity, not rootView. This relies on the
		// fragment's view already being in the activity's hierarchy, which holds after
		// onCreateView.
		userMessageLayout = (RelativeLayout) getActivity().findViewById(R.id.usermessage_layout);
		userMessageLayout.setOnClickListener(this);

		nicknameText = (TextView) getActivity().findViewById(R.id.nickname_tv);

		avatarImage = (CircleImageView) getActivity().findViewById(R.id.headimage);
		avatarImage.setOnClickListener(null);

		ViewGroup.LayoutParams imageLp = avatarImage.getLayoutParams();
		// Scales HEAD_IMAGE_SIZE to the screen through ScreenUtils. The width is then copied into
		// the height so the avatar stays square.
		imageLp.width = ScreenUtils.getInstance(getActivity()).scaleWidth(AppConstants.HEAD_IMAGE_SIZE); //尺寸规范
		imageLp.height = imageLp.width;
		avatarImage.setLayoutParams(imageLp);

		if (!LoginHelper.isLoggedIn(getActivity())){  //未登录状态
			showLoggedOutView();
		} else{
			showLoggedInView();
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.ACTION_LOGIN_SUCCESS);
		filter.addAction(AppConstants.ACTION_LOGOUT_SUCCESS);
		filter.addAction(AppConstants.ACTION_UPDATE_MESSAGE);
		filter.addAction(AppConstants.ACTION_AVATAR_CHANGED);

		// Registered after the header is first drawn, so later login, logout, message-setting and
		// avatar broadcasts redraw it.
		getActivity().registerReceiver(userStateReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_more_function, container, false);

		//添加点击事件
		initMenuViews();
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Unregisters both receivers before super.onDestroy, matching the registrations in
		// onCreate and onActivityCreated.
		getActivity().unregisterReceiver(userStateReceiver);
		getActivity().unregisterReceiver(updateButtonReceiver);
		super.onDestroy();
	}
	/**
	 * 设置各个点击时间
	 */
	private void initMenuViews() {
		menuItems[0] = rootView.findViewById(R.id.feedback_layout);   //意见反馈
		menuItems[1] = rootView.findViewById(R.id.offline_layout);    //离线缓存
		menuItems[2] = rootView.findViewById(R.id.setting_layout);    //设置
		menuItems[3] = rootView.findViewById(R.id.audit_layout);      //成为专家
		menuItems[4] = rootView.findViewById(R.id.my_course);         //我的课程
		menuItems[5] = rootView.findViewById(R.id.my_video);          //我的视频
		menuItems[6] = rootView.findViewById(R.id.my_music);          //我的音乐
		menuItems[7] = rootView.findViewById(R.id.update);
		menuItems[8] = rootView.findViewById(R.id.message_layout);          //我的消息
		authenticationText = (TextView) rootView.findViewById(R.id.tv_authentication);  //已认证专家

		// Every slot must have been found in the inflated layout; a missing id leaves null and
		// setOnClickListener would throw.
		for (int i = 0; i < menuItems.length; i++) {
			menuItems[i].setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// One listener serves all rows and the header, and the view id picks the target. The
		// expert audit, my course and my video rows check loginState and send a logged-out user to
		// LoginRouter. The header checks LoginHelper directly and opens NewLoginActivity.
		switch (v.getId()) {
		case R.id.feedback_layout:      //意见反馈
			intent.setClass(getActivity(), SuggestActivity.class);
			startActivity(intent);
			break;

		case R.id.setting_layout:      //设置
			intent.setClass(getActivity(), SettingMoreInfActivity.class);
			startActivity(intent);
			break;

		case R.id.offline_layout:       //离线缓存
			intent.setClass(getActivity(), DownloadActivity.class);
			startActivity(intent);
			break;

		case R.id.audit_layout:        //申请专家
			if (loginState.equals(AppConstants.NOT_LOGGED_IN)) {
				LoginRouter.getInstance().toLogin(getActivity(), null);  //未登录状态，跳到登录页面
			} else {
				intent.setClass(getActivity(), ExpertAttestatActivity.class);     //专家认证页面
				startActivity(intent);
			}
			break;

		case R.id.my_course:    //我的课程
			if (loginState.equals(AppConstants.NOT_LOGGED_IN)) {
				LoginRouter.getInstance().toLogin(getActivity(), null);
			} else {
				startActivity(new Intent(getActivity(), MyCourseActivity.class));
			}
			break;

		case R.id.message_layout:      //消息
			intent.setClass(getActivity(), MessageActivity.class);
			startActivity(intent);
			break;

		case R.id.my_video:       // 我的视频
			if (loginState.equals(AppConstants.NOT_LOGGED_IN)) {
				LoginRouter.getInstance().toLogin(getActivity(), null);
			} else {
				Intent videoIntent = new Intent(getActivity(), MyVideoActivity.class);
				getActivity().startActivity(videoIntent);
			}
			break;

		case R.id.my_music:   //我的音乐
			((TaijiMainActivity)getActivity()).showTab(2);
			break;

		case R.id.update:   //检查更新
			// Skips the check while VersionUtils reports an update in progress, so a second check
			// is not started while one runs.
			if (!VersionUtils.isUpdating()) {
				UpdateDialogHelper.getInstance(getActivity(), null).checkUpdate(1);
			}
			break;

		case R.id.usermessage_layout:    //修改用户信息
			if (LoginHelper.isLoggedIn(getActivity())) {
				startActivity(new Intent(getActivity(), MCPersonInformationActivity.class));
			} else {
				intent.setClass(getActivity(), NewLoginActivity.class);
				startActivity(intent);
			}
			break;
		}

	}

	/**
	 * Fills the header for a signed-in user. It reads login state, nickname and avatar URL from
	 * EventLogger storage, sizes the avatar with HEAD_IMAGE_LOGIN_SIZE and loads the image
	 * asynchronously as a circle.
	 */
	private void showLoggedInView() { //已登陆
		try {
			// The empty catch swallows any failure reading the stored state, leaving loginState at
			// its previous value.
			loginState = EventLogger.getValue(AppConstants.KEY_LOGIN_STATE, getActivity()).toString();      //认证
		} catch (Exception e) {
		}
		nicknameText.setText(EventLogger.getValue(AppConstants.KEY_NICKNAME, getActivity()).toString());  //用户昵称

		ViewGroup.LayoutParams imageLp = avatarImage.getLayoutParams();
		// These params are changed in place but not passed back through setLayoutParams; their
		// width and height serve as the requested size for loadImage.
		imageLp.width = ScreenUtils.getInstance(getActivity()).scaleWidth(AppConstants.HEAD_IMAGE_LOGIN_SIZE);
		imageLp.height = imageLp.width;

		avatarImage.setDefaultImageResId(R.drawable.user_default_img); //没有头像的默认图片
		avatarImage.loadImage(EventLogger.getValue(AppConstants.KEY_AVATAR_URL, getActivity()).toString(), ImageLoader.getInstance().getImageCache(),
				imageLp.width, imageLp.height, true, DisplayOptions.DisplayMode.CICLE_IMAGE,
				new BitmapProcessor() {

			@Override
			public Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
				return null;
			}

			@Override
			public Bitmap processBitmap(Bitmap bitmap, DisplayOptions.DisplayMode displayMode) {
				// Only CICLE_IMAGE mode is cropped to a round bitmap; any other mode returns the
				// bitmap unchanged.
				if (DisplayOptions.DisplayMode.CICLE_IMAGE == displayMode) { //头像裁剪
					bitmap = BitmapUtils.toRoundBitmap(bitmap);
				}
				return bitmap;
			}
		});
	}

	/**
	 * 未登录状态，即没有头像
	 */
	private void showLoggedOutView() {
		// Same guarded read as in showLoggedInView, so loginState follows the stored value after
		// logout.
		try {
			loginState = EventLogger.getValue(AppConstants.KEY_LOGIN_STATE, getActivity()).toString();
		} catch (Exception e) {
		}

		avatarImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.user_default_login));
		nicknameText.setText(getResources().getString(R.string.login_register));    //昵称 -> 请登陆
		authenticationText.setVisibility(View.GONE);
	}

	private BroadcastReceiver userStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Dispatches on the action: login and logout redraw the whole header, while the
			// message and avatar actions update single views.
			if (intent.getAction().equals(AppConstants.ACTION_LOGIN_SUCCESS)) {    // 登录成功
				showLoggedInView();
			} else if (intent.getAction().equals(AppConstants.ACTION_LOGOUT_SUCCESS)) {    // 登出成功
				showLoggedOutView(); // 头像显示为默认

			} else if (intent.getAction().equals(AppConstants.ACTION_UPDATE_MESSAGE)) {

				// The message row and its divider line4 are shown or hidden together according to
				// MessageUtils.
				if (MessageUtils.isMessageEnabled(getActivity())) {
					menuItems[8].setVisibility(View.VISIBLE);
					getActivity().findViewById(R.id.line4).setVisibility(View.VISIBLE);
				} else {
					menuItems[8].setVisibility(View.GONE);
					getActivity().findViewById(R.id.line4).setVisibility(View.GONE);
				}
			} else if (intent.getAction().equals(AppConstants.ACTION_AVATAR_CHANGED)) {
				// The new avatar location arrives in the "path" extra.
				avatarImage.setImageUrl(intent.getStringExtra("path"));//换头像
			}
		}
	};

	private BroadcastReceiver updateButtonReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Action "1" disables the update row (menuItems[7]) and action "2" enables it again.
			if (action.equals("1")) {
				menuItems[7].setEnabled(false);
			} else if (action.equals("2")) {
				menuItems[7].setEnabled(true);

			} else if (intent.getAction().equals(AppConstants.ACTION_AVATAR_CHANGED)) {     //更换头像路径

				avatarImage.setImageUrl(intent.getStringExtra("path"));

			}

		}
	};

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.a.c.a("MoreFunctionFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.a.c.b("MoreFunctionFragment");
	}

}

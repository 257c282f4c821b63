/*
 * Hosts the main screen: a title bar, six tab labels and a content frame where five fragments are
 * created on first selection and then hidden or shown. onCreate sets up push, caching, the
 * learning record service and a broadcast receiver, then shows the first tab. Tab clicks and
 * broadcasts both go through showTab, which restyles the labels before it swaps fragments. A back
 * press exits on a second tap within two seconds, unless the session state or a download record
 * rules that out, in which case an exit dialog opens. Every exit path goes through exitApp, which
 * stops services, saves the cache and ends the process through ActivityStackManager.
 */
package com.jalnorio.taiji.ui.index;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.jalnorio.common.download.db.FileDownloadDao;
import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.course.MyCourseActivity;
import com.jalnorio.taiji.ui.fragment.MusicFragment;
import com.jalnorio.taiji.ui.fragment.MyIndexFragment;
import com.jalnorio.taiji.ui.fragment.MyVideoCourseFragment;
import com.jalnorio.taiji.ui.fragment.PractiseFragment;
import com.jalnorio.taiji.ui.more.MessageActivity;
import com.jalnorio.taiji.ui.more.MoreFunctionFragment;
import com.jalnorio.taiji.ui.more.SettingMoreInfActivity;
import com.jalnorio.taiji.ui.service.MusicPlayService;
import com.jalnorio.taiji.ui.service.UploadVideoService;
import com.jalnorio.taiji.ui.view.SlidingTitileView;
import com.jalnorio.taiji.util.DeviceUtil;
import com.jalnorio.taiji.util.ActivityTracker;
import com.zaldevo.base.net.NetworkHelper;
import com.zaldevo.base.storage.StorageHelper;
import com.zaldevo.base.download.UserSession;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.zaldevo.imooc.logic.cache.CacheHelper;
import com.zaldevo.imooc.logic.callback.LearningRecordServiceImpl;
import com.zaldevo.imooc.logic.config.KeyConstants;
import com.zaldevo.imooc.ui.update.UpdateDialogHelper;
import com.zaldevo.imooc.ui.view.ExitDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 */
public class TaijiMainActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	public static final String FRAGMENT_INDEX_KEY = "fragment_index";
	public static final String UMENG_MESSAGE_ACTION = "umengmessage";
	public static final String UMENG_CLICK_ACTION = "cilckumengmessage";
	/**
	 * Holds the download records for the saved account. onKeyDown reads its count to decide
	 * whether the plain double-back exit is allowed, so it must exist before the first back press.
	 */
	private FileDownloadDao exitGuard;

	/** title */
	private SlidingTitileView titleView;

	/** title标题 */
	private String currentTitle = "";

	/** fragment 头部下方tab */
	private TextView main, tvVideoTeach, tvZhinan, tvMore, praticeMusic,mainMusic;

	/** 头部下方tab的图标 */
	private Drawable mainIcon, mainSelectedIcon;
	private Drawable videoTeachIcon, videoTeachSelectedIcon;
	private Drawable zhinanIcon, zhinanSelectedIcon;
	private Drawable moreIcon, moreSelectedIcon;
	private Drawable praticeMusicIcon,praticeMusicSelectedIcon;
	private Drawable mainMusicIcon,mainMusicSelectedIcon;

	/** fragment */
	private FragmentManager fragmentManager;
	private MyIndexFragment myIndexFragment;
	private MyVideoCourseFragment videoCourseFragment;
	private PractiseFragment practiseFragment;
	private MusicFragment musicFragment;
	private MoreFunctionFragment moreFragment;
	private FrameLayout contentLayout;

	/** 默认选择的tab的index */
	private int currentTab = 0;		

	private List<Fragment> fragments;

	/** 切换课程tab及友盟消息的广播 */
	private TabSwitchReceiver tabSwitchReceiver;
	private IntentFilter receiverFilter;
	/**
	 * Time of the back press that showed the exit hint, in milliseconds. Zero means no press yet.
	 */
	private long lastBackPressTime = 0;
	/** 退出确认的dialog */
	private Dialog exitDialog;

	/** 升级对话框的回调，收到0时退出应用 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only message 0 does anything, coming through the handler passed to
			// UpdateDialogHelper; other values are ignored.
			switch (msg.what) {
			case 0:
				exitApp();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 不恢复旧的tab fragment，initFragments会重新添加
		super.onCreate(null);
		setContentView(R.layout.activity_taiji_main);
		// 启动极光推送
		JPushInterface.init(this.getApplicationContext());
		EventLogger.logEvent("start", getApplicationContext());

		// The update check runs only when the launching intent carries SplashActivity.UPDATE_CODE
		// under "update"; a missing extra reads as 0.
		if (getIntent().getIntExtra("update", 0) == SplashActivity.UPDATE_CODE) {
			UpdateDialogHelper.getInstance(this, handler).checkUpdate(0);
		}

		this.initPush();

		// Registers the tab receiver and shows tab 0 through initFragments.
		this.initViews();

		initFeedback();

		// 下载记录，退出时检查是否有未完成的下载
		exitGuard = new FileDownloadDao(this, DeviceUtil.getSavedAccount());
		
		//如果是点击通知进入，默认进入到首页
		if(this.getIntent().getStringExtra("notification") != null && this.getIntent().getStringExtra("notification").equals("notification")) {
			// Tab 0 is already showing from initViews, so this selects it again and resets its
			// style and title.
			showTab(0);
		}
		// Pushed so that ActivityStackManager.finishAll, run from exitApp, also finishes this
		// screen.
		ActivityStackManager.getInstance().push(this);
	}

	/**
	 * 同步友盟反馈
	 */
	private void initFeedback() {
		com.umeng.fb.b_2 agent = new com.umeng.fb.b_2(TaijiMainActivity.this);
		agent.c();
		agent.b().a(new com.umeng.fb.a.b_2.c() {

			@Override
			public void a(List<com.umeng.fb.a.d> replyList) {
			}

			@Override
			public void b(List<com.umeng.fb.a.c> devRepplyList) {
			}
		});
	}

	/** 初始化缓存，联网时启动学习记录服务 */
	private void initPush() {
		CacheHelper.init(this.getApplicationContext());
		// If there is no network when the screen is created, the learning record service is not
		// started here.
		if (NetworkHelper.isNetworkAvailable(this)) {
			LearningRecordServiceImpl service = new LearningRecordServiceImpl();
			service.start(this);
		}
	}

	private void initViews() {
		titleView = (SlidingTitileView) findViewById(R.id.title_layout);
		main = (TextView) findViewById(R.id.tv_study_server);
		tvVideoTeach = (TextView) findViewById(R.id.tv_video_teach);
		tvZhinan = (TextView) findViewById(R.id.tv_taiji_cycle);
		tvMore = (TextView) findViewById(R.id.tv_more);
		praticeMusic = (TextView) findViewById(R.id.pritice_music);
		mainMusic = (TextView) findViewById(R.id.main_music);
		
		

		mainIcon = getResources().getDrawable(R.drawable.taiji11);
		mainSelectedIcon = getResources().getDrawable(R.drawable.taiji11_hl);

		videoTeachIcon = getResources().getDrawable(R.drawable.taiji22);
		videoTeachSelectedIcon = getResources().getDrawable(R.drawable.taiji22_hl);

		zhinanIcon = getResources().getDrawable(R.drawable.taiji_cycle);
		zhinanSelectedIcon = getResources().getDrawable(R.drawable.taiji_cycle_hl);

		

		praticeMusicIcon = getResources().getDrawable(R.drawable.taiji33);
		praticeMusicSelectedIcon = getResources().getDrawable(R.drawable.taiji33_hl);
		
		mainMusicIcon = getResources().getDrawable(R.drawable.taiji44);
		mainMusicSelectedIcon = getResources().getDrawable(R.drawable.taiji44_hl);
		
		moreIcon = getResources().getDrawable(R.drawable.taiji55);
		moreSelectedIcon = getResources().getDrawable(R.drawable.taiji55_hl);

		contentLayout = (FrameLayout) findViewById(R.id.fl_main);

		// Listens for the course-tab action and the two message actions. It is unregistered in
		// onDestroy and in exitApp.
		tabSwitchReceiver = new TabSwitchReceiver();
		receiverFilter = new IntentFilter();
		receiverFilter.addAction(MyCourseActivity.actionName);
		receiverFilter.addAction(UMENG_MESSAGE_ACTION);
		receiverFilter.addAction(UMENG_CLICK_ACTION);
		registerReceiver(tabSwitchReceiver, receiverFilter);

		main.setOnClickListener(this);
		tvVideoTeach.setOnClickListener(this);
		tvZhinan.setOnClickListener(this);
		tvMore.setOnClickListener(this);
		praticeMusic.setOnClickListener(this);
		mainMusic.setOnClickListener(this);

		// Runs after all labels and icons are loaded, because showTab(0) styles them.
		initFragments();
	}

	private void initFragments() {

		fragments = new ArrayList<Fragment>();

		fragments.add(new MyIndexFragment());
		fragments.add(new MyVideoCourseFragment());
		fragments.add(new PractiseFragment());
		fragments.add(new MusicFragment());
		fragments.add(new MoreFunctionFragment());

		// The title's left, right and red-point views start hidden; updateTabStyle shows the right
		// one for tab 0.
		titleView.setLeftViewVisibility(false);
		titleView.setRightViewVisibility(false);
		titleView.setRedPointViewVisibility(false);

		fragmentManager = getSupportFragmentManager();

		showTab(0);

	}

	@Override
	public void onClick(View v) {
		// tv_taiji_cycle has no case, so a click on it leaves currentTab as it was and showTab
		// shows the current tab again. For example, from tab 3 it redisplays tab 3.
		switch (v.getId()) {
		case R.id.tv_study_server:
			currentTab = 0;
			break;
		case R.id.tv_video_teach:
			currentTab = 1;
			break;
		case R.id.pritice_music:
			currentTab = 2;
			break;
		case R.id.main_music:
			currentTab = 3;
			break;
		case R.id.tv_more:
			currentTab = 4;
			break;
		default:
			break;
		}
		showTab(currentTab);

	}

	/**
	 * 切换到指定的tab，隐藏其它fragment并显示或添加目标fragment
	 * 
	 * @param idx tab的index
	 */
	public void showTab(int idx) {

		// Restyles the labels first. It then hides every created fragment and shows or adds only
		// the target, so one fragment is visible; an index outside 0 to 4 leaves all of them
		// hidden.
		updateTabStyle(idx);

		FragmentTransaction ft = fragmentManager.beginTransaction();
		hideFragments(ft);

		switch (idx) {
		case 0:
			// Each fragment is built on its first selection and kept in its field, so later
			// selections reuse it along with its state.
			if (myIndexFragment == null) {
				myIndexFragment = new MyIndexFragment();
				ft.add(R.id.fl_main, myIndexFragment);
			} else {
				ft.show(myIndexFragment);
			}
			break;
		case 1:
			if (videoCourseFragment == null) {
				videoCourseFragment = new MyVideoCourseFragment();
				ft.add(R.id.fl_main, videoCourseFragment);
			} else {
				ft.show(videoCourseFragment);
			}
			break;
		case 2:
			if (practiseFragment == null) {
				practiseFragment = new PractiseFragment();
				ft.add(R.id.fl_main, practiseFragment);
			} else {
				ft.show(practiseFragment);
			}
			break;
		case 3:
			if (musicFragment == null) {
				musicFragment = new MusicFragment();
				ft.add(R.id.fl_main, musicFragment);
			} else {
				ft.show(musicFragment);
			}
			break;
		case 4:
			if (moreFragment == null) {
				moreFragment = new MoreFunctionFragment();
				ft.add(R.id.fl_main, moreFragment);
			} else {
				ft.show(moreFragment);
			}
			break;
		}
		// Allows the commit after state has been saved, for example when the receiver switches
		// tabs while the screen is in the background, instead of throwing.
		ft.commitAllowingStateLoss();
	}

	private void hideFragments(FragmentTransaction transaction) {
		// Only fragments already created are hidden, because the others have never been added.
		if (myIndexFragment != null) {
			transaction.hide(myIndexFragment);
		}
		if (videoCourseFragment != null) {
			transaction.hide(videoCourseFragment);
		}
		if (practiseFragment != null) {
			transaction.hide(practiseFragment);
		}
		if (musicFragment != null) {
			transaction.hide(musicFragment);
		}
		if (moreFragment != null) {
			transaction.hide(moreFragment);
		}
	}

	private void updateTabStyle(int idx) {
		// Puts every label back to its normal colour and icon, so only the label chosen below ends
		// up highlighted.
		resetTabStyles();
		switch (idx) {
		case 0:
			currentTitle = getResources().getString(R.string.study_server);

			main.setTextColor(getResources().getColor(R.color.text_color));
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first. Without this the icon has empty bounds.
			mainSelectedIcon.setBounds(0, 0,
					mainSelectedIcon.getMinimumWidth(),
					mainSelectedIcon.getMinimumHeight());
			main.setCompoundDrawables(null, mainSelectedIcon, null, null);
			break;
		case 1:
			currentTitle = getResources().getString(R.string.video_teach);
			tvVideoTeach.setTextColor(getResources().getColor(R.color.text_color));
			videoTeachSelectedIcon.setBounds(0, 0,
					videoTeachSelectedIcon.getMinimumWidth(),
					videoTeachSelectedIcon.getMinimumHeight());
			tvVideoTeach.setCompoundDrawables(null, videoTeachSelectedIcon, null, null);
			break;
		case 2:
			currentTitle = getResources().getString(R.string.pritice_music);

			praticeMusic.setTextColor(getResources().getColor(R.color.text_color));
			// Unlike the other tabs, this label is styled through its background; resetTabStyles
			// sets the matching background for the unselected state.
			praticeMusic.setBackground(getResources().getDrawable(R.drawable.taiji33));
		
				break;	
		case 3:
			currentTitle = getResources().getString(R.string.main_music);
			mainMusic.setTextColor(getResources().getColor(R.color.text_color));
			mainMusicSelectedIcon.setBounds(0, 0, mainMusicSelectedIcon.getMinimumWidth(), mainMusicSelectedIcon.getMinimumHeight());
			mainMusic.setCompoundDrawables(null, mainMusicSelectedIcon, null, null);
			break;
		case 4:
			currentTitle = getResources().getString(R.string.my_user_center);
			tvMore.setTextColor(getResources().getColor(R.color.text_color));
			moreSelectedIcon.setBounds(0, 0,
					moreSelectedIcon.getMinimumWidth(),
					moreSelectedIcon.getMinimumHeight());
			tvMore.setCompoundDrawables(null, moreSelectedIcon, null, null);

			break;
		}
		// Only the first tab shows the settings button on the right of the title; every other tab
		// hides all the title's side views.
		if (idx == 0) {
			titleView.setRedPointViewVisibility(false);
			titleView.setLeftViewVisibility(false);
			titleView.setRightViewVisibility(true);
			titleView.setRightViewImage(R.drawable.ic_setting);

			titleView.setOnRightListener(new SlidingTitileView.OnRightListener() {

				@Override
				public void onRightClick() {
					Intent intent = new Intent(TaijiMainActivity.this,
							SettingMoreInfActivity.class);
					startActivity(intent);
				}

			});

			// The left listener is installed as well, but the left view stays hidden for this tab.
			titleView.setOnLeftListener(new SlidingTitileView.OnLeftListener() {

				@Override
				public void onLeftClick() {
					Intent intent = new Intent(TaijiMainActivity.this,
							MessageActivity.class);
					startActivity(intent);
				}
			});
		} else {
			titleView.setLeftViewVisibility(false);
			titleView.setRightViewVisibility(false);
			titleView.setRedPointViewVisibility(false);
		}
		// currentTitle keeps its previous text when idx matches no case.
		titleView.setMidViewText(currentTitle);
	}

	private void resetTabStyles() {
		int normalColor = getResources().getColor(R.color.text_color1);
		main.setTextColor(normalColor);
		tvVideoTeach.setTextColor(normalColor);
		tvMore.setTextColor(normalColor);
		tvZhinan.setTextColor(normalColor);
		// This label's normal colour is white, not text_color1.
		praticeMusic.setTextColor(getResources().getColor(R.color.white));
		mainMusic.setTextColor(normalColor);

		mainIcon.setBounds(0, 0, mainIcon.getMinimumWidth(),
				mainIcon.getMinimumHeight());
		main.setCompoundDrawables(null, mainIcon, null, null);

		videoTeachIcon.setBounds(0, 0, videoTeachIcon.getMinimumWidth(),
				videoTeachIcon.getMinimumHeight());
		tvVideoTeach.setCompoundDrawables(null, videoTeachIcon, null, null);
		zhinanIcon.setBounds(0, 0, zhinanIcon.getMinimumWidth(),
				zhinanIcon.getMinimumHeight());
		tvZhinan.setCompoundDrawables(null, zhinanIcon, null, null);
		
		praticeMusic.setBackgroundResource(R.drawable.taiji33_hl);
			

	   mainMusicIcon.setBounds(0, 0,
				mainMusicIcon.getMinimumWidth(),
				mainMusicIcon.getMinimumHeight());
		mainMusic.setCompoundDrawables(null, mainMusicIcon, null, null);
		moreIcon.setBounds(0, 0, moreIcon.getMinimumWidth(),
				moreIcon.getMinimumHeight());
		tvMore.setCompoundDrawables(null, moreIcon, null, null);

	}

	// ////////////////////////////监听viewpage的事件//////////////////////////////////////////////////

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Only restyles the labels; the visible fragment is not changed here.
		updateTabStyle(arg0);
	}

	/**
	 * 点击两次退出此应用
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A quick exit needs UserSession state 0 and no download records for the account.
			// Otherwise the exit dialog is shown and handled stays false.
			if (UserSession.getInstance().getState() == 0 && exitGuard.count() <= 0) {
				// Two presses within 2000 ms exit the app. A press at 10000 ms shows the hint and
				// stores 10000; a press at 11500 ms gives a gap of 1500, which is not above 2000,
				// so the app exits.
				if (System.currentTimeMillis() - lastBackPressTime > 2000) {
					lastBackPressTime = System.currentTimeMillis();
					Toast.makeText(this,
							getResources().getString(R.string.exit_system),
							Toast.LENGTH_SHORT).show();
					handled = true;
				} else {
					EventLogger.logEvent("close", getApplicationContext());
					exitApp();
					handled = true;
				}
			} else {
				// 有未完成的下载或非普通状态时弹出退出确认
				showExitDialog(R.layout.exit_dialog_layout);
			}
		} else {
			// Any key other than a back key-down gets the default handling.
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void exitApp() {
		Intent musicIntent = new Intent(TaijiMainActivity.this,
				MusicPlayService.class);
		// The music and upload services are stopped before the process is killed at the end of
		// this method.
		stopService(musicIntent);
		Intent uploadIntent = new Intent(TaijiMainActivity.this,
				UploadVideoService.class);
		stopService(uploadIntent);
		// persistCache reads CacheHelper.cacheArray, so it runs before CacheHelper.release.
		persistCache();
		CacheHelper.release();
		unregisterReceiver(tabSwitchReceiver);
		// Finishes every activity pushed onto ActivityStackManager and then kills this process.
		ActivityStackManager.getInstance().exitProcess();

	}

	

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in initViews.
		unregisterReceiver(tabSwitchReceiver);
		super.onDestroy();
	}

	/**
	 * app退出是持久化缓存
	 */
	private void persistCache() {
		// A null cache writes nothing; an empty one clears the whole preference store named
		// CACHE_PREFS_NAME.
		if (CacheHelper.cacheArray == null) {
			return;
		}
		if (CacheHelper.cacheArray.size() == 0) {
			StorageHelper.getInstance(this, KeyConstants.CACHE_PREFS_NAME);
			StorageHelper.clear(this);
			return;
		}
		// Each entry is written under its key as text, so key 7 is stored as "7". Stored keys that
		// are no longer in the cache are left as they are.
		for (int i = 0; i < CacheHelper.cacheArray.size(); i++) {
			StorageHelper
					.getInstance(this, KeyConstants.CACHE_PREFS_NAME)
					.put(CacheHelper.cacheArray.keyAt(i) + "",
							CacheHelper.cacheArray.valueAt(i));
		}
	}

	private void showExitDialog(int type) {
		// Copied into a final local so the anonymous listener can read it.
		final int layoutId = type;
		ExitDialog exitView = new ExitDialog(TaijiMainActivity.this, type);
		exitView.setIExitListener(new ExitDialog.IExitListener() {
			@Override
			public void onCancel() {
				// exitDialog is assigned at the end of this method, before any button can be
				// pressed, so it is set when these callbacks run.
				TaijiMainActivity.this.exitDialog.dismiss();
			}

			@Override
			public void onExit() {
				TaijiMainActivity.this.exitDialog.dismiss();
				exitApp();
			}

			@Override
			public void onRunInBackground() {
				// Going to the background applies only to the standard exit layout. It sends the
				// user to the home screen and leaves the app running.
				if (layoutId == (R.layout.exit_dialog_layout)) {
					TaijiMainActivity.this.exitDialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
				}
			}
		});

		this.exitDialog = com.jalnorio.common.update.DialogUtils
				.showDialog(exitView, R.style.LoadDialog,
						TaijiMainActivity.this);
	}

	class TabSwitchReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter admits only the three registered actions, so action is one of them and
			// not null here.
			String action = intent.getAction();
			if (action.equals(MyCourseActivity.actionName)) {
				// A MyCourseActivity broadcast switches to tab 1; the two message actions are
				// received but do nothing.
				showTab(1);
			} else if (action.equals(UMENG_MESSAGE_ACTION)) {
			} else if (action.equals(UMENG_CLICK_ACTION)) {
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPush and ActivityTracker are told of each resume here and of each pause in onPause.
		JPushInterface.onResume(this);
		ActivityTracker.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		ActivityTracker.onPause(this);
	}

}

/*
 * Reacts to an expired-login broadcast by showing a long toast and then, 3000 ms later, logging
 * the user out through a Handler message. The delayed message runs logout, which clears the
 * account, two provider tables, stored settings and the in-memory cache, and then broadcasts
 * ACTION_LOGOUT. After that it finishes all tracked activities and opens the login screen.
 */
package com.jalnorio.taiji.ui.session;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalnorio.taiji.ui.index.ActivityStackManager;
import com.jalnorio.taiji.ui.index.TJMainApplication;
import com.jalnorio.taiji.ui.login.NewLoginActivity;
import com.zaldevo.base.storage.StorageHelper;
import com.zaldevo.imooc.logic.cache.CacheHelper;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.db.MoocContract;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.zaldevo.imooc.logic.service.AccountService;
import com.zaldevo.imooc.logic.service.AccountServiceImpl;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;
import com.jalnorio.common.util.ToastUtil;

/**
 * 当登录身份过期后用来清除资源
 */
public class SessionExpiredReceiver extends BroadcastReceiver {
	private static int LOGOUT_WHAT = 1;
	private AccountService accountService;
	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * constructs the receiver.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOGOUT_WHAT) {
				logout();
				ActivityStackManager.getInstance().finishAll();
				Intent intent = new Intent(TJMainApplication.getAppContext(),
						NewLoginActivity.class);
				// NEW_TASK is required because the login screen is started from the application
				// context rather than an activity, and all activities were just finished.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				TJMainApplication.getAppContext().startActivity(intent);
			}

			super.handleMessage(msg);
		}

	};

	@Override
	public void onReceive(Context context, Intent intent) {

		ToastUtil.showWithDuration(MoocApplication.getAppContext(), "登录信息已过期，请重新登录！",
				Toast.LENGTH_LONG);

		// Logout runs 3000 ms later, while the long toast is still showing. Each broadcast queues
		// its own message.
		handler.sendEmptyMessageDelayed(LOGOUT_WHAT, 3000);

	}

	/**
	 * 退出登录
	 */
	public void logout() {
		accountService = new AccountServiceImpl();
		EventLogger.record(TJMainApplication.getAppContext());
        accountService.logout(TJMainApplication.getAppContext());
		// 刷新数据表 一些缓存
		ContentResolver cr = TJMainApplication.getAppContext()
				.getContentResolver();
		// 卡片历史记录
		cr.delete(MoocContract.CardHistory.CONTENT_URI, null, null);
		// 课件阅读
		cr.delete(MoocContract.CoursewareRead.CONTENT_URI, null, null);
		// 退出登陆
		StorageHelper.remove(TJMainApplication.getAppContext(),
				AppConstants.KEY_LOGIN_USER);
		// 清除配置
		StorageHelper.clear(TJMainApplication.getAppContext());
		// cacheArray can be null, so it is cleared only when present.
		if (CacheHelper.cacheArray != null) {
			CacheHelper.cacheArray.clear();
		}

		// 发送注销广播
		Intent i = new Intent(AppConstants.ACTION_LOGOUT);
		TJMainApplication.getAppContext().sendBroadcast(i);
	}

}

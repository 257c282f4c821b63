/*
 * Settings screen that shows the cache size, a Wi-Fi-only switch, a storage-path choice, an update
 * check and logout, and links to the QR-code and about pages. onCreate registers two receivers,
 * starts a ten-second cache-size refresh loop on refreshHandler, and then wires the views;
 * onDestroy undoes all three. Row clicks open dialogs through DialogUtils, and each listener
 * dismisses whatever dialog is in the shared dialog field, so the most recently shown one is the
 * one closed. Logout does not close the screen itself: it broadcasts ACTION_LOGOUT, and
 * stateReceiver catches that to toast, hide the row and finish.
 */
package com.jalnorio.taiji.ui.more;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.activity.TaijiBaseActivity;
import com.jalnorio.taiji.ui.login.LoginHelper;
import com.jalnorio.taiji.util.StoragePaths;
import com.zaldevo.base.storage.StorageHelper;
import com.zaldevo.imooc.logic.cache.CacheHelper;
import com.zaldevo.imooc.logic.callback.SettingService;
import com.zaldevo.imooc.logic.callback.SettingServiceImpl;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.db.DbContract;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.zaldevo.imooc.logic.util.StorageUtils;
import com.zaldevo.imooc.logic.util.VersionUtils;
import com.zaldevo.imooc.ui.update.UpdateDialogHelper;
import com.zaldevo.imooc.ui.view.MessageDialog;
import com.zaldevo.imooc.ui.view.ExitDialog;
import com.zaldevo.imooc.ui.view.MCSwitchButton;
import com.zaldevo.imooc.ui.view.NetworkDialog;
import com.jalnorio.common.update.DialogUtils;
import com.zaldevo.uikit.dialog.LoadingDialog;
import com.jalnorio.common.util.ToastUtil;

/**
 * 更多信息的设置界面
 */
public class SettingMoreInfActivity extends TaijiBaseActivity implements View.OnClickListener {

	public static final String TAG = "SettingMoreInfoActivity";
	/**
	 * Rows by index: 0 clear cache, 1 storage path, 2 update, 3 about, 4 QR code, 5 logout; the
	 * receivers reach rows 1, 2 and 5 by these indices, so the order set in initViews must stay in
	 * step with them.
	 */
	private View[] itemViews = new View[6];
	private ImageView backImage;
	private TextView titleLabel;
	private TextView clearSizeText;
	private MCSwitchButton wifiSwitch;
	private Dialog dialog;
	private MessageDialog confirmDialog;
	/**
	 * Last formatted total of the three cache directories; it keeps its previous value whenever a
	 * size calculation throws, so the label can show an older figure.
	 */
	private String cacheSize = "0B";
	private SettingService settingService = new SettingServiceImpl();
	// 每 10 秒刷新一次缓存大小
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Sums the byte sizes of the three directories before formatting, e.g. 1000 + 2000
				// + 0 bytes gives a single formatSize(3000) call; on an exception the label is
				// left unchanged.
				cacheSize = StorageUtils.formatSize(StorageUtils.getDirSize(AppConstants.CACHE_DIR)
						+ StorageUtils.getDirSize(AppConstants.FILE_CACHE_DIR)
						+ StorageUtils.getDirSize(StoragePaths.CACHE_DIR));
				clearSizeText.setText(cacheSize);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Re-posting what=0 keeps the loop running; onDestroy removing what=0 messages is what
			// stops it.
			sendEmptyMessageDelayed(0, 10 * 1000);
			super.handleMessage(msg);
		}
	};

	private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(AppConstants.ACTION_LOGIN)) {// 登录
				itemViews[5].setVisibility(View.VISIBLE);
			} else if (intent.getAction().equals(AppConstants.ACTION_LOGOUT)) {// 注销
				ToastUtil.show(SettingMoreInfActivity.this, "注销成功!");
				// Reached after logout() sends ACTION_LOGOUT, so finishing here is how a logout
				// closes this screen.
				itemViews[5].setVisibility(View.GONE);
				finish();
			} else if (intent.getAction().equals(AppConstants.ACTION_SDCARD_CHANGED)) {// sd卡是否存在的广播
				// line4 is toggled together with the storage row, both on creation and on every SD
				// card change broadcast.
				if (StorageUtils.isSdcardAvailable(SettingMoreInfActivity.this)) {
					itemViews[1].setVisibility(View.VISIBLE);
					findViewById(R.id.line4).setVisibility(View.VISIBLE);
				} else {
					itemViews[1].setVisibility(View.GONE);
					findViewById(R.id.line4).setVisibility(View.GONE);
				}
			}
		}
	};

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Action "1" disables the update row and "2" re-enables it; any other action leaves it
			// as it is.
			if (action.equals("1")) {
				itemViews[2].setEnabled(false);
			} else if (action.equals("2")) {
				itemViews[2].setEnabled(true);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_moreinf_layout);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("1");
		intentFilter.addAction("2");
		// Each receiver registered here is unregistered in onDestroy.
		registerReceiver(updateReceiver, intentFilter);

		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.ACTION_LOGIN);
		filter.addAction(AppConstants.ACTION_LOGOUT);
		filter.addAction(AppConstants.ACTION_SDCARD_CHANGED);
		filter.addAction(AppConstants.ACTION_LOGIN_CHANGED);
		registerReceiver(stateReceiver, filter);
		// The first refresh comes ten seconds after creation; initViews computes the initial size
		// immediately.
		refreshHandler.sendEmptyMessageDelayed(0, 10 * 1000);
		initViews();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(stateReceiver);
		unregisterReceiver(updateReceiver);
		// Removing what=0 stops the refresh loop from writing to clearSizeText after the activity
		// is destroyed.
		refreshHandler.removeMessages(0);
		super.onDestroy();
	}

	private void initViews() {
		backImage = (ImageView) findViewById(R.id.back);
		titleLabel = (TextView) findViewById(R.id.title_label);
		titleLabel.setText(getResources().getString(R.string.setting_title));
		itemViews[0] = findViewById(R.id.clear);
		itemViews[1] = findViewById(R.id.sdcard);
		itemViews[2] = findViewById(R.id.update);
		itemViews[3] = findViewById(R.id.connection_layout);
		itemViews[4] = findViewById(R.id.add_scan);
		itemViews[5] = findViewById(R.id.logout);
		// Every row, hidden or not, gets this activity as its click listener, and onClick
		// dispatches on the view id.
		for (int i = 0; i < itemViews.length; i++) {
			itemViews[i].setOnClickListener(this);
		}
		backImage.setOnClickListener(this);
		wifiSwitch = (MCSwitchButton) findViewById(R.id.wifi_switch);

		clearSizeText = (TextView) findViewById(R.id.clear_size);
		// The logout row is shown only while logged in; stateReceiver keeps it in step with later
		// login and logout broadcasts.
		if (LoginHelper.isLoggedIn(this)) {
			itemViews[5].setVisibility(View.VISIBLE);
		} else {
			itemViews[5].setVisibility(View.GONE);
		}
		if (StorageUtils.isSdcardAvailable(this)) {
			itemViews[1].setVisibility(View.VISIBLE);
			findViewById(R.id.line4).setVisibility(View.VISIBLE);
		} else {
			itemViews[1].setVisibility(View.GONE);
			findViewById(R.id.line4).setVisibility(View.GONE);
		}
		try {
			cacheSize = StorageUtils.formatSize(StorageUtils.getDirSize(AppConstants.CACHE_DIR)
					+ StorageUtils.getDirSize(AppConstants.FILE_CACHE_DIR)
					+ StorageUtils.getDirSize(StoragePaths.CACHE_DIR));
			clearSizeText.setText(cacheSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获得存储的选项
		wifiSwitch.setChecked(StorageHelper.getInstance(this, AppConstants.PREF_SETTING).getBoolean(AppConstants.KEY_WIFI_ONLY));
		wifiSwitch.setOnClickHandler(new MCSwitchButton.OnClickHandler() {
			@Override
			public boolean handleClick() {
				// When the switch is off, a click opens the network dialog and returns true;
				// confirming that dialog calls setChecked(true), which in turn saves true through
				// the change listener. When the switch is on, false is returned.
				boolean flag = true;
				if (wifiSwitch.isChecked() == false) {
					showNetworkDialog();
					flag = true;
				} else {
					flag = false;
				}
				return flag;
			}
		});
		wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 对数据进行存储
				StorageHelper.getInstance(SettingMoreInfActivity.this, AppConstants.PREF_SETTING)
						.putBoolean(AppConstants.KEY_WIFI_ONLY, isChecked);

			}
		});
	}

	private void showNetworkDialog() {
		NetworkDialog networkDialog = new NetworkDialog(this, getResources().getString(R.string.download_network1_title),
				getResources().getString(R.string.network_dialog_msg));
		networkDialog.setNetworkListener(new NetworkDialog.NetworkListener() {
			@Override
			public void onConfirm() {
				wifiSwitch.setChecked(true);
				// dialog is assigned after the listener is set, so by the time a button is pressed
				// it refers to this dialog unless another has been shown since.
				dialog.dismiss();
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		dialog = DialogUtils.showDialog(networkDialog, R.style.NetworkDialogStyle, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.clear: {// 清除缓存
				NetworkDialog networkDialog = new NetworkDialog(this, getResources().getString(R.string.download_network_title),
						getResources().getString(R.string.clear_dialog_msg));
				networkDialog.setNetworkListener(new NetworkDialog.NetworkListener() {
					@Override
					public void onConfirm() {
						// The task starts before this dialog is dismissed; its own loading dialog
						// appears in onPreExecute.
						new ClearCacheTask().execute();
						dialog.dismiss();
					}

					@Override
					public void onCancel() {
						dialog.dismiss();
					}
				});
				dialog = DialogUtils.showDialog(networkDialog, R.style.NetworkDialogStyle, this);
				break;
			}
			case R.id.logout:// 注销
				logout();
				break;
			case R.id.sdcard: {// 切换SD卡
				ExitDialog exitDialog = new ExitDialog(this);
				exitDialog.setIExitListener(new ExitDialog.ExitListener() {
					@Override
					public void onConfirm(String content) {
						// The string returned by ExitDialog is passed to
						// EventLogger.saveStoragePath as the chosen storage path.
						EventLogger.saveStoragePath(content, SettingMoreInfActivity.this);
						dialog.dismiss();
					}

					@Override
					public void onCancel() {
						dialog.dismiss();
					}
				});
				dialog = DialogUtils.showDialog(exitDialog, R.style.NetworkDialogStyle, this);
				break;
			}
			case R.id.update: {// 点击更新
				// A new check is skipped while VersionUtils reports an update already in progress.
				if (!VersionUtils.isUpdating()) {
					UpdateDialogHelper.getInstance(this, null).checkUpdate(1);
				}
				break;
			}
			case R.id.add_scan: {// 点击二维码
				Intent intent = new Intent();
				intent.setClass(this, TwoDimensionalDownActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.connection_layout: {// 关于MOOC
				Intent intent = new Intent();
				intent.setClass(this, AboutMoocActivity.class);
				startActivity(intent);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Does nothing unless logged in. Otherwise it clears the EventLogger state and the ExitDialog
	 * selection, deletes course and section rows with a null selection, clears StorageHelper and
	 * the in-memory cache array, and then broadcasts ACTION_LOGOUT.
	 */
	private void logout() {
		if (LoginHelper.isLoggedIn(this)) {
			EventLogger.clear(this);
			ExitDialog.resetSelection(this);
			ContentResolver contentResolver = this.getContentResolver();
			contentResolver.delete(DbContract.CourseTable.CONTENT_URI, null, null);
			contentResolver.delete(DbContract.SectionTable.CONTENT_URI, null, null);
			StorageHelper.getInstance(this, AppConstants.PREF_DOWNLOAD);
			StorageHelper.clear(this);
			// cacheArray can be null, so it is checked before clearing.
			if (CacheHelper.cacheArray != null) {
				CacheHelper.cacheArray.clear();
			}
			sendBroadcast(new Intent(AppConstants.ACTION_LOGOUT));
		}
	}

	/**
	 * Clears the three cache directories off the UI thread. onPreExecute builds both dialogs and
	 * shows the loading one, doInBackground deletes and re-measures, and onPostExecute passes
	 * control to onClearFinished on the UI thread.
	 */
	class ClearCacheTask extends AsyncTask {

		private Dialog loadingDialog;
		private Dialog successDialog;

		ClearCacheTask() {
		}

		@Override
		protected void onPostExecute(Object result) {
			onClearFinished((Integer) result);
		}

		@Override
		protected Object doInBackground(Object... params) {
			return clearCache();
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = LoadingDialog.create(SettingMoreInfActivity.this, getString(R.string.clear_cache_label),
					R.drawable.dialog_loading, AnimationUtils.loadAnimation(SettingMoreInfActivity.this, R.anim.dialog_loading_anim));
			successDialog = LoadingDialog.create(SettingMoreInfActivity.this, getString(R.string.clear_cache_success_label),
					R.drawable.dialog_load_success, null);
			loadingDialog.show();
			super.onPreExecute();
		}

		protected Integer clearCache() {
			StorageUtils.deleteDir(AppConstants.CACHE_DIR);
			StorageUtils.deleteDir(AppConstants.FILE_CACHE_DIR);
			StorageUtils.deleteDir(StoragePaths.CACHE_DIR);
			try {
				// cacheSize is recomputed after the deletion on the background thread, and it is
				// written to the label only in onClearFinished.
				cacheSize = StorageUtils.formatSize(StorageUtils.getDirSize(AppConstants.CACHE_DIR)
						+ StorageUtils.getDirSize(AppConstants.FILE_CACHE_DIR)
						+ StorageUtils.getDirSize(StoragePaths.CACHE_DIR));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is always null, so onClearFinished receives a null Integer and never
			// reads it.
			return null;
		}

		protected void onClearFinished(Integer result) {
			// loadingDialog is checked before it is dismissed; successDialog was built in
			// onPreExecute, so it exists here.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			successDialog.show();
			// Starts a timer of 2000 ms with 1000 ms ticks, built around successDialog.
			new LoadingDialog.DismissCountDownTimer(2000, 1000, successDialog).start();
			clearSizeText.setText(cacheSize);
			super.onPostExecute(result);
		}
	}

}

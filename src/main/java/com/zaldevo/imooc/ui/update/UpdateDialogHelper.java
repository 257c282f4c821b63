/*
 * Asks the version service whether a newer build exists and drives the upgrade from there.
 * checkUpdate sends the installed versionCode and reads the first entry of the reply.
 * showUpgradeDialog offers the upgrade, and startDownload fetches the installer through
 * UpgradeManager, reporting progress and start/end broadcasts, and installs on completion. The
 * context and handler are shared state on one instance, replaced by every getInstance call.
 */
package com.zaldevo.imooc.ui.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.jalnorio.common.update.UpdateNotifier;
import com.jalnorio.common.update.UpgradeManager;
import com.jalnorio.common.util.AppUtils;
import com.jalnorio.common.util.ToastUtil;
import com.jalnorio.taiji.util.StoragePaths;
import com.zaldevo.base.model.ApiResult;
import com.zaldevo.base.net.NetworkHelper;
import com.zaldevo.base.net.RequestParams;
import com.zaldevo.base.net.ResultCallback;
import com.zaldevo.imooc.logic.net.DefaultNetworkListener;
import com.zaldevo.imooc.logic.util.AppConstants;
import com.zaldevo.imooc.logic.util.VersionUtils;
import com.zaldevo.imooc.ui.view.MessageDialog;

import org.json.JSONObject;

import java.io.File;

import cn.app.plugin.res.R;

/**
 * 版本检查：向AppConstants.versionUrl报当前versionCode，有新版本时弹框提示，确认后下载安装包并安装。
 * mode 0 为启动时自动检查，1 为手动检查（已是最新版本时也提示）。必须升级而用户取消时给handler发0。
 */
public class UpdateDialogHelper {

	/**
	 * One shared instance. Each getInstance call overwrites its context and handler, so later
	 * dialogs and downloads use the most recent caller's.
	 */
	private static UpdateDialogHelper instance;
	private Context context;
	private Handler handler;

	public static UpdateDialogHelper getInstance(Context context, Handler handler) {
		if (instance == null) {
			instance = new UpdateDialogHelper();
		}
		instance.context = context;
		instance.handler = handler;
		return instance;
	}

	public void checkUpdate(final int mode) {
		// A default listener is installed only when none is set, so one that is already registered
		// is kept.
		if (NetworkHelper.getListener() == null) {
			NetworkHelper.setListener(new DefaultNetworkListener());
		}
		RequestParams params = new RequestParams();
		// Example: versionCode 12 gives a request to versionUrl with "?versionCode=12" appended.
		// If the package lookup fails, 0 is sent.
		params.url = AppConstants.versionUrl + "?versionCode=" + getVersionCode();
		params.listener = new ResultCallback() {

			@Override
			public void onResult(ApiResult result, String data) {
				// Any failed request is dropped silently, even for a manual check.
				if (result.getResultCode() != ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS) {
					return;
				}
				try {
					JSONObject version = new JSONObject(data).getJSONArray("data").getJSONObject(0);
					// A missing upgradeType reads as 0, meaning no new version. Any other value
					// opens the dialog, and only 2 makes the upgrade mandatory.
					int upgradeType = version.optInt("upgradeType");
					if (upgradeType == 0) {
						if (mode == 1) {
							ToastUtil.show(context, version.optString("description"));
						}
					} else {
						showUpgradeDialog(version.optString("description"), version.optString("url"), upgradeType == 2);
					}
				} catch (Exception e) {
					// Malformed JSON, such as an empty data array, is printed and otherwise
					// ignored.
					e.printStackTrace();
				}
			}
		};
		NetworkHelper.requestGet(params, context);
	}

	private void showUpgradeDialog(String description, final String url, final boolean mustUpgrade) {
		MessageDialog dialog = new MessageDialog(context, MessageDialog.TYPE_PROMPT, description);
		dialog.setButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startDownload(url, mustUpgrade);
			}
		}, MessageDialog.BUTTON_COMMIT);
		dialog.setButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On an optional upgrade, cancel does nothing here. Only a mandatory one tells the
				// handler.
				if (mustUpgrade && handler != null) {
					handler.sendEmptyMessage(0);
				}
			}
		}, MessageDialog.BUTTON_CANCEL);
		// 必须升级时返回键不能关掉对话框
		dialog.setCancelable(!mustUpgrade);
		dialog.show();
	}

	/**
	 * 下载安装包到apk目录，弹框和通知栏显示进度，下载完成后安装。下载期间发广播"1"使"检查更新"不可点，结束时发"2"。
	 */
	private void startDownload(String url, boolean mustUpgrade) {
		// Captured now, because a later getInstance call can replace the field before the download
		// callbacks run.
		final Context ctx = context;
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		UpgradeManager manager = new UpgradeManager(ctx, 1);
		String label = ctx.getString(R.string.update_notify_label);
		manager.prepare(url, StoragePaths.APK_DIR, null, new UpdateNotifier(ctx, 1, manager, R.drawable.icon, label) {

			@Override
			public void onDownloadComplete(final File apkFile) {
				super.onDownloadComplete(apkFile);
				ctx.sendBroadcast(new Intent("2"));
				// The toast and the install are posted to the main looper, so they run on the main
				// thread whichever thread reports completion.
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						ToastUtil.show(ctx, ctx.getString(R.string.update_download_over));
						AppUtils.installApk(ctx, apkFile.getAbsolutePath());
					}
				});
			}

			@Override
			public void onCancel() {
				super.onCancel();
				ctx.sendBroadcast(new Intent("2"));
			}

			@Override
			public void onError(String message) {
				super.onError(message);
				ctx.sendBroadcast(new Intent("2"));
			}
		}, R.drawable.icon, label);
		// Published so that VersionUtils.isUpdating sees this download.
		VersionUtils.upgradeManager = manager;
		ctx.sendBroadcast(new Intent("1"));
		// The upgrade type follows the dialog's mustUpgrade flag, and the caller's handler is
		// passed on to the manager.
		manager.startDownload(mustUpgrade ? UpgradeManager.UpgradeType.MC_UPGRADE_TYPE_MUST_UPGRADE
				: UpgradeManager.UpgradeType.MC_UPGRADE_TYPE_NEED_UPGRADE, handler);
	}

	private int getVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}

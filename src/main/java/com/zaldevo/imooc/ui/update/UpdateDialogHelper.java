package com.zaldevo.imooc.ui.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.jalnorio.common.util2.ToastUtil;
import com.zaldevo.base.model.ApiResult;
import com.zaldevo.base.net.NetworkHelper;
import com.zaldevo.base.net.RequestParams;
import com.zaldevo.base.net.ResultCallback;
import com.zaldevo.imooc.logic.net.DefaultNetworkListener;
import com.zaldevo.imooc.logic.util.AppConstants;
import com.zaldevo.imooc.ui.view.MessageDialog;

import org.json.JSONObject;

/**
 * 版本检查：向AppConstants.versionUrl报当前versionCode，有新版本时弹框提示。
 * mode 0 为启动时自动检查，1 为手动检查（已是最新版本时也提示）。必须升级而用户取消时给handler发0。
 */
public class UpdateDialogHelper {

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
		if (NetworkHelper.getListener() == null) {
			NetworkHelper.setListener(new DefaultNetworkListener());
		}
		RequestParams params = new RequestParams();
		params.url = AppConstants.versionUrl + "?versionCode=" + getVersionCode();
		params.listener = new ResultCallback() {

			@Override
			public void onResult(ApiResult result, String data) {
				if (result.getResultCode() != ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS) {
					return;
				}
				try {
					JSONObject version = new JSONObject(data).getJSONArray("data").getJSONObject(0);
					int upgradeType = version.optInt("upgradeType");
					if (upgradeType == 0) {
						if (mode == 1) {
							ToastUtil.show(context, version.optString("description"));
						}
					} else {
						showUpgradeDialog(version.optString("description"), version.optString("url"), upgradeType == 2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		NetworkHelper.requestPost(params, context);
	}

	private void showUpgradeDialog(String description, final String url, final boolean mustUpgrade) {
		MessageDialog dialog = new MessageDialog(context, MessageDialog.TYPE_PROMPT, description);
		dialog.setButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		}, MessageDialog.BUTTON_COMMIT);
		dialog.setButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mustUpgrade && handler != null) {
					handler.sendEmptyMessage(0);
				}
			}
		}, MessageDialog.BUTTON_CANCEL);
		dialog.show();
	}

	private int getVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}

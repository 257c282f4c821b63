/*
 * Shows the stored avatar and nickname, and lets the user change either one. The avatar is picked
 * from the gallery; the nickname is edited in SettingNickNameActivity. Both flows come back
 * through onActivityResult, keyed by the request codes. Each change is sent through UserService
 * first. Only when the server reports success does the code update the locally stored value, the
 * on-screen view and a broadcast together. Otherwise showError picks a toast. The context field,
 * set in onCreate, is what the callbacks use for storage and toasts.
 */
package com.jalnorio.taiji.ui.more;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalnorio.common.util.ToastUtil;
import com.jalnorio.taiji.R;
import com.jalnorio.taiji.util.ActivityTracker;
import com.zaldevo.base.model.ApiResult;
import com.zaldevo.imooc.logic.callback.ListLoadListener;
import com.zaldevo.imooc.logic.callback.UserService;
import com.zaldevo.imooc.logic.callback.UserServiceImpl;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.logic.model.UserInfo;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.zaldevo.imooc.ui.base.BaseActivity;
import com.zaldevo.imooc.ui.view.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 个人信息：修改头像和昵称，保存到服务器后更新本地保存的用户信息
 */
public class MCPersonInformationActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The request codes only tell the two results apart in onActivityResult, so they must stay
	 * distinct.
	 */
	private static final int REQUEST_NICKNAME = 1;
	private static final int REQUEST_PHOTO = 2;
	/**
	 * SettingNickNameActivity 返回的结果码，新昵称在 "newNickName" 中
	 */
	private static final int RESULT_NICKNAME = 4;

	/**
	 * Set to this in onCreate; the asynchronous callbacks use it for EventLogger and ToastUtil.
	 */
	private Context context;
	private CircleImageView avatarImage;
	private TextView nicknameText;
	private UserService userService = new UserServiceImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_information);
		context = this;
		((TextView) findViewById(R.id.title_label)).setText(R.string.person_info_title);
		avatarImage = (CircleImageView) findViewById(R.id.headimage);
		avatarImage.setDefaultImageResId(R.drawable.user_default_img);
		// Reads the same key that savePhoto writes after a successful upload, so a saved avatar
		// shows again on the next visit.
		avatarImage.setImageUrl(EventLogger.getValue(AppConstants.KEY_AVATAR_URL, this));
		nicknameText = (TextView) findViewById(R.id.nickname_tv);
		nicknameText.setText(EventLogger.getValue(AppConstants.KEY_NICKNAME, this));
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.headimage_layout).setOnClickListener(this);
		findViewById(R.id.nickname_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.headimage_layout:
				// 从相册选择头像
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
						REQUEST_PHOTO);
				break;
			case R.id.nickname_layout:
				Intent intent = new Intent(this, SettingNickNameActivity.class);
				// The current on-screen text is handed over so the editor can start from it.
				intent.putExtra("oldNickName", nicknameText.getText().toString());
				startActivityForResult(intent, REQUEST_NICKNAME);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A nickname is saved only when the result code is RESULT_NICKNAME, not RESULT_OK; any
		// other result, such as cancelling, leaves the nickname unchanged.
		if (requestCode == REQUEST_NICKNAME && resultCode == RESULT_NICKNAME) {
			saveNickName(data.getStringExtra("newNickName"));
		} else if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
			savePhoto(data.getData());
		}
	}

	private void saveNickName(final String nickName) {
		// Saves to the server first; a failed save leaves the old nickname both on screen and in
		// storage.
		userService.saveUserBasicInfo(nickName, new ListLoadListener() {
			@Override
			public void onLoaded(ApiResponse response, List result) {
				if (response.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS) {
					EventLogger.saveValue(AppConstants.KEY_NICKNAME, nickName, context);
					nicknameText.setText(nickName);
					// 通知"我的"页面重读昵称
					sendBroadcast(new Intent(AppConstants.ACTION_LOGIN_SUCCESS));
					ToastUtil.show(context, getString(R.string.person_save_success));
				} else {
					showError(response);
				}
			}
		}, this);
	}

	/**
	 * 选中的图片先复制到缓存目录，再作为头像上传
	 */
	private void savePhoto(Uri uri) {
		// Uses a fixed name in the cache directory, so each new pick overwrites the previous copy.
		File photo = new File(getCacheDir(), "photo.jpg");
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(photo);
			byte[] buffer = new byte[8192];
			// Copies in 8192-byte chunks until read returns -1 at end of stream.
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(context, getString(R.string.net_request_error));
			return;
		}
		userService.saveUserPhoto(photo.getAbsolutePath(), new ListLoadListener() {
			@Override
			public void onLoaded(ApiResponse response, List result) {
				// Success also requires a non-empty result, because the new avatar URL is read
				// from the first element as a UserInfo.
				if (response.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS && result.size() > 0) {
					String avatarUrl = ((UserInfo) result.get(0)).getAvatarUrl();
					EventLogger.saveValue(AppConstants.KEY_AVATAR_URL, avatarUrl, context);
					avatarImage.setImageUrl(avatarUrl);
					// 通知"我的"页面更换头像
					Intent intent = new Intent(AppConstants.ACTION_AVATAR_CHANGED);
					// Listeners of ACTION_AVATAR_CHANGED get the new URL under the extra "path".
					intent.putExtra("path", avatarUrl);
					sendBroadcast(intent);
					ToastUtil.show(context, getString(R.string.person_save_success));
				} else {
					showError(response);
				}
			}
		}, this);
	}

	private void showError(ApiResponse response) {
		// A network failure takes precedence. Otherwise the server's message is shown if it is
		// non-empty, else the generic request error.
		if (response.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_NETWORK_FAILURE) {
			ToastUtil.show(context, getString(R.string.no_network_label));
		} else if (!TextUtils.isEmpty(response.getMessage())) {
			ToastUtil.show(context, response.getMessage());
		} else {
			ToastUtil.show(context, getString(R.string.net_request_error));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the report in onPause, so each resume has a matching pause.
		ActivityTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
	}
}

/*
 * Takes a recorded video from the "recordVideo" extra and shows a form with title, description, a
 * preview frame and a category spinner whose entries come from the server. On upload, a user who
 * is not logged in is sent to log in; otherwise the input is checked and, on a network other than
 * Wi-Fi, the user must confirm first. Starting the upload gets a cloud token through
 * VideoApi.login, marks the draft with status 1, hands the request and token to
 * UploadVideoService, and 200 ms later opens MyVideoActivity. The back button, the back key and
 * "later" all save the form as a draft with status 0.
 */
package com.jalnorio.taiji.ui.video;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalnorio.common.download.model.FileInfo;
import com.jalnorio.taiji.R;
import com.jalnorio.taiji.util.BitmapUtils;
import com.jalnorio.taiji.util.DeviceUtil;
import com.jalnorio.taiji.db.RecordDao;
import com.jalnorio.taiji.model.CourseInfo;
import com.jalnorio.taiji.model.TextPair;
import com.jalnorio.taiji.net.ResultCallback;
import com.jalnorio.taiji.net.manager.VideoApi;
import com.jalnorio.taiji.ui.activity.PracticeActivity;
import com.jalnorio.taiji.ui.activity.TaijiBaseActivity;
import com.jalnorio.taiji.ui.adapter.StringArrayAdapter;
import com.jalnorio.taiji.ui.login.LoginHelper;
import com.jalnorio.taiji.ui.service.UploadVideoService;
import com.jalnorio.taiji.ui.view.FilterImageView;
import com.zaldevo.base.model.ApiResult.ResultCodes;
import com.zaldevo.base.net.NetworkConstants.NetworkStatus;
import com.zaldevo.base.net.NetworkHelper;
import com.zaldevo.imooc.logic.login.LoginRouter;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.ui.view.MessageDialog;
import com.zaldevo.imooc.ui.view.NetworkDialog;
import com.zaldevo.imooc.ui.view.NetworkDialog.NetworkListener;
import com.jalnorio.common.update.DialogUtils;
import com.jalnorio.common.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadVideoActivity extends TaijiBaseActivity implements OnClickListener {

	private FilterImageView iv_preview;
	private EditText et_title, et_desc;
	private Button upload, laterButton;
	private MessageDialog progressDialog;
	private ImageView backview;
	private static final String LOG_TAG = "Volley";
	/**
	 * The message code uploadHandler reacts to; nothing else posts to that handler.
	 */
	private static final int MSG_UPLOAD_START = 1;
	/**
	 * The saved database record for this video; saveDraft writes the form fields back into it.
	 */
	private CourseInfo recordEntity;
	/**
	 * The upload request handed to UploadVideoService, built from recordEntity and the form.
	 */
	private FileInfo uploadRecord;
	private Spinner sp;
	/**
	 * Filled in step with textList, so spinner position i has the name textList[i] and the code
	 * categorys.get(i).getFirst().
	 */
	private List<TextPair> categorys;
	private String[] textList;
	private RecordDao recordDao;
	private VideoApi videoApi;
	private Dialog networkDialog;
	/**
	 * Set true in onConfirm and once the service has been started; submitUpload refuses a second
	 * upload while it is true.
	 */
	private boolean uploading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_video);
		videoApi = new VideoApi();
		Intent stopserviceIntent = new Intent();
		stopserviceIntent.setAction(PracticeActivity.STOP_SERVICE_ACTION);
		sendBroadcast(stopserviceIntent);
		recordEntity = (CourseInfo) getIntent().getSerializableExtra("recordVideo");
		uploadRecord = new FileInfo();
		recordDao = new RecordDao(UploadVideoActivity.this);
		// The description is taken from the course code, the title from the name and the file path
		// from the cover URL; null fields become empty strings.
		uploadRecord.setFileDesc(recordEntity.getCourseCode() == null ? "" : recordEntity.getCourseCode());
		uploadRecord.setFileTitle(recordEntity.getName() == null ? "" : recordEntity.getName());
		uploadRecord.setFilePath(recordEntity.getCoverUrl() == null ? "" : recordEntity.getCoverUrl());
		findView();
		initData();
	}

	private void findView() {
		iv_preview = (FilterImageView) findViewById(R.id.iv_video_preview);
		et_title = (EditText) findViewById(R.id.tv_video_title);
		et_desc = (EditText) findViewById(R.id.tv_video_desc);
		backview = (ImageView) findViewById(R.id.back);
		upload = (Button) findViewById(R.id.btn_upload);
		sp = (Spinner) findViewById(R.id.sp_classify);
		laterButton =(Button) findViewById(R.id.btn_later_upload);
		laterButton.setOnClickListener(this);
		upload.setOnClickListener(this);
		backview.setOnClickListener(this);
		iv_preview.setOnClickListener(this);
	}

	private void initData() {
		et_title.setText(uploadRecord.getFileTitle());
		et_desc.setText(uploadRecord.getFileDesc());
		categorys = new ArrayList<TextPair>();
		// The request is asynchronous, so the spinner gets its adapter later, inside the callback.
		loadCategories();
		// The preview image is a frame taken from the video at the path set in onCreate.
		iv_preview.setImageBitmap(BitmapUtils.extractVideoFrame(uploadRecord.getFilePath()));
		sp.setPrompt("视频分类");
		sp.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the spinner position; the code at that index is stored as the category,
				// not the visible name.
				uploadRecord.setFileClassify(categorys.get(arg2).getFirst());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// With no categories loaded yet, the request is sent again.
				if (categorys.size() <= 0) {
					loadCategories();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Status 0 saves the title and description and leaves the record's status as it was.
			saveDraft(0);
			finish();
			break;
		case R.id.iv_video_preview:
			Intent i = new Intent();
			i.putExtra("videoPath", uploadRecord.getFilePath());
			i.setClass(UploadVideoActivity.this, PreviewVideoActivity.class);
			startActivity(i);
			break;
		case R.id.btn_later_upload:
			saveDraft(0);
			finish();
			break;
		case R.id.btn_upload:
			// A user who is not logged in is only sent to log in; the upload is not queued and
			// needs another tap afterwards.
			if (!LoginHelper.isLoggedIn(UploadVideoActivity.this)) {
				LoginRouter.getInstance().startLogin(UploadVideoActivity.this, null);
			} else {
				submitUpload();
			}
		}
	}

	/**
	 * 上传视频
	 */
	private void submitUpload() {
		// Blocks a second upload from this screen once one has started or been confirmed.
		if (uploading) {
			Toast.makeText(UploadVideoActivity.this, "视频已经在上传中...", Toast.LENGTH_SHORT).show();
		} else {
			String titleString = et_title.getText().toString();
			String desc = et_desc.getText().toString();
			NetworkStatus status = NetworkHelper.getNetworkStatus(UploadVideoActivity.this);
			// Checks run in order: no network first, then an empty title or category. For example,
			// a title with no category picked only shows the reminder toast.
			if (NetworkStatus.MC_NETWORK_STATUS_NONE == status) {
				Toast.makeText(UploadVideoActivity.this, "网络出现问题,请检查网络!", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(uploadRecord.getFileClassify()) || TextUtils.isEmpty(titleString)) {
				Toast.makeText(UploadVideoActivity.this, "请填写视频的标题和分类！", Toast.LENGTH_SHORT).show();
			} else {
				// The title is also used as the file name, the cover path is left empty and the
				// note holds the saved account.
				uploadRecord.setFileTitle(titleString);
				uploadRecord.setFileDesc(desc);
				uploadRecord.setFileName(titleString);
				uploadRecord.setCoverPath("");
				uploadRecord.setNote(DeviceUtil.getSavedAccount());
				// Any network other than Wi-Fi needs the user's confirmation in the dialog before
				// the upload starts.
				if (NetworkStatus.MC_NETWORK_STATUS_WIFI != status) {
					showNetworkDialog();
				} else {
					startUploadService();
					Toast.makeText(UploadVideoActivity.this, "视频正在上传,请稍等...", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	private void showNetworkDialog() {
		NetworkDialog networkConfirmDialog = new NetworkDialog(this, getResources().getString(R.string.download_network1_title), getResources()
				.getString(R.string.nowifi_upload_dialog));
		networkConfirmDialog.setNetworkListener(new NetworkListener() {
			@Override
			public void onCancel() {
				// networkDialog is the Dialog returned by DialogUtils.showDialog below, so it is
				// set before either button can be tapped.
				networkDialog.dismiss();
			}

			@Override
			public void onConfirm() {
				startUploadService();
				Toast.makeText(UploadVideoActivity.this, "视频正在上传,请稍等...", Toast.LENGTH_SHORT).show();
				uploading = true;
				networkDialog.dismiss();
			}
		});
		networkDialog = DialogUtils.showDialog(networkConfirmDialog, R.style.NetworkDialogStyle, this);
	}

	/**
	 * Created on the main thread, so it handles messages there; it opens the video list and closes
	 * this form so that back does not return to it.
	 */
	private Handler uploadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_UPLOAD_START) {
				Intent intent = new Intent(UploadVideoActivity.this, MyVideoActivity.class);
				startActivity(intent);
				finish();
			}
		}

	};// end handler;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The draft is saved on key down, and super still handles the key, so the usual back
		// behaviour follows.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			saveDraft(0);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Load cateogries;
	 */
	public void loadCategories() {
		// On success the "data" array of code and name objects is parsed; network and general
		// failures show toasts, and any other result code is ignored.
		videoApi.getVideoTypes(new ResultCallback() {
			@Override
			public void onResult(ApiResponse result, JSONObject jsonObject) {
				if (result.getResultCode() == ResultCodes.MC_RESULT_CODE_SUCCESS) {
					JSONArray jsonArray;
					try {
						jsonArray = jsonObject.getJSONArray("data");
						// The array of names is sized to the response, and each element fills one
						// slot in it and one entry in categorys.
						textList = new String[jsonArray.length()];
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject j = jsonArray.getJSONObject(i);
							TextPair text = new TextPair();
							text.setFirst(j.getString("code"));
							text.setSecond(j.getString("name"));
							categorys.add(text);
							textList[i] = j.getString("name");
						}
						// Reached only if every element parses; a JSONException skips binding and
						// shows the error toast.
						bindCategoryAdapter();
					} catch (JSONException e) {
						ToastUtil.show(UploadVideoActivity.this, getResources().getString(R.string.getclassify_error));
						e.printStackTrace();
					}
				} else if (ResultCodes.MC_RESULT_CODE_NETWORK_FAILURE == result.getResultCode()) {
					ToastUtil.show(UploadVideoActivity.this, getResources().getString(R.string.download_nonetwork_label));
				} else if (ResultCodes.MC_RESULT_CODE_FAILURE == result.getResultCode()) {
					ToastUtil.show(UploadVideoActivity.this, getResources().getString(R.string.getclassify_error));
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * bind category adapter.
	 */
	private void bindCategoryAdapter() {
		StringArrayAdapter adapter = new StringArrayAdapter(this, android.R.layout.simple_list_item_1, textList);
		sp.setAdapter(adapter);
	}
	
	/**
	 * 开始上传视频
	 */
	private void startUploadService() {
		// The path comes from uploadRecord, that is, from the record's cover URL as copied in
		// onCreate.
		File file = new File(uploadRecord.getFilePath());
		if (!file.exists()) {
			ToastUtil.show(UploadVideoActivity.this, "要上传的视频文件不存在！");
		} else {
			// The upload starts only after this call returns a non-empty token.
			videoApi.login(new ResultCallback() {
				@Override
				public void onResult(ApiResponse result, JSONObject jsonObject) {
					if (result.getResultCode() == ResultCodes.MC_RESULT_CODE_SUCCESS) {
						String cloudToken = null;
						try {
							// A missing "token" leaves cloudToken null, so nothing is uploaded and
							// no message is shown.
							cloudToken = jsonObject.getString("token");
						} catch (JSONException e) {
							e.printStackTrace();
						}
                        // begin upload task
						if (!TextUtils.isEmpty(cloudToken)) {
							uploading = true;
							// The record is marked with status 1 before the service starts.
							saveDraft(1);
							Intent intent = new Intent();
							Bundle b = new Bundle();
							// The service gets the request and the token under the "ADD_UPLOAD"
							// action.
							b.putSerializable("recordEntity", uploadRecord);
							b.putString("cloudToken", cloudToken);
							intent.putExtras(b);
							intent.setAction("ADD_UPLOAD");
							intent.setClass(UploadVideoActivity.this, UploadVideoService.class);
							startService(intent);
							// jump to the video list page after a short delay
							uploadHandler.sendEmptyMessageDelayed(MSG_UPLOAD_START, 200);
						}
					} else if (ResultCodes.MC_RESULT_CODE_NETWORK_FAILURE == result.getResultCode()) {
						ToastUtil.show(UploadVideoActivity.this, getResources().getString(R.string.download_nonetwork_label));
					} else if (ResultCodes.MC_RESULT_CODE_FAILURE == result.getResultCode()) {
						// A general failure here shows the same getclassify_error text as category
						// loading.
						ToastUtil.show(UploadVideoActivity.this, getResources().getString(R.string.getclassify_error));
					}
				}
			});
		}
	}

	/***
	 * 保存草稿到数据库
	 */
	private void saveDraft(int status) {
		// Status 1 also sets the record's status to 1; any other value only saves the title as
		// name and the description as course code, the same fields onCreate read them from.
		String titleString = et_title.getText().toString();
		String desc = et_desc.getText().toString();
		recordEntity.setName(titleString);
		recordEntity.setCourseCode(desc);
		if (status == 1) {
			recordEntity.setStatus(1);
		}
		RecordDao manager = new RecordDao(UploadVideoActivity.this);
		manager.update(recordEntity);
	}
}

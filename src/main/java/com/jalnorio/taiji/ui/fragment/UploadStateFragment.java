/*
 * Shows two lists of the saved account's video uploads: pending tasks read from a local
 * FileDownloadDao, and finished videos fetched from the server through VideoApi. onActivityCreated
 * builds the API and DAO, then binds views and adapters in initViews, which starts the server
 * fetch, and then loads the local tasks. Upload broadcasts reach onCloudBroadcast, which updates
 * one task's progress or reloads either list. toggleEditMode flips a shared edit flag. Entering
 * edit mode turns on selection in both adapters. Leaving it deletes the selected local tasks and
 * server videos, then clears both selections.
 */
package com.jalnorio.taiji.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorio.common.download.db.FileDownloadDao;
import com.jalnorio.common.download.model.FileInfo;
import com.jalnorio.taiji.R;
import com.jalnorio.taiji.net.ResultCallback;
import com.jalnorio.taiji.net.manager.VideoApi;
import com.jalnorio.taiji.model.ResourceEntry;
import com.jalnorio.taiji.ui.adapter.UploadStateAdapter;
import com.jalnorio.taiji.ui.adapter.UploadTaskAdapter;
import com.jalnorio.taiji.ui.video.RecordVideoActivity;
import com.jalnorio.taiji.util.DeviceUtil;
import com.jalnorio.common.util.Logger;
import com.zaldevo.base.model.ApiResult;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.ui.view.MessageDialog;
import com.jalnorio.common.util.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadStateFragment extends LazyFragment implements View.OnClickListener {

	private static String TAG = "UploadVideoFragment";
	private View rootView;
	/**
	 * Local store of upload tasks, opened for the saved account. Both loadUploadingVideos and
	 * deleteSelectedLocal go through it.
	 */
	private FileDownloadDao uploadManager;
	// 上传完成listview
	private ListView uploadedList;
	// 正在上传listview
	private ListView uploadingList;
	// 上传完成数据列表
	private List<ResourceEntry> uploadedItems;
	// 上传完成Layout
	private LinearLayout uploadedLayout;
	// 正在上传layout
	private LinearLayout uploadingLayout;
	// 上传完成adapter
	private UploadStateAdapter uploadedAdapter;
	// 正在上传adapter
	private UploadTaskAdapter uploadingAdapter;
	// 正在上传任务实体
	private List<FileInfo> pendingEntities;
	private List<Integer> selectedPositions;
	// uploading text
	private TextView uploadingText, uploadedText;
	// loading View
	private LinearLayout loadingLayout;
	// loading hint
	private TextView loadingHint;
	// 没有上传view
	private LinearLayout noUploadLayout;
	// 没有上传button
	private Button noUploadButton;
	// 网络请求Api
	private VideoApi uploadApi;
	private boolean autoRefresh = true;
	// 是否编辑
	private boolean editMode = false;
	// 确认对话框
	private MessageDialog confirmDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.activity_upload_state, null);
		return rootView;
	}

	/**
	 * 主体内容加载完成后
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The API and DAO are created before initViews because initViews ends by calling
		// loadUploadedVideos, which needs uploadApi. loadUploadingVideos then needs uploadManager
		// and the adapters built there.
		uploadApi = new VideoApi();
		// 初始化管理器
		uploadManager = new FileDownloadDao(getActivity(),
				DeviceUtil.getSavedAccount());
		// 初始化视图
		initViews();

		loadUploadingVideos();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		uploadingLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_uploading);

		uploadedLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_uploaded);

		uploadingList = (ListView) rootView.findViewById(R.id.lv_uploading);

		uploadedList = (ListView) rootView.findViewById(R.id.lv_uploaded);

		uploadingText = (TextView) rootView.findViewById(R.id.tv_uploading_text);

		uploadedText = (TextView) rootView.findViewById(R.id.tv_uploaded_text);

		noUploadButton = (Button) rootView.findViewById(R.id.tv_no_upload);

		loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_loading);

		loadingHint = (TextView) rootView.findViewById(R.id.tv_loading_hint);

		noUploadLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_upload);

		noUploadButton.setOnClickListener(this);

		uploadedAdapter = new UploadStateAdapter(getActivity());

		uploadingAdapter = new UploadTaskAdapter(getActivity());

		uploadingList.setAdapter(uploadingAdapter);

		uploadingList.setOnItemClickListener(uploadingAdapter);

		uploadedList.setAdapter(uploadedAdapter);

		uploadedList.setOnItemClickListener(uploadedAdapter);
		// 显示上传完成的视频
		loadUploadedVideos();

	}

	public boolean isEditMode(){
		return editMode;
	}

	public void toggleEditMode(ImageView imageView){
		// Leaving edit mode commits the deletion. Both delete calls read the adapters' selected
		// items, so they must run before those selections are cleared below.
		if(editMode) {
			// 删除本地缓存
			deleteSelectedLocal();

			// 删除后台视频
			deleteCloudVideos();

			editMode = false;
			// 清空选择
			uploadedAdapter.getSelectedItems().clear();

			uploadingAdapter.getSelectedItems().clear();
			imageView.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_edit));
			
			refreshAdapters();
		} else {
			// Entering edit mode only swaps the icon and puts both adapters in selection mode;
			// nothing is deleted yet.
			editMode = true;
			imageView.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_delete));
			
			refreshAdapters();
		}
	}

	/**
	 * Pushes the current editMode into both adapters and redraws them, so rows show or hide their
	 * selection state.
	 */
	private void refreshAdapters() {
		uploadingAdapter.setSelectionMode(editMode);

		uploadedAdapter.setSelectionMode(editMode);

		uploadedAdapter.notifyDataSetChanged();

		uploadingAdapter.notifyDataSetChanged();
	}

	/**
	 * 删除本地视频上传任务列表
	 */
	private void deleteSelectedLocal() {
		List<FileInfo> items = uploadingAdapter.getSelectedItems();
		// Each selected task is removed from the DAO one at a time, then the pending list is
		// reloaded from the DAO once. With no selection the list is left as it is.
		if (items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				FileInfo entity = items.get(i);
				uploadManager.delete(entity);
			}
			loadUploadingVideos();
		}
	}

	private void showDeleteConfirm(int id) {
		confirmDialog = new MessageDialog(getActivity(),
				MessageDialog.TYPE_PROMPT,
				"该删除操作将会将上传的视频一起删除,确定删除?");
		confirmDialog.setCancelable(false);
		confirmDialog.setButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		}, MessageDialog.BUTTON_COMMIT);
		confirmDialog.setButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		}, MessageDialog.BUTTON_CANCEL);
		confirmDialog.show();
	}

	private void deleteCloudVideos() {
		StringBuilder buf = new StringBuilder();
		// 联网删除
		if (uploadedAdapter.getSelectedItems().size() > 0) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingHint.setText(getResources().getString(
					R.string.delete_cloud_video));

			// An id and a '|' are appended for each selected row, so ids 5 and 9 give "5|9|". The
			// string is built before the request is sent, so clearing the selection afterwards
			// does not change it.
			for (int i = 0; i < uploadedAdapter.getSelectedItems().size(); i++) {
				buf.append(uploadedAdapter.getSelectedItems().get(i).getId() + "|");
			}

			uploadApi.deleteVideosByIds(new ResultCallback() {
				@Override
				public void onResult(ApiResponse resp, JSONObject retJson) {
					loadingLayout.setVisibility(View.GONE);
					// On success the server's own data.msg is shown, and the finished list is
					// fetched again only when data.code is "1". A response missing either field is
					// only logged.
					if (resp.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS
							&& retJson != null) {
						try {
							JSONObject data = retJson.getJSONObject("data");
							String code = data.getString("code");
							String msg = data.getString("msg");
							ToastUtil.show(getActivity(), msg);
							refreshAdapters();

							if ("1".equals(code)) {
								loadUploadedVideos();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (ApiResult.ResultCodes.MC_RESULT_CODE_NETWORK_FAILURE == resp
							.getResultCode()) {
						ToastUtil.show(
								getActivity(),
								getActivity().getResources().getString(
										R.string.download_nonetwork_label));
					} else if (ApiResult.ResultCodes.MC_RESULT_CODE_FAILURE == resp
							.getResultCode()) {
						ToastUtil.show(
								getActivity(), resp.getMessage());
					}
				}
			}, buf.toString());
		}
	}

	/**
	 * 从网络获取数据，显示上传完成
	 */
	private void loadUploadedVideos() {
		// The loading panel covers the request and is hidden first in the callback, whatever the
		// result.
		loadingLayout.setVisibility(View.VISIBLE);
		uploadApi.getVideoInfo(new ResultCallback() {

			@Override
			public void onResult(ApiResponse resp, JSONObject retJson) {
				loadingLayout.setVisibility(View.GONE);
				if (resp.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS
						&& retJson != null) {
					ResourceEntry model = new ResourceEntry();
					uploadedItems = model.parseList(retJson);
					// The empty placeholder appears only when the server returns no finished
					// videos and the pending adapter is also empty. Any finished video hides it.
					if (uploadedItems.size() <= 0) {
						uploadedLayout.setVisibility(View.GONE);
						if (uploadingAdapter.getItems().size() <= 0) {
							noUploadLayout.setVisibility(View.VISIBLE);
						}
					} else {
						uploadedLayout.setVisibility(View.VISIBLE);
						noUploadLayout.setVisibility(View.GONE);
					}

					// 将数据显示到上传完成Listview中
					uploadedText.setText("上传完成" + "(" + uploadedItems.size()
							+ ")");
					// Adapter contents are replaced, not appended, so repeated fetches never
					// duplicate rows.
					uploadedAdapter.getItems().clear();
					uploadedAdapter.getItems().addAll(uploadedItems);
					uploadedAdapter.notifyDataSetChanged();
				} else if (ApiResult.ResultCodes.MC_RESULT_CODE_NETWORK_FAILURE == resp
						.getResultCode()) {
					ToastUtil.show(getActivity(),
									getActivity().getResources().getString(
											R.string.download_nonetwork_label));
				} else if (ApiResult.ResultCodes.MC_RESULT_CODE_FAILURE == resp
						.getResultCode()) {
					ToastUtil.show(
							getActivity(),
									getActivity().getResources().getString(
											R.string.get_upvideo_errror));
				}
			}
		});
	}

	/**
	 * 加载上传任务
	 */
	private void loadUploadingVideos() {
		// The adapter is cleared before querying, so a null or empty query leaves no stale rows.
		// In that case only the pending section is hidden, and the placeholder is left to
		// loadUploadedVideos.
		uploadingAdapter.getItems().clear();
		List<FileInfo> models = uploadManager.queryAll();
		if (models != null && models.size() > 0) {
			uploadingAdapter.getItems().addAll(models);
			uploadingLayout.setVisibility(View.VISIBLE);
			noUploadLayout.setVisibility(View.GONE);
			uploadingText.setText("正在上传" + "(" + models.size() + ")");

			uploadingAdapter.notifyDataSetChanged();
		} else {
			uploadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 云运营广播
	 */
	public void onCloudBroadcast(Context context, Intent intent) {
		// The three actions are checked independently. "cloud_update" carries the task in
		// "cloud_entity" and only updates its progress. "cloud_success" reloads both lists because
		// a task has moved from pending to finished. "cloud_ui" reloads only the pending list.
		String action = intent.getAction();
		Logger.log(TAG, "Action is " + action);
		// 上传进度
		if ("cloud_update".equals(action)) {
			FileInfo updatedEntity = (FileInfo) intent
					.getSerializableExtra("cloud_entity");
			if (updatedEntity != null) {
				updateUploadProgress(updatedEntity);
			}
		}
		// 上传成功
		if ("cloud_success".equals(action)) {
			// 上传成功，刷新视图
			loadUploadingVideos();
			loadUploadedVideos();
		}
		// 更新UI视图
		if ("cloud_ui".equals(action)) {
			loadUploadingVideos();
		}
	}

	/**
	 * 更新进度
	 * 
	 * @param updatedEntity
	 *            更新实体
	 */
	public void updateUploadProgress(FileInfo updatedEntity) {
		for (int i = 0; i < uploadingAdapter.getItems().size(); i++) {
			// A row without a task id cannot be matched, so the whole pending list is reloaded
			// from the DAO instead and the scan stops.
			if (TextUtils.isEmpty(uploadingAdapter.getItems().get(i)
					.getTaskId())) {
				loadUploadingVideos();
				break;
			}
			// Only the first row whose task id equals the update's gets the new progress. An
			// update for a task not in the list changes nothing.
			if (uploadingAdapter.getItems().get(i).getTaskId()
					.equals(updatedEntity.getTaskId())) {
				uploadingAdapter.getItems().get(i)
						.setProgress(updatedEntity.getProgress());
				uploadingAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void loadData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_no_upload:
			// The placeholder button opens the recording screen and finishes the host activity, so
			// pressing back does not return here.
			startActivity(new Intent(getActivity(), RecordVideoActivity.class));
			getActivity().finish();
			break;
		default:
			break;
		}
	}
}

/*
 * Started service that hands upload commands to one CloudUploader. ACTION_ADD_UPLOAD starts an
 * upload of the FileInfo in the "recordEntity" extra, using the "cloudToken" extra, and on
 * completion passes the finished record to VideoApi.uploadVideo. ACTION_START_UPLOAD schedules the
 * record in the "recordEntity" extra, and ACTION_STOP_UPLOAD stops that record. onBind returns
 * null, so clients drive it with start intents only.
 */
package com.jalnorio.taiji.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.jalnorio.common.cloud.CloudUploader;
import com.jalnorio.common.cloud.TaskListener;
import com.jalnorio.common.download.model.FileInfo;
import com.jalnorio.taiji.net.manager.VideoApi;
import com.jalnorio.taiji.ui.index.TJMainApplication;
import com.jalnorio.common.util.Logger;

/**
 * 上传视频服务
 * 
 */
public class UploadVideoService extends Service {
	public final static String ACTION_ADD_UPLOAD = "ADD_UPLOAD";
	public final static String ACTION_START_UPLOAD = "START_UPLOAD";
	public final static String ACTION_STOP_UPLOAD = "STOP_UPLOAD";
	public final static String ACTION_STOP_UPLOAD_ALL = "STOP_UPLOAD_ALL";
	/** 删除正在上传的任务 */
	public final static String ACTION_DELETE_UPLOADING = "DELETE_UPLOADING";

	private CloudUploader uploadManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created with the service as context. The start and stop branches recreate it from the
		// application instance if it is null.
		uploadManager = new CloudUploader(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 服务被系统重启时intent可能为null
		String action = intent != null ? intent.getAction() : null;
		// An add needs both a record and a non-empty token; otherwise the intent is ignored.
		if (ACTION_ADD_UPLOAD.equals(action)) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				final FileInfo record = (FileInfo) bundle.getSerializable("recordEntity");
				String cloudToken = bundle.getString("cloudToken");
				// 给上传管理器传入service的参数
				if (record != null && !TextUtils.isEmpty(cloudToken)) {
					uploadManager.startUpload(record, cloudToken, new TaskListener() {

						@Override
						public void onTaskComplete(FileInfo info) {
							// Once the cloud upload is done, the finished task (the added record, or
							// one continued later) is also sent through VideoApi, with this service
							// as the context.
							VideoApi mAPI = new VideoApi();
							mAPI.uploadVideo(info, UploadVideoService.this);
						}

						@Override
						public void onTaskFailed(FileInfo info) {
							// Failures are only logged here.
							Logger.error("cloud_upload", "上传失败...");
						}

					});
				}
			}
		} else if (ACTION_START_UPLOAD.equals(action)) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				FileInfo record = (FileInfo) bundle.getSerializable("recordEntity");
				if (uploadManager == null) {
					uploadManager = new CloudUploader((TJMainApplication.getInstance()));
				}
				uploadManager.scheduleUpload(record);
			}

		} else if (ACTION_STOP_UPLOAD.equals(action)) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				FileInfo record = (FileInfo) bundle.getSerializable("recordEntity");
				if (uploadManager == null) {
					uploadManager = new CloudUploader((TJMainApplication.getInstance()));
				}
				uploadManager.stopTask(record, false);
			}

		}

		return super.onStartCommand(intent, flags, startId);
	}

}

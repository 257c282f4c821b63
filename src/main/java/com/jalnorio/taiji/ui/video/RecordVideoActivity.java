/*
 * Records video full screen through CameraContainer, with one shutter button that starts recording
 * and then stops it. Recording ends either on a second tap or when the 600 limit is reached, and
 * both paths save a new record to RecordDao, open UploadVideoActivity with it and close this
 * screen. A screen wake lock is taken in each onResume and released in onPause so the display
 * stays on while this page is in front.
 */
package com.jalnorio.taiji.ui.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.jalnorio.common.camera.view.CameraContainer;
import com.jalnorio.common.camera.view.RecordListener;
import com.jalnorio.taiji.R;
import com.jalnorio.taiji.util.StoragePaths;
import com.jalnorio.taiji.db.RecordDao;
import com.jalnorio.taiji.model.CourseInfo;
import com.jalnorio.taiji.ui.activity.TaijiBaseActivity;
import com.jalnorio.taiji.ui.index.TJMainApplication;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.zaldevo.imooc.ui.view.MessageDialog;

import java.util.Date;

/***
 * 录制视频的activity
 * 
 */
public class RecordVideoActivity extends TaijiBaseActivity implements OnClickListener {
	private MessageDialog permissionDialog;
	private CameraContainer cameraContainer;
	private ImageButton shutterButton;
	private WakeLock wakeLock;
	/**
	 * True only between a startRecord that succeeded and the next stop; both stop paths reset it.
	 */
	private boolean recording = false;
	
	@Override
	protected void onResume() {
		super.onResume();
		PowerManager pManager = (PowerManager) getSystemService(POWER_SERVICE);
		// A new SCREEN_DIM lock is made on every resume, and onPause releases it.
		wakeLock = pManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Record");
		wakeLock.acquire();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_record_video);
		cameraContainer = (CameraContainer)findViewById(R.id.container);
		// 设置录制的时间和录制结束的监听
		
		cameraContainer.setRecordLimit(600, new RecordListener() {
			@Override
			public void onMaxDurationReached() {
				// Reached when the limit set above runs out; it repeats the same stop and hand-off
				// steps as a second shutter tap.
				String videoPath = cameraContainer.stopRecord();
				recording = false;
				shutterButton.setBackgroundResource(R.drawable.btn_shutter_record);
				openUploadPage(videoPath);
			}
		});
		shutterButton = (ImageButton) findViewById(R.id.btn_shutter_record);
		shutterButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击录制
		case R.id.btn_shutter_record:
			if (!recording) {
				// The id comes from EventLogger and is passed with RECORD_DIR to startRecord.
				String recordid = EventLogger.buildId(AppConstants.RECORD_ID_TYPE, TJMainApplication.getInstance()).toString();
				// startRecord reports whether recording began; on false the permission dialog is
				// shown and recording stays false, so the next tap tries again.
				recording = cameraContainer.startRecord(StoragePaths.RECORD_DIR, recordid);
				if (recording) {
					shutterButton.setBackgroundResource(R.drawable.btn_shutter_record);
				} else {
					permissionDialog = new MessageDialog(this, MessageDialog.TYPE_CONFIRM, getResources().getString(R.string.request_record_permission));
					permissionDialog.show();
				}
			} else {
				// stopRecord returns the path of the file that was recorded, which is handed to
				// the upload page.
				String videoPath = cameraContainer.stopRecord();
				recording = false;
				shutterButton.setBackgroundResource(R.drawable.btn_shutter_record);
				openUploadPage(videoPath);
			}
			break;
		}
	}

	/**
	 * 打开视频上传页面
	 * 
	 * @param filePath
	 */
	private void openUploadPage(String filePath) {
		// The record is inserted before UploadVideoActivity starts; that page receives it as the
		// "recordVideo" extra and later updates the same entity.
		RecordDao recordDao = new RecordDao(RecordVideoActivity.this);
		Intent intent = new Intent();
		CourseInfo temp = new CourseInfo();
		temp.setCreateTime(new Date());
		temp.setVideoPath(filePath);
		recordDao.insert(temp);
		intent.putExtra("recordVideo", temp);
		intent.setClass(this, UploadVideoActivity.class);
		startActivity(intent);
		// Finishing here takes the recorder off the back stack, so going back from the upload page
		// does not return to the camera.
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (wakeLock != null) {
			wakeLock.release();
		}
	}
}

/*
 * Plays one uploaded video passed in the launching intent and lets the user cache it, share it,
 * and submit it for review or withdraw that submission. onCreate keeps the screen on and locks
 * portrait. initViews then binds the views, configures sharing and starts two requests whose
 * callbacks set the review button state and the play count. loadVideoInfo picks a local file or
 * the remote URL as the media source. onPause and onResume pass the playback position between them
 * through savedPosition and two flags. A network receiver stops playback when the device moves to
 * mobile data without permission, and PAUSE_MUSIC at setup and PLAY_MUSIC at destroy bracket the
 * activity's lifetime.
 */
package com.jalnorio.taiji.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.jalnorio.media.JalnorioVideoView;
import com.jalnorio.taiji.R;
import com.jalnorio.taiji.net.ResultCallback;
import com.jalnorio.taiji.net.manager.VideoApi;
import com.jalnorio.taiji.model.PlayStatistic;
import com.jalnorio.taiji.model.ResourceEntry;
import com.jalnorio.taiji.model.ResultMessage;
import com.jalnorio.taiji.model.VideoCodeInfo;
import com.jalnorio.taiji.ui.adapter.CommendVideoAdapter;
import com.jalnorio.taiji.util.ActivityTracker;
import com.jalnorio.taiji.util.ServerConfig;
import com.jalnorio.common.util.Logger;
import com.zaldevo.base.define.Constants.ContentType;
import com.zaldevo.base.net.NetworkConstants;
import com.zaldevo.base.net.NetworkHelper;
import com.zaldevo.base.model.ApiResult;
import com.zaldevo.base.storage.StorageHelper;
import com.zaldevo.imooc.logic.callback.CourseLogicImpl;
import com.zaldevo.imooc.logic.callback.ListLoadListener;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.logic.model.ChapterItem;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.CourseItem;
import com.zaldevo.imooc.ui.base.BaseActivity;
import com.jalnorio.taiji.ui.index.ActivityStackManager;
import com.zaldevo.imooc.ui.view.MessageDialog;
import com.zaldevo.imooc.ui.view.NetworkDialog;
import com.jalnorio.common.update.DialogUtils;
import com.zaldevo.uikit.screen.ScreenUtils;
import com.jalnorio.common.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放界面
 **/
@SuppressLint("HandlerLeak")
public class PlayVideoActivity extends BaseActivity implements View.OnClickListener,JalnorioVideoView.FullScreenCallBack{
        private static String TAG = PlayVideoActivity.class.getSimpleName();
        private static String FRAGMENTS_STATE_KEY = "android:support:fragments";
        public static int sVideoIndex = 0;
        public static boolean sVideoActive = false;
        /**
         * Intent actions broadcast to the rest of the app: initViews sends PAUSE_MUSIC and
         * onDestroy sends PLAY_MUSIC.
         */
        public static final String PAUSE_MUSIC = "pauseMusic";
        public static final String PLAY_MUSIC = "playMusic";

        public static final String STOP_MUSIC = "stopMusic";

        private JalnorioVideoView videoView;
        private FrameLayout playerLayout;
        /**
         * Playback position captured in onPause while the video was playing; it is only read by
         * onResume when resumeAfterPause is set.
         */
        private int savedPosition;
        /**
         * Set by onPause only if the video was playing; onResume clears it before seeking back to
         * savedPosition.
         */
        private boolean resumeAfterPause = false;
        /**
         * Set whenever onPause suspends a view that was not already suspended; onResume clears it
         * and restores the view.
         */
        private boolean pausedByUser = false;
        /**
         * Review records parsed from getCheckInfo responses; each successful response appends its
         * entries here before updateSubmitState reads the whole list.
         */
        List<VideoCodeInfo> submitRecords;

        private ImageView submitImage;

        /**
         * Set to this in onCreate before initViews runs; dialogs, toasts, storage lookups and the
         * network receiver use it.
         */
        private Context activityContext;

        private SensorManager sensorManager;
        /**
         * Orientation the activity had before onCreate forces portrait.
         */
        private int originalOrientation;

        private GridView recommendGrid;
        CommendVideoAdapter recommendAdapter;

        private LinearLayout downloadLayout, sharedLayout, submitLayout;

        private VideoApi requestManager;

        private TextView playNameView, playCountView, profileView;

        /**
         * Dialog asking whether to use mobile data; both listener callbacks dismiss it through
         * this field, so showDialog must assign it before the user can answer.
         */
        private Dialog networkDialog;

        RequestQueue requestQueue;
        /**
         * Id of the last record seen by updateSubmitState; cancelSubmission sends it and does
         * nothing while it is null or empty.
         */
        String currentRecordId;
        /**
         * Uploaded video read from the intent extra; initViews, loadPlayCount and the click
         * handlers dereference it, so the activity expects that extra to be present.
         */
        private ResourceEntry uploadModel;

        /**
         * Public accessor that forwards to the video view for callers holding this activity.
         */
        public boolean isVideoReady() {
            return videoView.isReady();
        }

        @Override
        protected void onDestroy() {
            // Undoes the setup from onCreate and initViews: the receiver registered there, the
            // Volley queue, the player, and the paused music via the matching PLAY_MUSIC
            // broadcast.
            unregisterReceiver(networkReceiver);
            requestQueue.stop();
            videoView.release();
            sendBroadcast(new Intent(PLAY_MUSIC)); //恢复播放音乐
            super.onDestroy();
        }

        @Override
        protected void onResume() {
            videoView.setUserVisibleHint(true);
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            // Each flag is cleared before it is acted on, so a second onResume without an onPause
            // in between changes nothing; the seek to the saved position runs before the suspended
            // view is restored.
            if (resumeAfterPause) {
                resumeAfterPause = false;
                if(videoView != null){
                    videoView.resumeFrom(savedPosition);
                }
            }
            if (pausedByUser) {
                pausedByUser = false;
                if (videoView != null) {
                    videoView.restore();
                }
            }
            super.onResume();
            ActivityTracker.onResume(this);

        }

        @Override
        protected void onPause() {
            // A playing video is paused and its position kept. The view is then suspended whether
            // or not it was playing, unless it is already suspended. The two flags tell onResume
            // which of these steps to undo.
            if (null != videoView && videoView.isPlaying()) {
                savedPosition = videoView.getCurrentPosition();
                videoView.pause();
                resumeAfterPause = true;
            }
            if (null != videoView && !videoView.isSuspended()) {
                videoView.suspend();
                pausedByUser = true;
            }

            super.onPause();
            ActivityTracker.onPause(this);

        }

        /**
         * Sends PAUSE_MUSIC first, reads the upload from the intent, binds views, sizes the player
         * through onFullScreenChanged, sets up sharing, then starts the record list and play count
         * requests.
         */
        private void initViews() {
            sendBroadcast(new Intent(PAUSE_MUSIC));
            Intent intent = getIntent();
            if (intent != null) {
                uploadModel = (ResourceEntry) intent.getSerializableExtra("uploadCompleteModel");
            }

            requestManager = new VideoApi();

            submitRecords = new ArrayList<VideoCodeInfo>();

            videoView = (JalnorioVideoView) findViewById(R.id.video_fragment);
            videoView.attachActivity(this);
            videoView.setFullScreenCallBack(this);
            playerLayout = (FrameLayout) findViewById(R.id.player_layout);
            // Applies the initial player size before the first layout, using the same rule as
            // later full screen toggles.
            onFullScreenChanged();
            recommendGrid = (GridView) findViewById(R.id.recommend_content);
            recommendAdapter = new CommendVideoAdapter(this);
            recommendGrid.setAdapter(recommendAdapter);

            profileView = (TextView) findViewById(R.id.text_profile);
            downloadLayout = (LinearLayout) findViewById(R.id.download_layout);
            sharedLayout = (LinearLayout) findViewById(R.id.shared_layout);
            submitLayout = (LinearLayout) findViewById(R.id.submit_layout);
            submitText = (TextView) findViewById(R.id.submit_text);
            submitImage = (ImageView) findViewById(R.id.submit_img);
            playNameView = (TextView) findViewById(R.id.play_name);
            playCountView = (TextView) findViewById(R.id.play_count);
            // The review button stays disabled until updateSubmitState has the record list from
            // the server.
            submitLayout.setEnabled(false);
            submitText.setEnabled(false);
            submitImage.setEnabled(false);

            // The share link is the configured base share URL followed by the upload id.
            String shareContent = ServerConfig.getInstance().shareUrl + uploadModel.getId();

            ActivityTracker.configurePlatforms(this);
            Logger.debug(TAG,TAG + shareContent);
            ActivityTracker.shareToPlatforms(this, "我的太极拳学习历程在此得到了见证，赶快跟朋友一起来参与吧！", shareContent, "权威教学，健康生活", "", R.drawable.icon, "");

            bindClickListeners();
            loadRecordList();
            loadPlayCount();
        }

        /**
         * The three action rows all route their clicks to onClick.
         */
        private void bindClickListeners() {
            downloadLayout.setOnClickListener(this);
            sharedLayout.setOnClickListener(this);
            submitLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.download_layout:
                    // An existing local copy at the upload's local path blocks a second download
                    // and only shows a toast.
                    if(hasLocalFile()){
                        ToastUtil.show(PlayVideoActivity.this, getResources().getString(R.string.local_video_exists));
                        return;
                    }
                    startDownload();
                    break;
                case R.id.shared_layout:
                    //打开分享界面
                ActivityTracker.socialService.openShare(this, false);
                    break;
                case R.id.submit_layout:
                    //提交
                    if(submitText.getText().equals(getResources().getString(R.string.taiji_submit_text))){
                        submitVideo();
                    }else{
                        cancelSubmission();
                    }
                    break;
            }
        }

        /**
         * True when a file already exists at the upload's local path; loadVideoInfo makes the same
         * check to prefer local playback.
         */
        private boolean hasLocalFile(){
            return new File(uploadModel.getLocalPath()).exists();
        }

        /**
         * Queues the download at once on any status other than mobile data, including no network.
         * On mobile data it asks for confirmation only if the stored setting allows mobile
         * downloads; otherwise it refuses with a toast.
         */
        private void startDownload() {
            NetworkConstants.NetworkStatus status = NetworkHelper.getNetworkStatus(activityContext);

            if ((status != NetworkConstants.NetworkStatus.MC_NETWORK_STATUS_WWAN)) {
                addToDownloadQueue();
            } else if(StorageHelper.getInstance(activityContext, AppConstants.SETTINGS_PREFS_NAME).getBoolean(AppConstants.KEY_ALLOW_MOBILE_NETWORK)){
                NetworkDialog confirmDialog = new NetworkDialog(activityContext, activityContext.getString(R.string.download_network_title),
                        activityContext.getString(R.string.nowifi_download_label));
                confirmDialog.setNetworkListener(new NetworkDialog.NetworkListener() {
                    @Override
                    public void onCancel() {
                        networkDialog.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        networkDialog.dismiss();
                        addToDownloadQueue();
                    }
                });
                networkDialog = DialogUtils.showDialog(confirmDialog, R.style.NetworkDialogStyle,activityContext);
            }else{
                ToastUtil.show(activityContext, "现在是非WiFi环境不允许下载！！如有需要请在设置中设置");
            }
        }

        /**
         * Wraps the upload in a placeholder course with id "0" holding one chapter with one video
         * item at chapter 1, section 1, so the course download logic can queue it. The item
         * carries the upload's id, URL, title and size.
         */
        private void addToDownloadQueue(){
            CourseLogicImpl logic = new CourseLogicImpl();
            Course course = new Course();
            course.setId("0");
            course.setImageUrl("http://a.hiphotos.baidu.com/baike/c0%3Dbaike116%2C5%2C5%2C116%2C38/sign=d997a1025066d0166a14967af642bf62/79f0f736afc37931ea19a4e6e9c4b74542a9118f.jpg");
            course.setName("上传视频的缓存");
            List<ChapterItem> chapters = new ArrayList<ChapterItem>();
            ChapterItem chapterItem = new ChapterItem();
            CourseItem courseItem = new CourseItem();
            courseItem.setUrl(uploadModel.getUrl());
            courseItem.setName(uploadModel.getTitle());
            courseItem.setSectionIndex(1);
            courseItem.setChapterIndex(1);
            courseItem.setType(ContentType.MC_VIDEO_TYPE);
            courseItem.setCourseId("0");
            courseItem.setDownloadState(1);
            courseItem.setFileSize(uploadModel.getFileSize());
            courseItem.setId(uploadModel.getId());

            chapterItem.setCourseItem(courseItem);
            chapterItem.setId("1");
            chapters.add(chapterItem);

            // The loading dialog is dismissed in the callback, which then shows the server's
            // message as a toast.
            final MessageDialog mDialog = new MessageDialog(activityContext, MessageDialog.TYPE_LOADING, "正在添加到缓存队列~");
            logic.addDownloads(course, chapters, new ListLoadListener() {
                @Override
                public void onLoaded(ApiResponse response, List dataList) {
                    mDialog.dismiss();
                    ToastUtil.show(activityContext, response.getMessage());
                }
            }, activityContext);
            mDialog.show();

        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            videoView.adjustLayout();
        }

        @Override
        public void onFullScreenChanged() {
            // Called by the video view whenever full screen is toggled, and once by initViews to
            // set the initial size.
            if (videoView.isFullScreen()) {
                //全屏播放，视频区域布满屏幕
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Full screen sizes the player container to the whole screen, width and height
                // alike.
                ViewGroup.LayoutParams layoutParams = playerLayout.getLayoutParams();
                layoutParams.height = ScreenUtils.getInstance(this).getScreenHeight(this);
                layoutParams.width = ScreenUtils.getInstance(this).getScreenWidth(this);
                playerLayout.setLayoutParams(layoutParams);
            } else {
                //非全屏时播放区域的宽高比为 16:9
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                ViewGroup.LayoutParams layoutParams = playerLayout.getLayoutParams();

                layoutParams.width = ScreenUtils.getInstance(this).getScreenWidth(this);
                // Height keeps a 16:9 ratio using integer division: a width of 1080 gives 1080 * 9
                // / 16 = 607.
                layoutParams.height = layoutParams.width * 9 / 16;
                playerLayout.setLayoutParams(layoutParams);

            }
        }


        /**
         * Public accessor that forwards to the video view.
         */
        public int getCurrentDuration() {
            return videoView.getCurrentDuration();
        }

        public void cancelSubmission() {
            // Cancels only when updateSubmitState has stored a record id. The label returns to the
            // submit text at once, before the response arrives and whatever its result is.
            if(!TextUtils.isEmpty(currentRecordId)){
                requestManager.cancelCheckVideo(new ResultCallback() {
                    @Override
                    public void onResult(ApiResponse apiResponse, JSONObject json) {
                        if (apiResponse.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS) {
                            ToastUtil.show(getApplicationContext(), getResources().getString(R.string.cancel_ok));
                        }else if(ApiResult.ResultCodes.MC_RESULT_CODE_NETWORK_FAILURE == apiResponse.getResultCode()){
                            ToastUtil.show(PlayVideoActivity.this, getResources().getString(R.string.download_nonetwork_label));
                        }else if(ApiResult.ResultCodes.MC_RESULT_CODE_FAILURE == apiResponse.getResultCode()){
                            ToastUtil.show(PlayVideoActivity.this, getResources().getString(R.string.net_request_error));
                        }
                    }
                }, currentRecordId);
                submitText.setText(getResources().getString(R.string.taiji_submit_text));
            }
        }


        public void submitVideo() {
            if (uploadModel != null){
                // Sends the upload id for review and switches the label at once, so the next click
                // cancels. On success, data code "0" means newly submitted and any other code
                // means already submitted. Either way the record list is reloaded to refresh the
                // button and currentRecordId.
                requestManager.submitCheck(new ResultCallback() {
                    @Override
                    public void onResult(ApiResponse apiResponse, JSONObject json) {
                        if (apiResponse.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS) {
                            try {
                                JSONObject data = json.getJSONObject("data");
                                ResultMessage resultMessage = (ResultMessage) new ResultMessage().parse(data);
                                String code = resultMessage.getCode();
                                if(code.equals("0")){
                                    ToastUtil.show(getApplicationContext(), "已提交成功");
                                }else{
                                    ToastUtil.show(getApplicationContext(), "您已提交视频");
                                }
                                loadRecordList();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else if(ApiResult.ResultCodes.MC_RESULT_CODE_NETWORK_FAILURE == apiResponse.getResultCode()){
                            ToastUtil.show(PlayVideoActivity.this, getResources().getString(R.string.download_nonetwork_label));
                        }else if(ApiResult.ResultCodes.MC_RESULT_CODE_FAILURE == apiResponse.getResultCode()){
                            ToastUtil.show(PlayVideoActivity.this, getResources().getString(R.string.net_request_error));
                        }
                    }
                }, uploadModel.getId());
                submitText.setText("取消审核");
            }
        }

        private void loadPlayCount(){
            // Each parsed element replaces the previous one, so only the last entry in data sets
            // the count text. An empty array leaves the text unchanged, and failure codes only
            // show a toast.
            requestManager.updateTransmitCount(new ResultCallback() {
                @Override
                public void onResult(ApiResponse apiResponse, JSONObject json) {
                    if (apiResponse.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS) {
                        try {
                            JSONArray jsonArray = json.getJSONArray("data");
                            PlayStatistic playStatistic = null;
                            for (int j = 0; j < jsonArray.length(); j++) {
                                playStatistic = (PlayStatistic) new PlayStatistic().parse(jsonArray.getJSONObject(j));
                            }
                            if (playStatistic != null) {
                                String playCount = playStatistic.getPlayCount();
                                playCountView.setText(playCount);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else if(ApiResult.ResultCodes.MC_RESULT_CODE_NETWORK_FAILURE == apiResponse.getResultCode()){
                        ToastUtil.show(PlayVideoActivity.this, getResources().getString(R.string.download_nonetwork_label));
                    }else if(ApiResult.ResultCodes.MC_RESULT_CODE_FAILURE == apiResponse.getResultCode()){
                        ToastUtil.show(PlayVideoActivity.this, getResources().getString(R.string.net_request_error));
                    }
                }
            }, uploadModel.getId());
        }

        private void loadRecordList() {
            // Requests the user's review records. A JSON error stops parsing and skips
            // updateSubmitState, and failure codes only show a toast.
            requestManager.getCheckInfo(new ResultCallback() {
                @Override
                public void onResult(ApiResponse apiResponse, JSONObject json) {
                    if (apiResponse.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS) {
                        try {
                            JSONArray jsonArray = json.getJSONArray("data");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                VideoCodeInfo record = (VideoCodeInfo) new VideoCodeInfo().parse(jsonArray.getJSONObject(j));
                                submitRecords.add(record);
                            }
                            updateSubmitState(submitRecords);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else if(ApiResult.ResultCodes.MC_RESULT_CODE_NETWORK_FAILURE == apiResponse.getResultCode()){
                        ToastUtil.show(PlayVideoActivity.this, getResources().getString(R.string.download_nonetwork_label));
                    }else if(ApiResult.ResultCodes.MC_RESULT_CODE_FAILURE == apiResponse.getResultCode()){
                        ToastUtil.show(PlayVideoActivity.this, getResources().getString(R.string.net_request_error));
                    }
                }
            });
        }

        private TextView submitText;

        /**
         * Each record overwrites currentRecordId and the button state, so the last record in the
         * list decides the result. Example: pending for another video, then rejected for another
         * video, ends with the submit label enabled and currentRecordId set to the second record.
         * Unknown codes change only currentRecordId. An empty list enables submitting.
         */
        private void updateSubmitState(List<VideoCodeInfo> records) {
            if (records.size() > 0) {
                for (VideoCodeInfo record : records) {
                    String code = record.getCode();
                    currentRecordId = record.getId();
                    String videoId = record.getVideoId();
                    Logger.info(TAG, TAG + "**state = " + code + " ++++++++++id  = " + currentRecordId + "++++++++++++videoId ==" + videoId);
                    //状态 1:审核通过, 0:待审核, 2:审核未通过
                    if (code.equals("0")) {//待审核
                        // Pending for this video allows cancelling. Pending for a different video
                        // shows the submit label but keeps it disabled.
                        if (uploadModel.getId().equals(videoId)) {
                            submitText.setText(getResources().getString(R.string.taiji_cancel_submit_text));
                            submitText.setEnabled(true);
                            submitImage.setEnabled(true);
                            submitLayout.setEnabled(true);
                        } else {
                            submitText.setText(getResources().getString(R.string.taiji_submit_text));
                            submitText.setEnabled(false);
                            submitImage.setEnabled(false);
                            submitLayout.setEnabled(false);
                        }
                    } else if (code.equals("1")) {//通过
                        // A passed record locks the button in both cases; only the label differs
                        // when it is this video.
                        if (uploadModel.getId().equals(videoId)) {
                            submitText.setText(getResources().getString(R.string.taiji_pass_submit_text));
                            submitText.setEnabled(false);
                            submitImage.setEnabled(false);
                            submitLayout.setEnabled(false);
                        } else {
                            submitText.setText(getResources().getString(R.string.taiji_submit_text));
                            submitText.setEnabled(false);
                            submitImage.setEnabled(false);
                            submitLayout.setEnabled(false);
                        }
                    } else if (code.equals("2")) {//不通过
                        // A rejection of this video disables the button, while a rejection of a
                        // different video enables submitting.
                        if (uploadModel.getId().equals(videoId)) {
                            submitText.setText(getResources().getString(R.string.taiji_submit_text));
                            submitText.setEnabled(false);
                            submitImage.setEnabled(false);
                            submitLayout.setEnabled(false);
                        } else{
                            submitText.setText(getResources().getString(R.string.taiji_submit_text));
                            submitText.setEnabled(true);
                            submitImage.setEnabled(true);
                            submitLayout.setEnabled(true);
                        }
                    }
                }
            } else {
                submitText.setText(getResources().getString(R.string.taiji_submit_text));
                submitText.setEnabled(true);
                submitImage.setEnabled(true);
                submitLayout.setEnabled(true);
            }
        }

        /**
         * Chooses the media source: an existing local file first, otherwise the remote URL, after
         * a confirmation dialog when on mobile data. This confirmation does not consult the stored
         * mobile data setting that startDownload checks.
         */
        private void loadVideoInfo() {
            NetworkConstants.NetworkStatus status = NetworkHelper.getNetworkStatus(this);
            if(new File(uploadModel.getLocalPath()).exists()){
                videoView.setMediaUrl(uploadModel.getLocalPath());
            }else if(status == NetworkConstants.NetworkStatus.MC_NETWORK_STATUS_WWAN){
                NetworkDialog confirmDialog = new NetworkDialog(activityContext, activityContext.getString(R.string.download_network_title),
                        activityContext.getString(R.string.nowifi_download_label));
                confirmDialog.setNetworkListener(new NetworkDialog.NetworkListener() {
                    @Override
                    public void onCancel() {
                        networkDialog.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        networkDialog.dismiss();
                        videoView.setMediaUrl(uploadModel.getUrl());
                    }
                });
                networkDialog = DialogUtils.showDialog(confirmDialog, R.style.NetworkDialogStyle,activityContext);
            }else{
                videoView.setMediaUrl(uploadModel.getUrl());
            }
                            String id = uploadModel.getId();
                            String title = uploadModel.getTitle();
                            String description = uploadModel.getDescription();
                            String playCount = uploadModel.getTransmitCount();
                    String pathYun = uploadModel.getUrl();
                            String pathLocal = uploadModel.getLocalPath();
                            Logger.info(TAG, TAG + "id =\t" + id +"+++++title =" + title +"++++++description =" + description + "++++playCount =" + playCount + "++++pathYun = " + pathYun +"+++++++++++pathLocal =" + pathLocal);

                            // The title fills the name view. The play count is only logged here;
                            // the view for it is filled by loadPlayCount.
                            playNameView.setText(title);
                            Logger.info(TAG, TAG + "++++playCount =" + playCount);

                            // An empty description is shown as a placeholder text instead of a
                            // blank profile.
                            if (description.equals("")) {
                                profileView.setText("暂无");
                            } else {
                                profileView.setText(description);
                            }

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            //防止休眠
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Captured before the orientation is locked to portrait below.
            originalOrientation = getRequestedOrientation();
            EventLogger.getEntry(AppConstants.KEY_CONTROL_ID, this).toString();
            // This request queue is stopped in onDestroy.
            requestQueue = Volley.newRequestQueue(getApplicationContext());

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Removing the support library's saved fragment state before super.onCreate stops the
            // fragment manager from recreating earlier fragments when the activity is recreated.
            if (savedInstanceState != null) {
                savedInstanceState.remove(FRAGMENTS_STATE_KEY);
            }


            super.onCreate(savedInstanceState);

            // Assigned before initViews so that later dialogs, toasts and the receiver have a
            // context.
            activityContext = this;
            setContentView(R.layout.taiji_video_play_layout);

            initViews();
            //监听网络
            IntentFilter filter = new IntentFilter();
            // The receiver registered here is unregistered in onDestroy.
            filter.addAction(AppConstants.ACTION_NETWORK_CHANGED);
            registerReceiver(networkReceiver, filter);

            ActivityStackManager.getInstance().push(this);
            // The player gets a source only when the intent carried an upload.
            if (uploadModel != null){
                loadVideoInfo();
            }
        }

        /**
         * Acts only on a change to mobile data: if the stored setting does not allow mobile data,
         * playback stops. No network and other network types leave playback alone.
         */
        private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkConstants.NetworkStatus status = NetworkHelper.getNetworkStatus(context);
                //有网络
                if (status != NetworkConstants.NetworkStatus.MC_NETWORK_STATUS_NONE) {
                    //移动网络下未允许播放时停止播放
                    if (status == NetworkConstants.NetworkStatus.MC_NETWORK_STATUS_WWAN) {
                        if (!StorageHelper.getInstance(activityContext, AppConstants.SETTINGS_PREFS_NAME).getBoolean(AppConstants.KEY_ALLOW_MOBILE_NETWORK)) {
                            if(videoView != null){
                                videoView.stopPlayback();
                            }
                        }
                    }
                }
            }

        };
}

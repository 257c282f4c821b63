/*
 * Plays the video file named by the "videoPath" extra full screen, with a MediaController and the
 * view stretched to all four edges. If the video is no taller than it is wide and the device is in
 * portrait, the activity asks for landscape first.
 */
package com.jalnorio.taiji.ui.video;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.VideoView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.util.BitmapUtils;
import com.jalnorio.taiji.ui.activity.TaijiBaseActivity;

public class PreviewVideoActivity extends TaijiBaseActivity {
    private VideoView videoView;
	private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_preview_video);
        videoPath = getIntent().getStringExtra("videoPath");
        initPlayer();
    }


    private void initPlayer() {
    	videoView = (VideoView)findViewById(R.id.vv_preview_video);
		MediaController controller = new MediaController(this);
		// wh[0] is the width and wh[1] the height: a 1280x720 video gives 720 <= 1280 and so
		// landscape, and a 480x480 video does too.
		Integer[] wh = BitmapUtils.getVideoSize(videoPath);
		if (wh[1] <= wh[0]) {
			// The orientation is requested only from portrait, so a screen already in landscape is
			// left alone.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// 如果视频宽度不小于高度并且当前页面竖屏时，强制设置屏幕为横屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		
		videoView.setMediaController(controller);
		videoView.setVideoPath(videoPath);
		// Aligning all four parent edges with MATCH_PARENT fills the whole screen.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		videoView.setLayoutParams(lp);
		videoView.start();
		videoView.requestFocus();
	}
}

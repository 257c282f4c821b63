/*
 * Plays one downloaded video full screen in landscape. onCreate turns the file name from the
 * starting intent into a path and starts the player fragment. onPlayerReady stretches the player
 * to the screen, or closes the activity if the player is not full screen. onPause and onResume
 * keep the playback position across interruptions.
 */
package com.zaldevo.imooc.ui.download;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.app.plugin.res.R;

import com.jalnorio.media.JalnorioMediaPlayerMP4Fragment;
import com.zaldevo.imooc.logic.util.DownloadUtils;
import com.zaldevo.imooc.ui.base.BaseActivity;
import com.zaldevo.uikit.screen.ScreenUtils;

public class OfflinePlayerActivity extends BaseActivity implements JalnorioMediaPlayerMP4Fragment.PlayerCallback{
	
	private JalnorioMediaPlayerMP4Fragment playerFragment;
	/**
	 * Set in onPause only when playback was running, so onResume restarts playback and seeks to
	 * savedPosition only in that case.
	 */
	private boolean wasPlaying = false;
	private int savedPosition;
	private String filePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_player_layout);
		playerFragment = (JalnorioMediaPlayerMP4Fragment) getFragmentManager().findFragmentById(R.id.fm_video_screen);
		filePath = getIntent().getStringExtra("filename");	
		filePath = DownloadUtils.resolveFilePath(filePath);
		playerFragment.setPlayerCallback(this);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        playerFragment.initPlayer();
        playerFragment.setVideoPath(filePath);
        playerFragment.start();
	}

	@Override
	public void onPlayerReady(JalnorioMediaPlayerMP4Fragment player) {
		// The view is sized to the screen's height and width only in full-screen mode. Otherwise
		// the activity finishes.
		int screenHeight = ScreenUtils.getInstance(this).getScreenHeight(this);
		int screenWidth = ScreenUtils.getInstance(this).getScreenWidth(this);
		View playerView = player.getView();
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) playerView.getLayoutParams();
		if(player.isFullScreen()){
			params.height=screenHeight;
			params.width=screenWidth;
			playerView.setLayoutParams(params);
			playerView.invalidate();
		}else{
			finish();
		}
		
	}
	
	@Override
    protected void onResume() {
    	if(wasPlaying) {
    		wasPlaying = false;
    		playerFragment.start();
    		playerFragment.seekTo(savedPosition);
    	}
    	super.onResume();
    }

    @Override
    protected void onPause() {
    	if(playerFragment!=null&&playerFragment.isPlaying()) {
    		playerFragment.pause();
    		savedPosition = playerFragment.getCurrentPosition();
    		wasPlaying = true;
    	}
    	super.onPause();
    }
    
    @Override
	protected void onDestroy() {
		// Releases the player before the activity's own teardown runs.
		playerFragment.release();
		super.onDestroy();
	}
	
	
}

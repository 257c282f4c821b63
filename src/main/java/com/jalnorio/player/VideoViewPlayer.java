/*
 * Adapts an Android VideoView to the BasePlayer interface. Playback calls go straight to the view,
 * and the view's MediaPlayer events are forwarded to the inherited callback, each only when a
 * callback is set.
 */
package com.jalnorio.player;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

public class VideoViewPlayer extends BasePlayer {
	private VideoView videoView;

	/**
	 * Leaves videoView null, so every view-based method throws until the two-argument constructor
	 * is used.
	 */
	public VideoViewPlayer(){
		super();
	}
	public VideoViewPlayer(Activity a, VideoView view) {
		super(a);
		videoView = view;
		setupListeners();
	}

	private void setupListeners() {
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				if(callback!=null){
					callback.onPrepared();
				}//  准备好事件回调   
				// The seek listener is attached to the MediaPlayer handed to onPrepared, so
				// onSeekComplete is reported only for seeks after preparation.
				mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() { //seek完成事件回调
					
					@Override
					public void onSeekComplete(MediaPlayer mp) {
						if(callback!=null){
							callback.onSeekComplete();
						}
					}
				});
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {  //错误事件回调
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if(callback!=null){
					callback.onError();
				}
				// Returning true marks the error as handled, so VideoView neither shows its error
				// dialog nor calls the completion listener.
				return true;
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { //完成事件回调
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				if(callback!=null){
					callback.onCompletion();
				}
			}
		});
	}

	@Override
	public void stop() {
		videoView.stopPlayback();//停止
	}

	@Override
	public void setVideoPath(String url) {
		videoView.setVideoPath(url);
	}

	@Override
	public void seekTo(int currentPosition) {
		videoView.seekTo(currentPosition);
	}

	@Override
	public void pause() {
		videoView.pause();
	}

	@Override
	public void start() {
		videoView.start();
	}

	@Override
	public void release() {
		videoView.setVideoPath("CLEAR_URL"); //用占位地址替换当前视频
		videoView.stopPlayback(); //停止
	}

	@Override
	public View getView() { 
		return videoView;
	}

	@Override
	public void onPause() {
		// Both onPause and onStop suspend the view, which releases its MediaPlayer; playback must
		// be resumed or the path set again afterwards.
		videoView.suspend();
	}

	@Override
	public void onStop() {
		videoView.suspend();
	}
	
	@Override
	public int getDuration() {
		return videoView.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return videoView.getCurrentPosition();
	}

	@Override
	public boolean isPlaying() {
		return videoView.isPlaying();
	}

	@Override
	public void setZOrderOverlay(boolean b) {
		videoView.setZOrderMediaOverlay(b);
	}
}

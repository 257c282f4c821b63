/*
 * Adapts JalnorioMediaPlayer to the BasePlayer interface, drawing video onto a given SurfaceView.
 * Playback calls are forwarded to the player. The player's state-change notifications become the
 * inherited callback's prepared, buffering, completion and playing events.
 */
package com.jalnorio.player;

import android.app.Activity;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.jalnorio.mediaplayer.JalnorioMediaPlayer;

public class SurfacePlayer extends BasePlayer implements JalnorioMediaPlayer.PlayerListener{
	private static final String TAG="JalnorioJSONPlayerView";
	private SurfaceView surfaceView;
	private JalnorioMediaPlayer player;
	
	/**
	 * Leaves player and surfaceView null, so the playback methods throw NullPointerException
	 * unless the two-argument constructor is used.
	 */
	public SurfacePlayer() {
		super();
	}

	public SurfacePlayer(Activity a, SurfaceView view) {
		surfaceView = view;
		player = JalnorioMediaPlayer.PlayerFactory.create(a);
		player.setListener(this);
		if (player != null) {
			player.setDisplay(surfaceView.getHolder());
		}
	}

	@Override
	public void stop() {
		player.stop();
	}

	@Override
	public void setVideoPath(String url) {
		// Calls setDataSource, then prepare. Once the player reports Prepared, onStateChanged
		// raises callback.onPrepared.
		if (player != null) {
			player.setDataSource(url);
			player.prepare();
		}
	}

	@Override
	public void seekTo(int currentPosition) {
		player.seekTo(currentPosition);
	}

	@Override
	public void pause() {
		player.pause();
	}

	@Override
	public void start() {
		player.start();
	}

	@Override
	public void release() {
		player.release();
	}

	@Override
	public View getView() {
		return surfaceView;
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public int getDuration() {
		return (int) player.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return (int) player.getCurrentPosition();
	}

	@Override
	public boolean isPlaying() {
		return player.isPlaying();
	}

	@Override
	public void setZOrderOverlay(boolean b) {
		
	}

	@Override
	public void onStateChanged(JalnorioMediaPlayer mediaPlayer) {
		// State is read from the field player, not the mediaPlayer argument. Preparing and
		// Buffering both map to onBuffering, and every event needs a non-null callback.
		Log.d(TAG, player.getState().toString());
		if(player.getState()==JalnorioMediaPlayer.PlayerState.Prepared&&callback!=null){
			callback.onPrepared();
		}
		if((player.getState()==JalnorioMediaPlayer.PlayerState.Buffering||player.getState()==JalnorioMediaPlayer.PlayerState.Preparing)&&callback!=null){
			callback.onBuffering();
		}
		if(player.getState()==JalnorioMediaPlayer.PlayerState.PlaybackCompleted&&callback!=null){
			callback.onCompletion();
		}
		if(player.getState()==JalnorioMediaPlayer.PlayerState.PLAYING&&callback!=null){
			callback.onPlaying();
		}
	}

	@Override
	public void onStatus(JalnorioMediaPlayer mediaPlayer) {
		
	}
	
	
}

/*
 * Declares the stream player contract: its states, a listener for state changes and periodic
 * status, and a factory. The factory always returns a PlayerCore bound to the application context,
 * so the player keeps no reference to the activity.
 */
package com.jalnorio.mediaplayer;

import android.app.Activity;
import android.view.SurfaceHolder;

/**
 * Stream player with MediaPlayer-like states. Times are in ms.
 */
public abstract class JalnorioMediaPlayer implements VideoPlayer
{
	public enum PlayerState
	{
		/**
		 * PlayerCore goes from Idle through Preparing to Prepared, then moves among PLAYING,
		 * Buffering and Paused, and reaches PlaybackCompleted at the end; stop returns it to Idle.
		 */
		Idle,Preparing,Prepared,Buffering,PLAYING,Paused,PlaybackCompleted
	}
	public interface PlayerListener
	{
		void onStateChanged(JalnorioMediaPlayer player);
		/**
		 * Called about twice a second while the stream is open, so position and speed can be shown.
		 */
		void onStatus(JalnorioMediaPlayer player);
	}
	public static class PlayerFactory
	{
		public static JalnorioMediaPlayer create(Activity activity)
		{
			return new PlayerCore(activity.getApplicationContext());
		}
	}
	public abstract void setListener(PlayerListener listener);
	public abstract void setDisplay(SurfaceHolder holder);
	/**
	 * url names the stream's JSON description on its server.
	 */
	public abstract void setDataSource(String url);
	public abstract void prepare();
	public abstract void start();
	public abstract void pause();
	public abstract void stop();
	public abstract void release();
	public abstract void seekTo(long ms);
	public abstract long getCurrentPosition();
	public abstract boolean isPlaying();
	public abstract PlayerState getState();
	/**
	 * PlayerCore restarts the source at the current position when the rate changes.
	 */
	public abstract void setPlaybackRate(double rate);
	/**
	 * Bytes per second.
	 */
	public abstract long getDownloadSpeed();
}

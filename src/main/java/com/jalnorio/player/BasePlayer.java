/*
 * Defines the contract every concrete player fills in: it loads a path, controls playback and
 * seeking, follows the hosting activity's pause and stop, and supplies the View that shows the
 * video. Each subclass reports state changes to the PlayerCallback set through setCallback. That
 * callback stays null until setCallback is called, so a subclass must check it before it fires
 * events.
 */
package com.jalnorio.player;

import android.app.Activity;
import android.view.View;

/**
 * A player behind one interface, reporting its events to a PlayerCallback.
 */
public abstract class BasePlayer {
	public interface PlayerCallback {
		void onPrepared();

		void onBuffering();

		void onPlaying();

		void onSeekComplete();

		void onCompletion();

		void onError();
	}

	/**
	 * Set only by the one-argument constructor; it stays null when the no-argument constructor is
	 * used.
	 */
	protected Activity activity;
	protected PlayerCallback callback;

	public BasePlayer() {
	}

	public BasePlayer(Activity a) {
		activity = a;
	}

	public void setCallback(PlayerCallback callback) {
		this.callback = callback;
	}

	public abstract void stop();

	public abstract void setVideoPath(String url);

	public abstract void seekTo(int currentPosition);

	public abstract void pause();

	public abstract void start();

	public abstract void release();

	public abstract View getView();

	public abstract void onPause();

	public abstract void onStop();

	public abstract int getDuration();

	public abstract int getCurrentPosition();

	public abstract boolean isPlaying();

	public abstract void setZOrderOverlay(boolean b);
}

/*
 * Hosts a JalnorioVideoView as the fragment's whole view and forwards playback calls to it. The
 * view exists only after onCreateView, so every other method must come after it. initPlayer also
 * needs the fragment attached, since it passes getActivity() on.
 */
package com.jalnorio.media;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment holding a JalnorioVideoView, for a local MP4 file or a URL. Times are in ms.
 */
public class JalnorioMediaPlayerMP4Fragment extends Fragment {
	public interface PlayerCallback {
		/**
		 * Called when the video is prepared and whenever full screen changes.
		 */
		void onPlayerReady(JalnorioMediaPlayerMP4Fragment player);
	}

	private JalnorioVideoView videoView;
	private PlayerCallback playerCallback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		videoView = new JalnorioVideoView(getActivity());
		return videoView;
	}

	public void setPlayerCallback(PlayerCallback callback) {
		playerCallback = callback;
	}

	/**
	 * Takes the view's single prepared listener and its full-screen callback. Both prepare and
	 * orientation changes then reach the PlayerCallback through notifyReady.
	 */
	public void initPlayer() {
		videoView.attachActivity(getActivity());
		videoView.setFullScreenCallBack(new JalnorioVideoView.FullScreenCallBack() {
			@Override
			public void onFullScreenChanged() {
				notifyReady();
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				notifyReady();
			}
		});
	}

	/**
	 * Does nothing without a callback; a callback set later gets only later events.
	 */
	private void notifyReady() {
		if (playerCallback != null) {
			playerCallback.onPlayerReady(this);
		}
	}

	public void setVideoPath(String path) {
		videoView.setVideoPath(path);
	}

	public void start() {
		videoView.start();
	}

	public void pause() {
		videoView.pause();
	}

	public void seekTo(int ms) {
		videoView.seekTo(ms);
	}

	public boolean isPlaying() {
		return videoView.isPlaying();
	}

	public boolean isSeeking() {
		return videoView.isSeeking();
	}

	public int getCurrentPosition() {
		return videoView.getCurrentPosition();
	}

	public boolean isFullScreen() {
		return videoView.isFullScreen();
	}

	public void release() {
		videoView.release();
	}
}

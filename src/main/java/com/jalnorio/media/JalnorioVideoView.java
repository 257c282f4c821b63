/*
 * Plays a file or URL in a VideoView and keeps a control bar in step with it. Four flags carry the
 * state. ready runs from onPrepared until the next load, stop or suspend. seeking runs from a seek
 * made while ready until the player reports it done. dragging holds while the bar is touched, and
 * suspended holds between suspend and restore. Controls are refreshed on each action and, while
 * playing, by progressUpdater every 500 ms. Full screen is whatever orientation the attached
 * activity has requested.
 */
package com.jalnorio.media;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalnorio.taiji.R;

import java.util.Locale;

/**
 * Video player view on VideoView, for a local file or a URL, with a control bar (play button,
 * seek bar, time and full-screen button). Full screen is the landscape orientation of the
 * attached activity. Times are in ms.
 */
public class JalnorioVideoView extends FrameLayout {
	public interface FullScreenCallBack {
		void onFullScreenChanged();
	}

	private static final int PROGRESS_INTERVAL = 500;

	private VideoView videoView;
	private ImageView playButton;
	private SeekBar seekBar;
	private TextView timeView;
	private ImageView fullScreenButton;
	private Activity activity;
	private FullScreenCallBack fullScreenCallBack;
	private MediaPlayer.OnPreparedListener preparedListener;
	private boolean ready;
	private boolean suspended;
	private boolean seeking;
	private boolean dragging;

	/**
	 * Reposts itself only while playing, so the chain stops on pause or completion and
	 * scheduleProgress starts it again.
	 */
	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			updateControls();
			if (videoView.isPlaying()) {
				postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	public JalnorioVideoView(Context context) {
		this(context, null);
	}

	public JalnorioVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.jalnorio_video_view, this, true);
		videoView = (VideoView) findViewById(R.id.video_view);
		playButton = (ImageView) findViewById(R.id.play_button);
		seekBar = (SeekBar) findViewById(R.id.seek_bar);
		timeView = (TextView) findViewById(R.id.time_view);
		fullScreenButton = (ImageView) findViewById(R.id.full_screen_button);
		setupListeners();
		updateControls();
	}

	private void setupListeners() {
		// ready is set before scheduleProgress so the first refresh already reads the duration.
		// The seek listener is attached to the MediaPlayer of each prepare.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				ready = true;
				mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
					@Override
					public void onSeekComplete(MediaPlayer mp) {
						seeking = false;
					}
				});
				scheduleProgress();
				if (preparedListener != null) {
					preparedListener.onPrepared(mp);
				}
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				updateControls();
			}
		});
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPlaying()) {
					pause();
				} else {
					start();
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				dragging = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				// dragging is cleared first so the refresh inside seekTo moves the bar again.
				dragging = false;
				seekTo(bar.getProgress());
			}
		});
		fullScreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFullScreen();
			}
		});
	}

	public void attachActivity(Activity activity) {
		this.activity = activity;
		adjustLayout();
	}

	public void setFullScreenCallBack(FullScreenCallBack callBack) {
		fullScreenCallBack = callBack;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		preparedListener = listener;
	}

	/**
	 * Loads a local file or a URL without starting it.
	 */
	public void setVideoPath(String path) {
		// Cleared so the controls show a zero duration until the new video is prepared.
		ready = false;
		suspended = false;
		videoView.setVideoPath(path);
		updateControls();
	}

	/**
	 * Loads a local file or a URL and plays it once it is prepared.
	 */
	public void setMediaUrl(String path) {
		setVideoPath(path);
		start();
	}

	public void start() {
		videoView.start();
		scheduleProgress();
	}

	public void pause() {
		videoView.pause();
		updateControls();
	}

	public void seekTo(int ms) {
		// seeking is raised only once prepared, because the listener that clears it is attached in
		// onPrepared. A flag raised earlier would never be cleared.
		if (ready) {
			seeking = true;
		}
		videoView.seekTo(ms);
		updateControls();
	}

	/**
	 * Seeks to ms and plays; before the video is prepared again both happen once it is.
	 */
	public void resumeFrom(int ms) {
		seekTo(ms);
		start();
	}

	public boolean isReady() {
		return ready;
	}

	public boolean isPlaying() {
		return videoView.isPlaying();
	}

	public boolean isSeeking() {
		// Also true while the user drags the bar, before any seek is made.
		return seeking || dragging;
	}

	public int getCurrentPosition() {
		return videoView.getCurrentPosition();
	}

	/**
	 * Length of the video, or -1 while it is not prepared.
	 */
	public int getCurrentDuration() {
		return videoView.getDuration();
	}

	public void setUserVisibleHint(boolean visible) {
		// Only pauses; becoming visible again does not restart playback.
		if (!visible && isPlaying()) {
			pause();
		}
	}

	/**
	 * Frees the decoder while the screen is away; restore() opens the video again.
	 */
	public void suspend() {
		videoView.suspend();
		suspended = true;
		// ready drops so the controls show a zero duration until the video is prepared again after
		// restore.
		ready = false;
		updateControls();
	}

	public boolean isSuspended() {
		return suspended;
	}

	public void restore() {
		// Without a prior suspend this does nothing.
		if (suspended) {
			suspended = false;
			videoView.resume();
		}
	}

	public void stopPlayback() {
		videoView.stopPlayback();
		ready = false;
		updateControls();
	}

	public void release() {
		// The updater is removed first so no refresh runs against the stopped player.
		removeCallbacks(progressUpdater);
		videoView.stopPlayback();
		ready = false;
	}

	public boolean isFullScreen() {
		// Without an attached activity this is always false, and toggleFullScreen does nothing.
		return activity != null && activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	}

	/**
	 * Brings the controls in line with the orientation, after a configuration change.
	 */
	public void adjustLayout() {
		fullScreenButton.setSelected(isFullScreen());
		requestLayout();
	}

	private void toggleFullScreen() {
		if (activity == null) {
			return;
		}
		// Flips between portrait and landscape requests. The callback comes after adjustLayout, so
		// it sees the button already updated.
		activity.setRequestedOrientation(isFullScreen() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		adjustLayout();
		if (fullScreenCallBack != null) {
			fullScreenCallBack.onFullScreenChanged();
		}
	}

	private void scheduleProgress() {
		// Removing first keeps at most one updater chain, so repeated start calls do not speed up
		// the refresh.
		removeCallbacks(progressUpdater);
		post(progressUpdater);
	}

	private void updateControls() {
		// getDuration can be -1, so it is clamped; before prepare the bar and label show 0.
		int duration = ready ? Math.max(videoView.getDuration(), 0) : 0;
		int position = videoView.getCurrentPosition();
		// While the user drags, the bar is left alone so the thumb is not pulled back; the label
		// still updates.
		if (!dragging) {
			seekBar.setMax(duration);
			seekBar.setProgress(position);
		}
		timeView.setText(formatTime(position) + "/" + formatTime(duration));
		playButton.setImageResource(isPlaying() ? R.drawable.jalnorio_mediaplayer_pause : R.drawable.jalnorio_mediaplayer_play);
	}

	private static String formatTime(int ms) {
		// Minutes are not wrapped into hours: 3725000 ms gives 62:05.
		int seconds = ms / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}

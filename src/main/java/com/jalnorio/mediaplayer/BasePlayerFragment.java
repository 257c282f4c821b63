/*
 * Builds the stream player UI around a JalnorioMediaPlayer. onCreate creates the player and
 * registers the fragment as its listener, and onCreateView binds the surface and controls. The
 * listener callbacks then keep the hint, play icon, time and seek bar current. Full screen is a
 * static flag in PlayerCore, shared by every player in the process, and the activity orientation
 * is set from it. onViewCreated and updateBufferingHint are empty hooks; the player is paused in
 * onPause and released in onDestroy.
 */
package com.jalnorio.mediaplayer;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Stream player fragment: the picture, a hint over it, and a control bar (container) with play
 * button, seek bar, time and full-screen button.
 */
public class BasePlayerFragment extends Fragment implements JalnorioMediaPlayer.PlayerListener
{
	protected View rootView;
	protected ImageView playButton;
	protected JalnorioMediaPlayer player;
	protected View container;
	protected TextView timeView;
	private SeekBar seekBar;
	private boolean seeking;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		player=JalnorioMediaPlayer.PlayerFactory.create(getActivity());
		player.setListener(this);
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup parent,Bundle savedInstanceState)
	{
		rootView=inflater.inflate(R.layout.jalnorio_mediaplayer_layout, parent, false);
		SurfaceView surfaceView=(SurfaceView)rootView.findViewById(R.id.surface_view);
		// The surface holder is handed over before any stream is opened; PlayerCore reads it when
		// it configures the video decoder.
		player.setDisplay(surfaceView.getHolder());
		container=rootView.findViewById(R.id.controller);
		playButton=(ImageView)rootView.findViewById(R.id.play_button);
		timeView=(TextView)rootView.findViewById(R.id.time_view);
		seekBar=(SeekBar)rootView.findViewById(R.id.seek_bar);
		playButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(player.isPlaying())
					player.pause();
				else
					player.start();
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar bar,int progress,boolean fromUser)
			{
			}
			@Override
			public void onStartTrackingTouch(SeekBar bar)
			{
				seeking=true;
			}
			@Override
			public void onStopTrackingTouch(SeekBar bar)
			{
				seeking=false;
				// seeking is cleared before the seek so the next status may move the bar again.
				player.seekTo(bar.getProgress());
			}
		});
		rootView.findViewById(R.id.full_screen_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The static flag is flipped first, then read back for both the orientation and
				// the button state.
				PlayerCore.setFullScreen(!PlayerCore.isFullScreen());
				getActivity().setRequestedOrientation(PlayerCore.isFullScreen()?ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				v.setSelected(PlayerCore.isFullScreen());
				updatePlayIcon();
			}
		});
		onViewCreated();
		updatePlayIcon();
		return rootView;
	}
	/**
	 * Called once the views are found.
	 */
	public void onViewCreated()
	{
	}
	/**
	 * Opens the stream (the URL of its JSON description) and plays it once it is ready.
	 */
	public void setVideoPath(String url)
	{
		// While preparing, start only records that playback is wanted. PlayerCore switches to
		// PLAYING once the tracks are ready.
		player.setDataSource(url);
		player.prepare();
		player.start();
	}
	public void updatePlayIcon()
	{
		if(playButton==null)
			return;
		playButton.setImageResource(player.isPlaying()?R.drawable.jalnorio_mediaplayer_pause:R.drawable.jalnorio_mediaplayer_play);
	}
	public void updateBufferingHint()
	{
	}
	public String formatSpeed(long bytesPerSecond)
	{
		// Kilobytes use integer division: 1536 gives 1KB/s, while 1572864 gives 1.5MB/s.
		if(bytesPerSecond<1024)
			return bytesPerSecond+"B/s";
		if(bytesPerSecond<1024*1024)
			return bytesPerSecond/1024+"KB/s";
		return String.format(Locale.US, "%.1fMB/s", bytesPerSecond/(1024.0*1024.0));
	}
	private static String formatTime(long ms)
	{
		long seconds=ms/1000;
		return String.format(Locale.US, "%02d:%02d", seconds/60, seconds%60);
	}
	@Override
	public void onStateChanged(JalnorioMediaPlayer p)
	{
		// Callbacks are posted to the main thread and can arrive before the view exists.
		if(rootView==null)
			return;
		JalnorioMediaPlayer.PlayerState state=p.getState();
		// The download hint shows only while preparing or buffering.
		boolean waiting=state==JalnorioMediaPlayer.PlayerState.Preparing||state==JalnorioMediaPlayer.PlayerState.Buffering;
		rootView.findViewById(R.id.download_hint).setVisibility(waiting?View.VISIBLE:View.GONE);
		updatePlayIcon();
		updateBufferingHint();
	}
	@Override
	public void onStatus(JalnorioMediaPlayer p)
	{
		if(rootView==null)
			return;
		// The label is frozen while buffering and keeps its last value.
		if(p.getState()!=JalnorioMediaPlayer.PlayerState.Buffering)
			timeView.setText(formatTime(p.getCurrentPosition())+"/"+formatTime(p.getDuration()));
		// The bar is not moved while the user drags it; durations and positions are cast to int
		// for it.
		if(!seeking)
		{
			seekBar.setMax((int)p.getDuration());
			seekBar.setProgress((int)p.getCurrentPosition());
		}
		updateBufferingHint();
	}
	@Override
	public void onPause()
	{
		player.pause();
		super.onPause();
	}
	@Override
	public void onDestroy()
	{
		player.release();
		super.onDestroy();
	}
}

/*
 * Plays a stream from its description with several threads meeting on the object lock. Public
 * calls come from the UI thread. prepare starts a ServerPollThread, whose onResult creates the
 * PlayerSampleSource and an engine thread. The engine calls step under the lock about every 10 ms:
 * it advances positionUs by wall time while PLAYING, moves the state on, and feeds and drains each
 * Track. Listener callbacks are always posted to the main looper. Only the thread held in engine
 * keeps running, so clearing that field ends it.
 */
package com.jalnorio.mediaplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;

import org.json.JSONObject;

/**
 * The stream player. The data source names the stream's JSON description on its server,
 * {"duration": ms, "flv": path of the FLV file on that server}; ServerPollThread fetches it, then
 * a thread of its own plays the FLV through PlayerSampleSource, decoding with MediaCodec to the
 * display and to an AudioTrack. The clock runs in the source's time, where the playback rate is
 * already applied. A track whose decoder cannot be had is still read in time, without output.
 */
@TargetApi(16)
class PlayerCore extends JalnorioMediaPlayer implements ServerPollThread.ResultListener, Runnable
{
	private static final String TAG="JalnorioMediaPlayer";
	/** Media needed past the position before playback goes on after buffering. */
	private static final long REBUFFER_US=1000000;
	/** How far ahead of the clock decoded audio is handed to the AudioTrack. */
	private static final long AUDIO_LEAD_US=100000;
	private static final long STATUS_INTERVAL_MS=500;
	/**
	 * Static, so one flag is shared by every player and fragment in the process.
	 */
	private static boolean fullScreen;

	private class Track
	{
		final int index;
		final boolean video;
		MediaCodec codec;
		/**
		 * Starts at 1 MiB and is replaced by a larger one when a format asks for more input.
		 */
		ByteBuffer buffer=ByteBuffer.allocate(1024*1024);
		final MediaCodec.BufferInfo info=new MediaCodec.BufferInfo();
		/** A sample read from the source waits in buffer; size -1 is the end of the stream. */
		boolean held;
		int size;
		long timeUs;
		int flags;
		boolean inputEnded,ended;
		/**
		 * Index of a decoded output buffer held until it is due; -1 when none is held.
		 */
		int outputIndex=-1;
		Track(int index,String mimeType)
		{
			this.index=index;
			video=mimeType.startsWith("video/");
		}
	}

	/** Set when the data source names its server: no lookup is needed then. */
	ServerPool staticServerPool;
	private final Context context;
	private final Handler handler=new Handler(Looper.getMainLooper());
	private PlayerListener listener;
	private SurfaceHolder display;
	private volatile PlayerState state=PlayerState.Idle;
	private String streamPath;
	private String mediaPath;
	private long duration;
	private double playbackRate=1.0;
	private BlackServerList blackServerList;
	private ServerPollThread pollThread;
	private Thread engine;
	private PlayerSampleSource source;
	private boolean sourcePrepared;
	private Track[] tracks;
	private AudioTrack audioTrack;
	private boolean playWhenReady;
	private long positionUs;
	private long lastTick;
	private long lastStatus;
	private final com.google.a.a.p formatHolder=new com.google.a.a.p();
	private final com.google.a.a.q sampleHolder=new com.google.a.a.q();

	PlayerCore(Context context)
	{
		this.context=context;
	}
	static boolean isFullScreen()
	{
		return fullScreen;
	}
	static void setFullScreen(boolean full)
	{
		fullScreen=full;
	}
	SharedPreferences getPreferences()
	{
		return context.getSharedPreferences("jalnorio_mediaplayer", Context.MODE_PRIVATE);
	}
	synchronized BlackServerList getBlackServerList()
	{
		if(blackServerList==null)
			blackServerList=new BlackServerList(this);
		return blackServerList;
	}
	/**
	 * The fetch threads wait while this is true.
	 */
	boolean isPaused()
	{
		return state==PlayerState.Paused;
	}
	String getStreamPath()
	{
		return streamPath;
	}
	String getMediaPath()
	{
		return mediaPath;
	}
	/**
	 * No lookup servers are configured: the data source names the stream server.
	 */
	ServerPool getLookupPool()
	{
		return null;
	}
	synchronized double getPlaybackRate()
	{
		return playbackRate;
	}
	@Override
	public synchronized long getDuration()
	{
		return duration;
	}
	@Override
	public synchronized void setListener(PlayerListener listener)
	{
		this.listener=listener;
	}
	@Override
	public synchronized void setDisplay(SurfaceHolder holder)
	{
		display=holder;
	}
	@Override
	public synchronized void setDataSource(String url)
	{
		try
		{
			URL u=new URL(url);
			// Only the scheme and authority make the server, and getFile keeps the path and query
			// as the stream path. A malformed URL leaves streamPath as it was, so a first prepare
			// then does nothing.
			staticServerPool=new ServerPool(this, new String[]{u.getProtocol()+"://"+u.getAuthority()+"/"});
			streamPath=u.getFile();
		}
		catch (MalformedURLException ex)
		{
			Log.d(TAG, "MalformedURL:"+url);
		}
	}
	@Override
	public synchronized void prepare()
	{
		// Runs only from Idle with a stream path, so a second call while Preparing starts no
		// second poll.
		if(streamPath==null||state!=PlayerState.Idle)
			return;
		setState(PlayerState.Preparing);
		pollThread=new ServerPollThread(this, this);
		pollThread.start();
	}
	@Override
	public void onResult(JSONObject result)
	{
		synchronized(this)
		{
			// A result arriving after stop finds pollThread cleared and is dropped.
			if(pollThread==null)
				return;
			String flv=result.optString("flv", null);
			if(flv==null)
				throw new IllegalArgumentException("no flv in "+result);
			duration=result.optLong("duration");
			mediaPath=flv;
			pollThread=null;
			// The source starts at the current position, so a seek made while preparing sets where
			// playback begins.
			source=new PlayerSampleSource(positionUs/1000, this);
			sourcePrepared=false;
			engine=new Thread(this, "JalnorioMediaPlayer");
			engine.start();
		}
	}
	@Override
	public synchronized void start()
	{
		// Before Prepared only playWhenReady is recorded; step moves to PLAYING once the tracks
		// are set up.
		playWhenReady=true;
		// Playing again after the end rewinds to zero first.
		if(state==PlayerState.PlaybackCompleted)
			seekInternal(0);
		if(state==PlayerState.Prepared||state==PlayerState.Paused||state==PlayerState.PlaybackCompleted)
			setState(PlayerState.PLAYING);
	}
	@Override
	public synchronized void pause()
	{
		playWhenReady=false;
		// Buffering also goes to Paused, which step never leaves on its own.
		if(state==PlayerState.PLAYING||state==PlayerState.Buffering)
			setState(PlayerState.Paused);
	}
	@Override
	public synchronized void stop()
	{
		playWhenReady=false;
		if(pollThread!=null)
		{
			pollThread.cancel();
			pollThread=null;
		}
		// The engine thread ends once it is no longer the engine.
		engine=null;
		if(source!=null)
		{
			source.d();
			source=null;
		}
		if(tracks!=null)
			for(Track t:tracks)
				releaseCodec(t);
		tracks=null;
		sourcePrepared=false;
		releaseAudioTrack();
		// The position goes back to zero and the state to Idle, so prepare can run again with the
		// same streamPath.
		positionUs=0;
		setState(PlayerState.Idle);
	}
	@Override
	public synchronized void release()
	{
		stop();
		listener=null;
		display=null;
	}
	@Override
	public synchronized void seekTo(long ms)
	{
		seekInternal(ms);
		// A seek after the end leaves the player Paused instead of finished.
		if(state==PlayerState.PlaybackCompleted)
			setState(PlayerState.Paused);
	}
	private void seekInternal(long ms)
	{
		// Without a source only the position is stored, and onResult later starts the source
		// there.
		positionUs=ms*1000;
		if(source!=null)
		{
			source.b(positionUs);
			if(tracks!=null)
				for(Track t:tracks)
					resetTrack(t);
		}
	}
	@Override
	public synchronized long getCurrentPosition()
	{
		// A source started at 10000 ms, a clock at 20000 ms and a rate of 2 give (20000 - 10000) *
		// 2 + 10000 = 30000.
		long start=source!=null?source.startMs:positionUs/1000;
		return (long)((positionUs/1000-start)*playbackRate)+start;
	}
	@Override
	public boolean isPlaying()
	{
		return playWhenReady&&(state==PlayerState.PLAYING||state==PlayerState.Buffering);
	}
	@Override
	public PlayerState getState()
	{
		return state;
	}
	@Override
	public synchronized void setPlaybackRate(double rate)
	{
		// The position is taken at the old rate, before the change.
		long position=getCurrentPosition();
		playbackRate=rate;
		// The source scales times from its start, so it starts again at the new rate.
		if(source!=null)
			seekInternal(position);
	}
	@Override
	public synchronized long getDownloadSpeed()
	{
		return source!=null?source.getDownloadSpeed():0;
	}
	private void setState(PlayerState newState)
	{
		if(state==newState)
			return;
		state=newState;
		// Resetting lastTick keeps time spent before the change from counting in the new state.
		lastTick=SystemClock.elapsedRealtime();
		// The AudioTrack plays only in PLAYING and is paused in every other state.
		if(audioTrack!=null)
		{
			if(newState==PlayerState.PLAYING)
				audioTrack.play();
			else if(audioTrack.getPlayState()==AudioTrack.PLAYSTATE_PLAYING)
				audioTrack.pause();
		}
		notifyListener(false);
	}
	private void notifyListener(final boolean status)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// The listener is read when the post runs, so notifications still pending after
				// release are dropped.
				PlayerListener l=listener;
				if(l==null)
					return;
				if(status)
					l.onStatus(PlayerCore.this);
				else
					l.onStateChanged(PlayerCore.this);
			}
		});
	}
	@Override
	public void run()
	{
		while(true)
		{
			synchronized(this)
			{
				// stop clears this field, and the old thread returns at its next turn.
				if(engine!=Thread.currentThread())
					return;
				try
				{
					step();
				}
				catch (IOException ex)
				{
					// An IOException is logged and the next step tries again.
					Log.d(TAG, Log.getStackTraceString(ex));
				}
			}
			try
			{
				// The sleep is outside the lock so UI calls get in between steps; an interrupt
				// ends the thread.
				Thread.sleep(10);
			}
			catch (InterruptedException ex)
			{
				return;
			}
		}
	}
	private void step() throws IOException
	{
		long now=SystemClock.elapsedRealtime();
		// The clock advances only while PLAYING, by elapsed wall time.
		if(state==PlayerState.PLAYING)
			positionUs+=(now-lastTick)*1000;
		lastTick=now;
		// Until source.a() returns true nothing else happens. Then the tracks are set up once and
		// the state becomes Prepared, with decoding starting on the next step.
		if(!sourcePrepared)
		{
			if(!source.a())
				return;
			sourcePrepared=true;
			tracks=new Track[source.b()];
			for(int i=0;i<tracks.length;i++)
			{
				tracks[i]=new Track(i, source.a(i).a);
				source.a(i, positionUs);
			}
			setState(PlayerState.Prepared);
			return;
		}
		if(state==PlayerState.Prepared&&playWhenReady)
			setState(PlayerState.PLAYING);
		// Leaving PLAYING checks the current position, but coming back needs REBUFFER_US more, so
		// the state does not flip back and forth at the edge of the data.
		if(state==PlayerState.PLAYING&&!source.a(positionUs))
			setState(PlayerState.Buffering);
		else if(state==PlayerState.Buffering&&source.a(positionUs+REBUFFER_US))
			setState(PlayerState.PLAYING);
		boolean ended=true;
		for(Track t:tracks)
		{
			try
			{
				feed(t);
				drain(t);
			}
			catch (RuntimeException ex)
			{
				Log.d(TAG, "decoder failed: "+ex);
				// A decoder that throws is released. feed then keeps taking the track's samples as
				// time passes, without output.
				releaseCodec(t);
			}
			ended&=t.ended;
		}
		// Completion needs every track ended and only counts while PLAYING.
		if(ended&&state==PlayerState.PLAYING)
		{
			playWhenReady=false;
			setState(PlayerState.PlaybackCompleted);
		}
		// Status goes out at most every 500 ms.
		if(now-lastStatus>=STATUS_INTERVAL_MS)
		{
			lastStatus=now;
			notifyListener(true);
		}
	}
	/**
	 * Moves samples from the source to the decoder, or without a decoder takes each one when the
	 * clock reaches it.
	 */
	private void feed(Track t) throws IOException
	{
		// Runs until input ends or the track must wait; a held sample survives to the next step.
		while(!t.inputEnded)
		{
			if(!t.held)
			{
				t.buffer.clear();
				// The shared sampleHolder is pointed at this track's buffer, and its fields are
				// cleared before each read.
				sampleHolder.e=t.buffer;
				sampleHolder.f=0;
				sampleHolder.g=0;
				int result=source.a(t.index, positionUs, formatHolder, sampleHolder, false);
				// A result of -2 ends this turn, -5 resets the track, and -4 reconfigures the
				// decoder from formatHolder. -1 stores an end marker, and anything else is kept as
				// a sample.
				if(result==-2)
					return;
				if(result==-5)
				{
					resetTrack(t);
					continue;
				}
				if(result==-4)
				{
					configure(t, formatHolder.a.b);
					continue;
				}
				t.held=true;
				t.size=result==-1?-1:sampleHolder.f;
				t.timeUs=sampleHolder.h;
				t.flags=sampleHolder.g;
			}
			// Without a decoder, a sample is held until the clock reaches it and then discarded.
			if(t.codec==null)
			{
				if(t.size<0)
				{
					t.inputEnded=t.ended=true;
				}
				else if(t.timeUs>positionUs)
					return;
				t.held=false;
				continue;
			}
			int index=t.codec.dequeueInputBuffer(0);
			// When no input buffer is free, the held sample waits for the next step.
			if(index<0)
				return;
			if(t.size<0)
			{
				t.codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
				t.inputEnded=true;
			}
			else
			{
				ByteBuffer input=t.codec.getInputBuffers()[index];
				input.clear();
				t.buffer.flip();
				input.put(t.buffer);
				// Bit 1 of the sample flags becomes the sync frame flag.
				t.codec.queueInputBuffer(index, 0, t.size, t.timeUs, (t.flags&1)!=0?MediaCodec.BUFFER_FLAG_SYNC_FRAME:0);
			}
			t.held=false;
		}
	}
	/**
	 * Renders the decoded video frames that are due, and writes the audio that is due to the
	 * AudioTrack.
	 */
	private void drain(Track t)
	{
		while(t.codec!=null)
		{
			if(t.outputIndex<0)
			{
				int index=t.codec.dequeueOutputBuffer(t.info, 0);
				// A new audio output format replaces the AudioTrack so it matches the decoder's
				// rate and channels.
				if(index==MediaCodec.INFO_OUTPUT_FORMAT_CHANGED&&!t.video)
				{
					releaseAudioTrack();
					createAudioTrack(t.codec.getOutputFormat());
					continue;
				}
				if(index==MediaCodec.INFO_OUTPUT_FORMAT_CHANGED||index==MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
					continue;
				if(index<0)
					return;
				t.outputIndex=index;
			}
			boolean last=(t.info.flags&MediaCodec.BUFFER_FLAG_END_OF_STREAM)!=0;
			// Video is due at its presentation time, while audio may be written up to 100 ms
			// early. An end-of-stream buffer is always taken at once.
			if(!last&&t.info.presentationTimeUs>positionUs+(t.video?0:AUDIO_LEAD_US))
				return;
			// Frames are rendered only when a display is set; otherwise they are dropped.
			if(t.video)
				t.codec.releaseOutputBuffer(t.outputIndex, display!=null);
			else
			{
				if(audioTrack!=null&&t.info.size>0)
				{
					ByteBuffer output=t.codec.getOutputBuffers()[t.outputIndex];
					// The PCM is copied out of the decoder buffer from its offset before the
					// buffer is released.
					byte[] pcm=new byte[t.info.size];
					output.position(t.info.offset);
					output.get(pcm);
					audioTrack.write(pcm, 0, pcm.length);
				}
				t.codec.releaseOutputBuffer(t.outputIndex, false);
			}
			t.outputIndex=-1;
			if(last)
			{
				t.ended=true;
				return;
			}
		}
	}
	private void configure(Track t,MediaFormat format)
	{
		releaseCodec(t);
		// Grown before the next read so a sample up to that size fits.
		if(format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)&&format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)>t.buffer.capacity())
			t.buffer=ByteBuffer.allocate(format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
		MediaCodec codec=null;
		try
		{
			codec=MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
			// Only video gets the surface, and only when a display is set.
			codec.configure(format, t.video&&display!=null?display.getSurface():null, null, 0);
			codec.start();
			t.codec=codec;
			if(!t.video&&audioTrack==null)
				createAudioTrack(format);
		}
		catch (Exception ex)
		{
			// On failure the track has no decoder and is read in time without output.
			Log.d(TAG, "no decoder for "+format+": "+ex);
			if(codec!=null&&t.codec==null)
				codec.release();
		}
	}
	private void createAudioTrack(MediaFormat format)
	{
		int rate=format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
		int channels=format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)==1?AudioFormat.CHANNEL_OUT_MONO:AudioFormat.CHANNEL_OUT_STEREO;
		int size=AudioTrack.getMinBufferSize(rate, channels, AudioFormat.ENCODING_PCM_16BIT);
		// Uses twice the minimum buffer and 16-bit PCM; any channel count other than 1 is treated
		// as stereo.
		audioTrack=new AudioTrack(AudioManager.STREAM_MUSIC, rate, channels, AudioFormat.ENCODING_PCM_16BIT, size*2, AudioTrack.MODE_STREAM);
		if(state==PlayerState.PLAYING)
			audioTrack.play();
	}
	private void releaseAudioTrack()
	{
		if(audioTrack!=null)
		{
			audioTrack.release();
			audioTrack=null;
		}
	}
	/**
	 * After a seek: drops what the track holds and flushes its decoder and the AudioTrack.
	 */
	private void resetTrack(Track t)
	{
		t.held=false;
		t.inputEnded=t.ended=false;
		t.outputIndex=-1;
		try
		{
			if(t.codec!=null)
				t.codec.flush();
		}
		catch (RuntimeException ex)
		{
			// If flush fails the decoder is dropped and the track goes on without output.
			releaseCodec(t);
		}
		if(!t.video&&audioTrack!=null)
		{
			// The AudioTrack is paused and flushed so audio from before the seek is not heard,
			// then restarted if playing.
			audioTrack.pause();
			audioTrack.flush();
			if(state==PlayerState.PLAYING)
				audioTrack.play();
		}
	}
	private void releaseCodec(Track t)
	{
		if(t.codec!=null)
		{
			try
			{
				t.codec.stop();
			}
			catch (RuntimeException ex)
			{
				Log.d(TAG, "stop: "+ex);
			}
			// release runs even when stop fails.
			t.codec.release();
			t.codec=null;
		}
		t.outputIndex=-1;
	}
}

/*
 * Runs as a fetch thread that fills two concurrent queues, one of audio tags and one of video
 * tags, so another thread can take tags while the download goes on. It first resolves the stream
 * servers. It then reads one HTTP response after another until the stream ends or the loader is
 * cancelled. Progress is published through the volatile fields infoLoaded, headerLoaded,
 * bufferedTime and finished. Downloaded bytes feed speedMeter, and bufferedBytes caps how much
 * queued data the reader lets build up.
 */
package com.jalnorio.mediaplayer;

import android.util.Log;

import com.jalnorio.flv.AudioTag;
import com.jalnorio.flv.VideoTag;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Downloads the FLV stream from startTime (ms) and splits it into audio and video tags. The
 * server is asked with "?start=ms" and sends the FLV header, the sequence headers and the tags
 * from there on with their own timestamps. A broken download goes on at the last buffered tag on
 * the next server.
 */
class MediaLoader extends ServerFetcher
{
	static final int STREAM_READ_TIMEOUT=10000;
	/**
	 * Reading pauses while more than 8 MiB of tag bodies are counted as buffered.
	 */
	static final long MAX_BUFFERED_BYTES=8*1024*1024;

	static class MediaInfo
	{
		private final boolean audio,video;
		MediaInfo(boolean audio,boolean video)
		{
			this.audio=audio;this.video=video;
		}
		boolean hasAudio()
		{
			return audio;
		}
		boolean hasVideo()
		{
			return video;
		}
	}
	final ConcurrentLinkedQueue<AudioTag> audioQueue=new ConcurrentLinkedQueue<AudioTag>();
	final ConcurrentLinkedQueue<VideoTag> videoQueue=new ConcurrentLinkedQueue<VideoTag>();
	final SpeedMeter speedMeter=new SpeedMeter();
	volatile MediaInfo mediaInfo;
	/** The FLV header is read, so mediaInfo tells which tracks there are. */
	volatile boolean infoLoaded;
	/** The first tag of each track is queued. */
	volatile boolean headerLoaded;
	volatile boolean finished;
	/** Timestamp of the last queued tag, in ms of media time. */
	volatile long bufferedTime;
	private long bufferedBytes;
	private final long startTime;
	private boolean audioSeen,videoSeen;
	private long lastAudioTime=-1,lastVideoTime=-1;
	private long audioResumeTime=-1,videoResumeTime=-1;
	private int nalLengthSize;

	MediaLoader(PlayerSampleSource source,PlayerCore player,long startTime)
	{
		this.player=player;
		this.startTime=startTime;
		bufferedTime=startTime;
	}
	synchronized void addBufferedBytes(int bytes)
	{
		bufferedBytes+=bytes;
	}
	private synchronized long getBufferedBytes()
	{
		return bufferedBytes;
	}
	@Override
	public void run()
	{
		long from=startTime;
		// An InterruptedException is only logged; the loop ends only through cancelled or a
		// completed stream.
		while(!cancelled)
		{
			try
			{
				// Without a server pool it calls resolveServers and, if there is still none, waits
				// a second before trying again.
				if(serverPool==null)
				{
					resolveServers(player.getStreamPath());
					if(serverPool==null)
						sleep(1000);
					continue;
				}
				if(load(from))
				{
					// Set here too, so a stream that announces a track which never comes still
					// counts as loaded once it ends.
					headerLoaded=true;
					finished=true;
					return;
				}
				if(cancelled)
					break;
				// Tags already queued are skipped when they come again.
				audioResumeTime=lastAudioTime;
				videoResumeTime=lastVideoTime;
				// The request resumes at the newest buffered timestamp, never before startTime. A
				// break after tags up to 42000 ms asks for start=42000 and drops repeated tags at
				// or before the last queued audio and video times.
				from=Math.max(startTime,bufferedTime);
				// Each broken download moves to the next server and waits one second.
				serverPool.nextServer();
				sleep(1000);
			}
			catch (InterruptedException ex)
			{
				Log.d("JalnorioMediaPlayer", "MediaLoader interrupted");
			}
		}
	}
	/**
	 * Reads one response; true when the stream was read to its end.
	 */
	private boolean load(long from) throws InterruptedException
	{
		HttpURLConnection connection=null;
		InputStream stream=null;
		String path=ServerFetcher.normalizePath(player.getMediaPath());
		// Adds start with ? or &, depending on whether the path already has a query.
		String urlStr=serverPool.buildUrl(path)+(path.indexOf('?')<0?"?":"&")+"start="+from;
		try
		{
			connection=(HttpURLConnection)new URL(urlStr).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(STREAM_READ_TIMEOUT);
			if(connection.getResponseCode()!=200)
				return false;
			final long length=connection.getContentLength();
			final long[] count={0};
			// Every byte read is counted for the completeness check and reported to speedMeter.
			stream=new FilterInputStream(new BufferedInputStream(connection.getInputStream()))
			{
				@Override
				public int read() throws IOException
				{
					int b=super.read();
					if(b>=0)
						counted(1);
					return b;
				}
				@Override
				public int read(byte[] buffer,int offset,int len) throws IOException
				{
					int n=super.read(buffer,offset,len);
					if(n>0)
						counted(n);
					return n;
				}
				private void counted(int n)
				{
					count[0]+=n;
					speedMeter.addBytes(n);
				}
			};
			DataInputStream in=new DataInputStream(stream);
			byte[] header=new byte[9];
			in.readFully(header);
			// In bytes 4 to 8, flag 0x04 marks audio and 0x01 video, followed by the big-endian
			// offset of the first tag.
			if(header[0]!='F'||header[1]!='L'||header[2]!='V')
				throw new IOException("not an FLV stream: "+urlStr);
			mediaInfo=new MediaInfo((header[4]&0x04)!=0,(header[4]&0x01)!=0);
			infoLoaded=true;
			int dataOffset=((header[5]&0xff)<<24)|((header[6]&0xff)<<16)|((header[7]&0xff)<<8)|(header[8]&0xff);
			// rest of the header and PreviousTagSize0
			in.readFully(new byte[Math.max(dataOffset-9,0)+4]);
			while(!cancelled)
			{
				// Waits until the count drops back to MAX_BUFFERED_BYTES or below, or the loader
				// is cancelled.
				while(getBufferedBytes()>MAX_BUFFERED_BYTES&&!cancelled)
					sleep(100);
				int type=in.read();
				// An end at a tag boundary counts as complete only when the length is unknown or
				// every byte arrived. A short response is treated as broken and resumed. A stream
				// ending inside a tag makes readFully throw and is also treated as broken.
				if(type==-1)
					return length<0||count[0]==length;
				int size=readUI24(in);
				// The extended byte supplies the top eight bits: 00 10 00 followed by 01 gives
				// 0x01001000.
				long timestamp=readUI24(in)|((long)in.readUnsignedByte()<<24);
				readUI24(in); // stream id
				byte[] data=new byte[size];
				in.readFully(data);
				in.readInt(); // previous tag size
				addTag(type,timestamp,data);
			}
			return false;
		}
		catch (IOException ex)
		{
			Log.d("JalnorioMediaPlayer", "IOException:"+urlStr);
			return false;
		}
		finally
		{
			if(stream!=null)
				try
				{
					stream.close();
				}
				catch(IOException ex){}
			if(connection!=null)
				connection.disconnect();
		}
	}
	private static int readUI24(DataInputStream in) throws IOException
	{
		return (in.readUnsignedByte()<<16)|(in.readUnsignedByte()<<8)|in.readUnsignedByte();
	}
	private void addTag(int type,long timestamp,byte[] data)
	{
		// Empty bodies are dropped because the tag classes read their first byte.
		if(data.length==0)
			return;
		if(type==8)
		{
			AudioTag tag=new AudioTag(timestamp,data);
			// Sequence headers bypass the resume filter, so a resumed response queues them again.
			if(!tag.isSequenceHeader())
			{
				if(timestamp<=audioResumeTime)
					return;
				lastAudioTime=timestamp;
			}
			audioQueue.offer(tag);
			audioSeen=true;
		}
		else if(type==9)
		{
			VideoTag tag=new VideoTag(timestamp,data,nalLengthSize);
			if(tag.getCodecId()==7&&tag.getPacketType()==0)
			{
				// Frames built after this take the new size; each VideoTag keeps the size that was
				// current when it was made.
				nalLengthSize=tag.getNalLengthSize();
			}
			else
			{
				if(timestamp<=videoResumeTime)
					return;
				lastVideoTime=timestamp;
			}
			videoQueue.offer(tag);
			videoSeen=true;
		}
		else
			return; // script data is not used
		// Script data returns before this, so it is neither counted nor timed.
		addBufferedBytes(data.length);
		// bufferedTime only grows, so out-of-order tags do not move it back.
		if(timestamp>bufferedTime)
			bufferedTime=timestamp;
		// mediaInfo is set in load before any tag is read, so it is never null here.
		if((!mediaInfo.hasAudio()||audioSeen)&&(!mediaInfo.hasVideo()||videoSeen))
			headerLoaded=true;
	}
}

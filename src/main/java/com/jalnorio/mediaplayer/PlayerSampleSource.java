/*
 * Adapts FLV audio and video tags from a background MediaLoader into the sample-source interface
 * it implements. a() starts the loader and reports ready once its info and header are loaded;
 * until then loader may be null, so the other methods need a() to have succeeded first. The read
 * method polls the loader's queues and turns changed sequence headers into MediaFormats. It
 * repeats or drops audio frames and skips droppable video frames to follow the playback rate, with
 * timestamps scaled by toUs. b(long) seeks by restarting the loader at the new position and
 * marking a discontinuity for each track.
 */
package com.jalnorio.mediaplayer;

import android.annotation.TargetApi;
import android.media.MediaFormat;

import com.jalnorio.flv.AudioTag;
import com.jalnorio.flv.VideoTag;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

@TargetApi(16)
class PlayerSampleSource implements com.google.a.a.r
{
	long startMs;
	/**
	 * Indexed by track number 0 or 1. Set on seek so the next read of each track returns -5 once.
	 */
	boolean resetPending[]={false,false};
	MediaLoader loader;
	PlayerCore player;
	boolean audioAvailable,videoAvailable;
	int audioTrack;
	int videoTrack;
	boolean prepared;
	boolean audioEnabled;
	boolean videoEnabled;
	boolean readStarted;
	AudioTag lastAudioSample;
	VideoTag lastVideoSample;
	int nalLengthSize;
	int frameCounter;
	long lastVideoTime;
	PlayerSampleSource(long startMs,PlayerCore player)
	{
		// -1 marks an absent track; it never equals a requested track index.
		audioTrack=videoTrack=-1;
		prepared=false;audioEnabled=videoEnabled=true;
		frameCounter=0;
		lastVideoTime=0;
		readStarted=false;
		this.player = player;
		this.startMs=startMs;
	}
	/**
	 * The audio sample still to be repeated, and how many more times it is returned.
	 */
	AudioTag pendingAudio;
	int pendingAudioCount;
	/**
	 * Scales the offset from startMs by the playback rate, then multiplies by 1000. Example:
	 * start 10000, value 14000, rate 2.0 gives (2000+10000)*1000 = 12000000.
	 */
	long toUs(long ms)
	{
		return (long)((ms-startMs)/player.getPlaybackRate()+startMs)*1000;
	}
	@Override
	public boolean a() throws IOException 
	{
		if(prepared)
			return true;
		// A new loader is started when there is none, or when the previous thread ended without
		// finishing.
		if(loader==null||!loader.isAlive()&&!loader.finished)
		{
			loader=new MediaLoader(this, player,startMs);
			loader.start();
		}
		if(loader.infoLoaded&&loader.headerLoaded)
		{
			audioAvailable=loader.mediaInfo.hasAudio();
			videoAvailable=loader.mediaInfo.hasVideo();
			
			// With both streams, audio is track 0 and video track 1. A single stream always takes
			// track 0.
			if(audioAvailable&&videoAvailable)
			{
				audioTrack=0;
				videoTrack=1;
			}
			else
			{
				audioTrack=audioAvailable?0:-1;
				videoTrack=videoAvailable?0:-1;
			}
			prepared=true;
			return true;
		}
			
		return false;
	}

	@Override
	public int b() {
		
		// Track count: 2, 1 or 0.
		return audioAvailable&&videoAvailable?2:((audioAvailable||videoAvailable)?1:0);
	}

	@Override
	public com.google.a.a.s a(int track)
	{
		// The duration is multiplied by 1000, matching the microsecond scale of toUs.
		if(track==audioTrack)
			return new com.google.a.a.s("audio/mp4a-latm", player.getDuration()*1000L);
		else if(track==videoTrack)
			return new com.google.a.a.s("video/avc",player.getDuration()*1000L);
		else
			return null;
	}

	@Override
	public void a(int track, long positionUs)
	{
		// Both flags start true, so enabling a track seeks only if it was disabled before.
		boolean audioWasEnabled=audioEnabled,videoWasEnabled=videoEnabled;
		if(track==audioTrack)
			audioEnabled=true;
		if(track==videoTrack)
			videoEnabled=true;
		if(audioWasEnabled!=audioEnabled||videoWasEnabled!=videoEnabled)
			b(positionUs);
	}

	@Override
	public void b(int track)
	{
		if(track==audioTrack)
			audioEnabled=false;
		if(track==videoTrack)
			videoEnabled=false;
	}

	@Override
	public boolean a(long positionUs) throws IOException {
		// Counts as buffered once the loader's buffered time, converted, passes the position, or
		// the loader has finished.
		return toUs(loader.bufferedTime)>positionUs||loader.finished;
	}

	// Result codes: -1 end of stream, -2 nothing read, -3 sample read, -4 format read, -5 discontinuity
	@Override
	public int a(int track, long positionUs,
			com.google.a.a.p formatHolder, com.google.a.a.q sampleHolder,
			boolean onlyReadDiscontinuity) throws IOException 
	{
		readStarted=true;
		if(resetPending[track])
		{
			resetPending[track]=false;
			return -5;
		}
		if(onlyReadDiscontinuity)
			return -2;
		while(true)
		{
			if(track==audioTrack)
			{
				AudioTag sample=null;
				// Repeats of the last audio frame are served before anything new is polled.
				if(pendingAudioCount>0&&pendingAudio!=null)
				{
					sample=pendingAudio;
					pendingAudioCount--;
					if(pendingAudioCount==0)
						pendingAudio=null;
				}
				else
				{
					sample=loader.audioQueue.poll();
					if(sample==null)
						return loader.finished?-1:-2;
					// The loader's buffered-byte count drops as each sample leaves its queue.
					loader.addBufferedBytes(-sample.data.length);
					if(!sample.isSequenceHeader())
					{
						// Repeat or drop audio frames so the audio follows the playback rate
						frameCounter++;
						pendingAudio=sample;
						// Example at rate 2.0: frame 1 gives floor(0.75)-floor(0.25)=0 and is
						// dropped, frame 2 gives floor(1.25)-floor(0.75)=1, so every second frame
						// plays. At rate 0.5, frame 1 gives 3-1=2 and plays twice.
						pendingAudioCount=(int) (Math.floor(((double)frameCounter+0.5)/player.getPlaybackRate())-Math.floor(((double)frameCounter-0.5)/player.getPlaybackRate()));
						if(pendingAudioCount>0)
							pendingAudio=sample;
						// Loops back so the pending branch returns the frame; with a count of 0
						// the next frame is polled instead. Sequence headers skip this and go on
						// below.
						continue;
					}
				}
				// Only sound format 10 is passed on, the one whose headers become an mp4a-latm
				// format below. Any other format ends this read with -2.
				if(sample.getSoundFormat()!=10)
					return -2;
				if(sample.isSequenceHeader())
				{
					// A header equal to the last one is ignored and the loop reads on. A seek
					// clears lastAudioSample, so the format is sent again afterwards.
					if(lastAudioSample==null||!Arrays.equals(lastAudioSample.data,sample.data))
					{
						lastAudioSample=sample;
						MediaFormat mf=MediaFormat.createAudioFormat("audio/mp4a-latm",44100, 2);
						ByteBuffer bb=ByteBuffer.allocate(1024);
						sample.writeData(bb);
						mf.setByteBuffer("csd-0", bb);
						// Flipped after writing so the buffer's readable range is exactly the
						// header bytes.
						bb.flip();
						formatHolder.a=com.google.a.a.o.a(mf);
						return -4;
					}
				}
				else
				{
					if(sampleHolder.e!=null)
						sampleHolder.f=sample.writeData(sampleHolder.e);
					else
						sampleHolder.f=0;
					sampleHolder.h=toUs(sample.getTimestamp());
					// sync sample
					sampleHolder.g|=1;
					sampleHolder.i=false;
					return -3;
				}
			}
			else if(track==videoTrack)
			{
				VideoTag sample=loader.videoQueue.poll();
				if(sample==null)
					return loader.finished?-1:-2;
				loader.addBufferedBytes(-sample.data.length);
				// Tags with another codec id or packet type are consumed and skipped by the loop.
				if(sample.getCodecId()==7)
				{
					if(sample.getPacketType()==1)
					{
						// A droppable frame is skipped when it would show more than 40 ms behind
						// the position, or within 40*rate ms of the last kept frame. At rate 2 and
						// 40 ms spacing, every other droppable frame goes.
						if(sample.isDroppable()&&(toUs(sample.getTimestamp()+sample.getCompositionTime()+40L)<positionUs||sample.getTimestamp()-lastVideoTime<40*player.getPlaybackRate()))
						{
							continue;
						}
						// Only kept frames move lastVideoTime, so the spacing test measures from
						// the last frame returned.
						lastVideoTime=sample.getTimestamp();
						if(sampleHolder.e!=null)
							sampleHolder.f=sample.writeData(sampleHolder.e,nalLengthSize);
						else
							sampleHolder.f=0;
						// Presentation time is the tag timestamp plus its composition offset.
						sampleHolder.h=toUs(sample.getTimestamp()+sample.getCompositionTime());
						sampleHolder.i=false;
						// key frames are sync samples
						if(sample.getFrameType()==1)
							sampleHolder.g|=1;
						return -3;
					}
					else if(sample.getPacketType()==0)
					{
						if(lastVideoSample==null||!Arrays.equals(lastVideoSample.data,sample.data))
						{
							lastVideoSample=sample;
							// Kept for later frames, which write their data using this length
							// size.
							nalLengthSize=sample.getNalLengthSize();
							AVCConfig config=new AVCConfig(sample.getConfigData());
							MediaFormat mf=MediaFormat.createVideoFormat("video/avc",config.width,config.height);
							ByteBuffer bb=ByteBuffer.allocate(1024);
							sample.writeData(bb);
							mf.setByteBuffer("csd-0", bb);
							// Example: a 1280x720 stream allows 921600-byte inputs.
							mf.setInteger("max-input-size", config.width*config.height);
							bb.flip();
							formatHolder.a=com.google.a.a.o.a(mf);
							return -4;
						}
					}
				}
				
			}
		}
	}

	@Override
	public void b(long positionUs)
	{
		// Nothing happens for a seek to the current start before any read. Otherwise the loader is
		// restarted, and the cleared headers are sent again.
		if(readStarted||startMs!=positionUs/1000)
		{
		startMs=positionUs/1000;
		resetPending[0]=resetPending[1]=true;
		lastAudioSample=null;
		lastVideoSample=null;
		if(loader!=null&&loader.isAlive())
		{
			loader.cancel();
			loader=null;
		}
		loader=new MediaLoader(this, player,startMs);
		loader.start();
		readStarted=false;
		}
	}

	@Override
	public long c() {
		// Returns -3 once loading has finished; otherwise the buffered position in microseconds.
		return loader.finished?-3:toUs(loader.bufferedTime);
	}

	@Override
	public void d() {
		if(loader!=null&&loader.isAlive())
		{
			loader.cancel();
			loader=null;
		}
	}
	public long getDownloadSpeed()
	{
		// Speed is 0 whenever no loader thread is running.
		return loader!=null&&loader.isAlive()?loader.speedMeter.getSpeed():0;
	}
	public ServerFetcher getLoader()
	{
		return loader;
	}
}

/*
 * Estimates download speed from cumulative byte totals sampled about once a second. Snapshots
 * older than 3 seconds are pruned, and the speed is measured from the oldest one left. Both public
 * methods are synchronized, so loading and display threads can share one meter.
 */
package com.jalnorio.mediaplayer;

import java.util.LinkedList;

class SpeedMeter 
{
	class Sample
	{
		long bytes;
		long time;
		Sample(long bytes,long time)
		{
			this.bytes=bytes;this.time=time;
		}
	}
	LinkedList<Sample> samples=new LinkedList<Sample>();
	long lastTime;
	void prune()
	{
		lastTime=System.currentTimeMillis();
		while (samples.size()!=0&&samples.getFirst().time+3000<lastTime)
			samples.removeFirst();
	}
	synchronized void addBytes(int bytes)
	{
		totalBytes+=bytes;
		lastTime=System.currentTimeMillis();
		prune();
		if(samples.size()==0||samples.getLast().time+1000<lastTime)
			samples.offer(new Sample(totalBytes, lastTime));
	}
	synchronized long getSpeed()
	{
		prune();
		// Returns 0 when there is no snapshot or the oldest is from this millisecond, which avoids
		// dividing by zero.
		if(samples.size()==0||samples.getFirst().time==lastTime)
			return 0;
		// Example: oldest snapshot 1000 bytes, now 7000 bytes 2000 ms later, gives 1000*6000/2000
		// = 3000 bytes per second.
		return 1000*(totalBytes-samples.getFirst().bytes)/(lastTime-samples.getFirst().time);
	}
	long totalBytes;
}

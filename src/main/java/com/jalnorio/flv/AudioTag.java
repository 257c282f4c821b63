/*
 * Wraps one FLV audio tag body with its timestamp and reads the codec and packet type from its
 * first bytes.
 */
package com.jalnorio.flv;

import java.nio.ByteBuffer;

/**
 * An FLV audio tag: data holds the tag body, starting with the SoundFormat byte.
 */
public class AudioTag
{
	public final byte[] data;
	private final long timestamp;

	public AudioTag(long timestamp,byte[] data)
	{
		this.timestamp=timestamp;
		this.data=data;
	}
	/**
	 * Returns the high nibble of the first byte; 0xAF gives 10, which isSequenceHeader and
	 * writeData treat as AAC. data must not be empty.
	 */
	public int getSoundFormat()
	{
		return (data[0]>>4)&0x0f;
	}
	/**
	 * AAC packet type 0: the AudioSpecificConfig.
	 */
	public boolean isSequenceHeader()
	{
		return getSoundFormat()==10&&data.length>1&&data[1]==0;
	}
	public long getTimestamp()
	{
		return timestamp;
	}
	/**
	 * Writes the payload after the audio header (two bytes for AAC, one otherwise) and returns
	 * its length.
	 */
	public int writeData(ByteBuffer buffer)
	{
		int offset=getSoundFormat()==10?2:1;
		// Clamped at zero, so a one-byte AAC body writes nothing instead of failing.
		int length=Math.max(data.length-offset,0);
		buffer.put(data,offset,length);
		return length;
	}
}

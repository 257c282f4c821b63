/*
 * Wraps one FLV video tag body and reads its header fields. It turns either an AVC configuration
 * record or a frame of length-prefixed NAL units into start-code form in a ByteBuffer. Frame
 * parsing depends on the NAL length size handed in from the last configuration seen.
 */
package com.jalnorio.flv;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * An FLV video tag: data holds the tag body, starting with the FrameType/CodecID byte. For AVC
 * it goes on with AVCPacketType, a 24-bit composition time and then either the
 * AVCDecoderConfigurationRecord or length-prefixed NAL units.
 */
public class VideoTag
{
	private static final byte[] START_CODE={0,0,0,1};
	public final byte[] data;
	private final long timestamp;
	private final int nalLengthSize;

	/**
	 * nalLengthSize is the NAL length size of the last configuration seen before this tag.
	 */
	public VideoTag(long timestamp,byte[] data,int nalLengthSize)
	{
		this.timestamp=timestamp;
		this.data=data;
		this.nalLengthSize=nalLengthSize;
	}
	public int getFrameType()
	{
		return (data[0]>>4)&0x0f;
	}
	public int getCodecId()
	{
		return data[0]&0x0f;
	}
	public int getPacketType()
	{
		return data.length>1?data[1]&0xff:-1;
	}
	public long getTimestamp()
	{
		return timestamp;
	}
	/**
	 * Signed 24-bit offset in ms from decode to presentation time.
	 */
	public int getCompositionTime()
	{
		if(data.length<5)
			return 0;
		// data[2] is left unmasked so its sign carries into the result: bytes FF FF F6 give -10.
		return ((data[2]<<16)|((data[3]&0xff)<<8)|(data[4]&0xff));
	}
	/**
	 * A disposable inter frame, or an AVC frame whose first NAL unit is not used for reference.
	 */
	public boolean isDroppable()
	{
		if(getFrameType()==3)
			return true;
		if(getCodecId()!=7||getPacketType()!=1||nalLengthSize<1||data.length<=5+nalLengthSize)
			return false;
		// The byte after the first length prefix is that NAL unit's header; 0x60 masks its two
		// nal_ref_idc bits.
		return (data[5+nalLengthSize]&0x60)==0;
	}
	public byte[] getConfigData()
	{
		return Arrays.copyOfRange(data,5,data.length);
	}
	/**
	 * lengthSizeMinusOne+1 from the AVCDecoderConfigurationRecord.
	 */
	public int getNalLengthSize()
	{
		// data[9] is byte 4 of the record, since the record starts at data[5]; a value of 0xFF
		// gives 4.
		return (data[9]&0x03)+1;
	}
	/**
	 * Writes the SPS and PPS of the configuration record, each after a start code, and returns the
	 * number of bytes written.
	 */
	public int writeData(ByteBuffer buffer)
	{
		int start=buffer.position();
		// Offset 10 holds the SPS count in its low five bits. The PPS count follows the last SPS
		// as a full byte, and every set carries a two-byte big-endian length.
		int pos=10;
		for(int set=0;set<2;set++)
		{
			int count=set==0?data[pos++]&0x1f:data[pos++]&0xff;
			for(int i=0;i<count;i++)
			{
				int length=((data[pos]&0xff)<<8)|(data[pos+1]&0xff);
				pos+=2;
				buffer.put(START_CODE);
				buffer.put(data,pos,length);
				pos+=length;
			}
		}
		return buffer.position()-start;
	}
	/**
	 * Writes the length-prefixed NAL units of a frame with start codes and returns the number of
	 * bytes written.
	 */
	public int writeData(ByteBuffer buffer,int nalLengthSize)
	{
		int start=buffer.position();
		int pos=5;
		// Stops once no whole length prefix is left. With size 4, the prefix 00 00 00 0A copies 10
		// bytes, and a final unit cut short copies only what remains.
		while(pos+nalLengthSize<=data.length)
		{
			int length=0;
			for(int i=0;i<nalLengthSize;i++)
				length=(length<<8)|(data[pos+i]&0xff);
			pos+=nalLengthSize;
			length=Math.min(length,data.length-pos);
			buffer.put(START_CODE);
			buffer.put(data,pos,length);
			pos+=length;
		}
		return buffer.position()-start;
	}
}

/*
 * Computes the picture size from the first SPS of an AVC decoder configuration record. The
 * constructor copies the SPS without emulation prevention bytes. parse then walks its fields in
 * order with bit readers that share bitPos, skipping what it does not need and keeping the size
 * and cropping values.
 */
package com.jalnorio.mediaplayer;

/**
 * Picture size read from the first SPS of an AVCDecoderConfigurationRecord.
 */
class AVCConfig
{
	int width;
	int height;
	private byte[] sps;
	private int bitPos;

	AVCConfig(byte[] configData)
	{
		// Offsets 6 and 7 hold the first SPS length, and its bytes start at 8. Data that ends
		// early leaves the rest of sps zero.
		int length=((configData[6]&0xff)<<8)|(configData[7]&0xff);
		// The SPS without its emulation prevention bytes (00 00 03)
		sps=new byte[length];
		int n=0,zeros=0;
		for(int i=8;i<8+length&&i<configData.length;i++)
		{
			int b=configData[i]&0xff;
			// A 03 after two zeros is dropped and the zero count restarts: 00 00 03 01 yields 00
			// 00 01.
			if(zeros>=2&&b==3)
			{
				zeros=0;
				continue;
			}
			zeros=b==0?zeros+1:0;
			sps[n++]=(byte)b;
		}
		parse();
	}
	private int readBit()
	{
		// Reads the most significant bit first.
		int bit=(sps[bitPos>>3]>>(7-(bitPos&7)))&1;
		bitPos++;
		return bit;
	}
	private int readBits(int count)
	{
		int value=0;
		for(int i=0;i<count;i++)
			value=(value<<1)|readBit();
		return value;
	}
	private int readUE()
	{
		int zeros=0;
		while(readBit()==0)
			zeros++;
		// Exp-Golomb: the bits 00111 give two zeros, then 3 + 3 = 6.
		return (1<<zeros)-1+readBits(zeros);
	}
	private int readSE()
	{
		int value=readUE();
		// Maps 1, 2, 3, 4 to 1, -1, 2, -2.
		return (value&1)!=0?(value+1)/2:-(value/2);
	}
	private void parse()
	{
		bitPos=8; // NAL header
		int profile=readBits(8);
		readBits(16); // constraint flags, level
		readUE(); // seq_parameter_set_id
		int chromaFormat=1;
		boolean separateColourPlanes=false;
		// Only these profiles carry the chroma format, bit depths and scaling matrices; all others
		// keep the 4:2:0 default.
		if(profile==100||profile==110||profile==122||profile==244||profile==44||profile==83||profile==86||profile==118||profile==128||profile==138||profile==139||profile==134||profile==135)
		{
			chromaFormat=readUE();
			if(chromaFormat==3)
				separateColourPlanes=readBit()==1;
			readUE(); // bit_depth_luma_minus8
			readUE(); // bit_depth_chroma_minus8
			readBit(); // qpprime_y_zero_transform_bypass_flag
			if(readBit()==1)
			{
				for(int i=0;i<(chromaFormat!=3?8:12);i++)
				{
					if(readBit()==1)
						skipScalingList(i<6?16:64);
				}
			}
		}
		readUE(); // log2_max_frame_num_minus4
		int pocType=readUE();
		if(pocType==0)
			readUE();
		else if(pocType==1)
		{
			readBit();
			readSE();
			readSE();
			int cycle=readUE();
			for(int i=0;i<cycle;i++)
				readSE();
		}
		readUE(); // max_num_ref_frames
		readBit(); // gaps_in_frame_num_value_allowed_flag
		int widthInMbs=readUE()+1;
		int heightInMapUnits=readUE()+1;
		int frameMbsOnly=readBit();
		if(frameMbsOnly==0)
			readBit(); // mb_adaptive_frame_field_flag
		readBit(); // direct_8x8_inference_flag
		int cropLeft=0,cropRight=0,cropTop=0,cropBottom=0;
		if(readBit()==1)
		{
			cropLeft=readUE();
			cropRight=readUE();
			cropTop=readUE();
			cropBottom=readUE();
		}
		// For 4:2:0 progressive, the crop units are 2 by 2. A frame of 120 by 68 macroblocks with
		// cropBottom 4 gives 1920 by 1088 - 8 = 1080.
		int cropUnitX=1,cropUnitY=2-frameMbsOnly;
		if(chromaFormat!=0&&!separateColourPlanes)
		{
			cropUnitX=chromaFormat==3?1:2;
			cropUnitY*=chromaFormat==1?2:1;
		}
		width=widthInMbs*16-(cropLeft+cropRight)*cropUnitX;
		height=(2-frameMbsOnly)*heightInMapUnits*16-(cropTop+cropBottom)*cropUnitY;
	}
	private void skipScalingList(int size)
	{
		int last=8,next=8;
		for(int j=0;j<size;j++)
		{
			// Once a list entry comes out 0, no more deltas are read for that list.
			if(next!=0)
				next=(last+readSE()+256)%256;
			last=next==0?last:next;
		}
	}
}

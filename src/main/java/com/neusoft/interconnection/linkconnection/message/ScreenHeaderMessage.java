/*
 * Holds a 512-byte screen-capture header tagged '!BIN' with dataType 1. It has a common header, a
 * 32-byte mark, seven m-prefixed capture settings from offset 64, and o-prefixed output details
 * from 92 to 207. toBytes writes every field in that order into the shared buffer, and parse reads
 * them back from a given array. The exception is oScreenWidth and oScreenHeight, which parse takes
 * from widthPixels and heightPixels and passes through a table of three known resolutions. The
 * caller must set those two fields before calling parse.
 */
package com.neusoft.interconnection.linkconnection.message;

import com.neusoft.interconnection.utils.ByteUtils;

import java.util.Arrays;

public class ScreenHeaderMessage {
	public char []magic;
	public int dataType;
	public int totalSize;
	public int headerSize;
	public int commonHeaderSize;
	public int requestHeaderSize;
	public int responseHeaderSize;
	public byte []mark;//32
	public int action;
	public int mCaptureWidth;
	public int mCaptureHeight;
	public int mPixelFormat;
	public int mPixelSize;
	public int mEncodingType;
	public int mScreenOrientation;
	public int mScreenDirect;
	public int widthPixels;
	public int heightPixels;
	public int oCaptureDataSize;
	public int oNo;
	public int oScreenWidth;
	public int oScreenHeight;
	public int oScreenPixelFormat;
	public int oScreenPixelSize;
	public int oCaptureWidth;
	public int oCaptureHeight;
	public int oCapturePixelFormat;
	public int oCapturePixelSize;
	public int oCaptureEncodingType;
	public int oScreenOrientation;
	public int oScreenDirect;
	public int oScreenStride;
	public int oScreenSizeBytes;
	public int oScreenFlags;
	public int oCaptureStride;
	public int oCaptureSizeBytes;
	public int oCaptureFlags;
	public int oEncoderFlags;
	public int oEncoderWidth;
	public int oEncoderHeight;
	public int oDisplayId;
	public int oDisplayFlags;
	public int oRotationAngle;
	public int oReserved0;
	public int oReserved1;
	public int oReserved2;
	public int oReserved3;
	/**
	 * These are the rows of parse's resolution table. Each group maps a source width by height, in
	 * either orientation, to a size whose long side becomes that group's targetHeight. Group B
	 * also turns its short side 1080 into targetWidthB, 1088.
	 */
	public int sourceWidthA = 1339;
	public int sourceHeightA = 720;
	public int targetHeightA = 1480;
	public int sourceWidthB = 2008;
	public int sourceHeightB = 1080;
	public int targetHeightB = 2220;
	public int targetWidthB = 1088;
	public int sourceWidthC = 2678;
	public int sourceHeightC = 1440;
	public int targetHeightC = 2960;
	/**
	 * Allocated once at 512 bytes and returned by toBytes without copying. toString prints its
	 * current bytes.
	 */
	byte[] buffer;
	
	/**
	 * Leaves totalSize and action at 0 and the mark as all-zero bytes, whereas the sibling
	 * messages fill the mark with 32 to 63. requestHeaderSize 28 and responseHeaderSize 88 also
	 * differ from their 128.
	 */
	public ScreenHeaderMessage(){
		magic = new char[4];
		magic[0] = '!';
		magic[1] = 'B';
		magic[2] = 'I';
		magic[3] = 'N';
		dataType = 1;
		commonHeaderSize = 64;
		requestHeaderSize = 28;
		responseHeaderSize = 88;
		headerSize = 512;
		buffer = new byte[headerSize];
		mark = new byte[32];
	}
	/**
	 * Writes the o fields in offset order from 92, with oReserved3 last at 204, so the used bytes
	 * end at 208. The rest of the 512 bytes stay zero from the clearing loop.
	 */
	public byte[] toBytes(){
		
		for(int i = 0; i< 512; i++){
			buffer[i] = 0;
		}
		
		buffer[0] = (byte) magic[0];
		buffer[1] = (byte) magic[1];
		buffer[2] = (byte) magic[2];
		buffer[3] = (byte) magic[3];
		
		int index = ByteUtils.writeInt(dataType, buffer, 4);
		index = ByteUtils.writeInt(totalSize, buffer,index);
		index = ByteUtils.writeInt(headerSize, buffer, index);
		index = ByteUtils.writeInt(commonHeaderSize, buffer, index);
		index = ByteUtils.writeInt(requestHeaderSize, buffer, index);
		index = ByteUtils.writeInt(responseHeaderSize, buffer, index);
		index = ByteUtils.writeInt(action, buffer, index);
		int startIndex = index;
		for(int i=0; i<32; i++)
			buffer[startIndex+i] = mark[i];
		// mCaptureWidth lands at 64, matching parse. toBytes writes oScreenWidth and oScreenHeight
		// at 100 and 104, but parse does not read them back from there.
		index = ByteUtils.writeInt(mCaptureWidth , buffer, startIndex + 32);
		index = ByteUtils.writeInt(mCaptureHeight, buffer, index);
		index = ByteUtils.writeInt(mPixelFormat, buffer, index);
		index = ByteUtils.writeInt(mPixelSize, buffer, index);
		index = ByteUtils.writeInt(mEncodingType, buffer, index);
		index = ByteUtils.writeInt(mScreenOrientation, buffer, index);
		index = ByteUtils.writeInt(mScreenDirect, buffer, index);
		index = ByteUtils.writeInt(oCaptureDataSize, buffer, index);
		index = ByteUtils.writeInt(oNo, buffer, index);
		index = ByteUtils.writeInt(oScreenWidth, buffer, index);
		index = ByteUtils.writeInt(oScreenHeight, buffer, index);
		index = ByteUtils.writeInt(oScreenPixelFormat, buffer, index);
		index = ByteUtils.writeInt(oScreenPixelSize, buffer, index);
		index = ByteUtils.writeInt(oCaptureWidth, buffer, index);
		index = ByteUtils.writeInt(oCaptureHeight, buffer, index);
		index = ByteUtils.writeInt(oCapturePixelFormat, buffer, index);
		index = ByteUtils.writeInt(oCapturePixelSize, buffer, index);
		index = ByteUtils.writeInt(oCaptureEncodingType, buffer, index);
		index = ByteUtils.writeInt(oScreenOrientation, buffer, index);
		index = ByteUtils.writeInt(oScreenDirect, buffer, index);
		index = ByteUtils.writeInt(oScreenStride, buffer, index);
		index = ByteUtils.writeInt(oScreenSizeBytes, buffer, index);
		index = ByteUtils.writeInt(oScreenFlags, buffer, index);
		index = ByteUtils.writeInt(oCaptureStride, buffer, index);
		index = ByteUtils.writeInt(oCaptureSizeBytes, buffer, index);
		index = ByteUtils.writeInt(oCaptureFlags, buffer, index);
		index = ByteUtils.writeInt(oEncoderFlags, buffer, index);
		index = ByteUtils.writeInt(oEncoderWidth, buffer, index);
		index = ByteUtils.writeInt(oEncoderHeight, buffer, index);
		index = ByteUtils.writeInt(oDisplayId, buffer, index);
		index = ByteUtils.writeInt(oDisplayFlags, buffer, index);
		index = ByteUtils.writeInt(oRotationAngle, buffer, index);
		index = ByteUtils.writeInt(oReserved0, buffer, index);
		index = ByteUtils.writeInt(oReserved1, buffer, index);
		index = ByteUtils.writeInt(oReserved2, buffer, index);
		index = ByteUtils.writeInt(oReserved3, buffer, index);
		return buffer;
	}
	
	/**
	 * Reads without checking magic or sizes, so buf must reach offset 200 plus its int. Offsets
	 * 100, 104 and 204 are skipped, so oReserved3 keeps its earlier value.
	 */
	public void parse(byte[] buf){

		dataType = ByteUtils.readInt(buf, 4);
		totalSize = ByteUtils.readInt(buf, 8);
		headerSize = ByteUtils.readInt(buf, 12);
		commonHeaderSize = ByteUtils.readInt(buf, 16);
		requestHeaderSize = ByteUtils.readInt(buf, 20);
		responseHeaderSize = ByteUtils.readInt(buf, 24);
		action = ByteUtils.readInt(buf, 28);
		for(int i=0;i< 32; i++){
			mark[i] = buf[32 + i];
		}
		
		mCaptureWidth = ByteUtils.readInt(buf, 64);
		mCaptureHeight = ByteUtils.readInt(buf, 68);
		mPixelFormat = ByteUtils.readInt(buf, 72);
		mPixelSize = ByteUtils.readInt(buf, 76);
		mEncodingType = ByteUtils.readInt(buf, 80);
		mScreenOrientation = ByteUtils.readInt(buf, 84);
		mScreenDirect = ByteUtils.readInt(buf, 88);
		oCaptureDataSize = ByteUtils.readInt(buf, 92);
		oNo = ByteUtils.readInt(buf, 96);
		// widthPixels and heightPixels are 0 unless set beforehand. In that case no table row
		// matches and both screen fields end up as 0.
		oScreenWidth = widthPixels;
		oScreenHeight = heightPixels;
		// Map known screen resolutions (either orientation) to their output size
		if(sourceWidthA == oScreenWidth && sourceHeightA == oScreenHeight){
			// For example, 1339 by 720 becomes 1480 by 720, so only the long side is widened.
			oScreenWidth = targetHeightA;
			oScreenHeight = sourceHeightA;
		}else if(sourceHeightA == oScreenWidth && sourceWidthA == oScreenHeight){
			// Portrait 720 by 1339 becomes 720 by 1480.
			oScreenWidth = sourceHeightA;
			oScreenHeight = targetHeightA;
		}else if(sourceWidthB == oScreenWidth && sourceHeightB == oScreenHeight){
			// 2008 by 1080 becomes 2220 by 1088, so here both sides change.
			oScreenWidth = targetHeightB;
			oScreenHeight = targetWidthB;
			
		}else if(sourceHeightB == oScreenWidth && sourceWidthB == oScreenHeight){
			// Portrait 1080 by 2008 becomes 1088 by 2220.
			oScreenWidth = targetWidthB;
			oScreenHeight = targetHeightB;
		}else if(sourceWidthC == oScreenWidth && sourceHeightC == oScreenHeight){
			// 2678 by 1440 becomes 2960 by 1440.
			oScreenWidth = targetHeightC;
			oScreenHeight = sourceHeightC;
		}else if(sourceHeightC == oScreenWidth && sourceWidthC == oScreenHeight){
			// Portrait 1440 by 2678 becomes 1440 by 2960. Sizes outside the table keep widthPixels
			// and heightPixels unchanged.
			oScreenWidth = sourceHeightC;
			oScreenHeight = targetHeightC;
		}
		// Resumes the fixed offsets at 108, after the two ints at 100 and 104 that parse skips.
		oScreenPixelFormat = ByteUtils.readInt(buf, 108);
		oScreenPixelSize = ByteUtils.readInt(buf, 112);
		oCaptureWidth = ByteUtils.readInt(buf, 116);
		oCaptureHeight = ByteUtils.readInt(buf, 120);
		oCapturePixelFormat =  ByteUtils.readInt(buf, 124);
		oCapturePixelSize = ByteUtils.readInt(buf, 128);
		oCaptureEncodingType = ByteUtils.readInt(buf, 132);
		oScreenOrientation = ByteUtils.readInt(buf, 136);
		oScreenDirect = ByteUtils.readInt(buf, 140);
		oScreenStride = ByteUtils.readInt(buf, 144);
		oScreenSizeBytes = ByteUtils.readInt(buf, 148);
		oScreenFlags = ByteUtils.readInt(buf, 152);
		oCaptureStride = ByteUtils.readInt(buf, 156);
		oCaptureSizeBytes = ByteUtils.readInt(buf, 160);
		oCaptureFlags = ByteUtils.readInt(buf, 164);
		oEncoderFlags = ByteUtils.readInt(buf, 168);
		oEncoderWidth = ByteUtils.readInt(buf, 172);
		oEncoderHeight = ByteUtils.readInt(buf, 176);
		oDisplayId = ByteUtils.readInt(buf, 180);
		oDisplayFlags = ByteUtils.readInt(buf, 184);
		oRotationAngle = ByteUtils.readInt(buf, 188);
		oReserved0 = ByteUtils.readInt(buf, 192);
		oReserved1 = ByteUtils.readInt(buf, 196);
		oReserved2 = ByteUtils.readInt(buf, 200);
	}
	
	
	@Override
	public String toString() {
		// Includes the whole 512-byte buffer as toBytes last filled it, or all zeros if toBytes
		// never ran, along with both magic and mark.
		return "ScreenHeader [format=" + Arrays.toString(magic) + ", dataType=" + dataType
				+ ", totalsize=" + totalSize + ", headersize=" + headerSize
				+ ", commonHeaderSize=" + commonHeaderSize
				+ ", requestHeaderSize=" + requestHeaderSize
				+ ", responseHeaderSize=" + responseHeaderSize + ", action="
				+ action + ", mark=" + Arrays.toString(mark)
				+ ", mCaptureWidth=" + mCaptureWidth + ", mCaptureHeight="
				+ mCaptureHeight + ", mPixelFormat=" + mPixelFormat
				+ ", mPixelSize=" + mPixelSize + ", mEncodingType="
				+ mEncodingType + ", mScreenOrientation=" + mScreenOrientation
				+ ", mScreenDirect=" + mScreenDirect + ", widthPixels="
				+ widthPixels + ", heightPixels=" + heightPixels
				+ ", oCaptureDataSize=" + oCaptureDataSize + ", oNo=" + oNo
				+ ", oScreenWidth=" + oScreenWidth + ", oScreenHeight="
				+ oScreenHeight + ", oScreenPixelFormat=" + oScreenPixelFormat
				+ ", oScreenPixelSize=" + oScreenPixelSize
				+ ", oCaptureWidth=" + oCaptureWidth + ", oCaptureHeight="
				+ oCaptureHeight + ", oCapturePixelFormat="
				+ oCapturePixelFormat + ", oCapturePixelSize="
				+ oCapturePixelSize + ", oCaptureEncodingType="
				+ oCaptureEncodingType + ", oScreenOrientation="
				+ oScreenOrientation + ", oScreenDirect=" + oScreenDirect
				+ ", buffer=" + Arrays.toString(buffer) + "]";
	}
	/**
	 * Returns the value parse read from offset 80, or whatever was assigned to the field directly.
	 */
	public int getEncodingType() {
		return this.mEncodingType;
	}

}

/*
 * Builds and reads a fixed 512-byte message tagged '!BIN', made of seven header ints, a 32-byte
 * mark, then timeStamp and cmd. toBytes fills the object's own buffer and returns it, and parse
 * copies the header ints, mark, timeStamp, cmd and screenCaptureSupport from a given array into
 * the fields. The constructor must run first because it allocates buffer and mark.
 */
package com.neusoft.interconnection.linkconnection.message;

import com.neusoft.interconnection.utils.ByteUtils;

public class MirrorSupportMessage {
	public char []magic; //4
	public int dataType;
	public int totalSize;
	public int headerSize;
	public int commonHeaderSize;
	public int requestHeaderSize;
	public int responseHeaderSize;
	/**
	 * The constructor fills this with the bytes 32 through 63, and toBytes copies it just after
	 * action, to offsets 32-63.
	 */
	public byte []mark;//32
	public int timeStamp;
	public int action;
	public int cmd;
	public int screenCaptureSupport;
	public int ret;
	byte[] buffer;
	
	
	public MirrorSupportMessage(){
		magic = new char[4];
		magic[0] = '!';
		magic[1] = 'B';
		magic[2] = 'I';
		magic[3] = 'N';
		dataType = 0;
		headerSize = 512;
		this.totalSize = 512;
		this.commonHeaderSize = 64;
		this.requestHeaderSize = 128;
		this.responseHeaderSize = 128;
		buffer = new byte[headerSize];
		mark = new byte[32];
		for(byte i=0; i<32;i++){
			mark[i] = (byte) (i+32);
		}

	}
	
	/**
	 * Returns the internal buffer itself, not a copy, so a later call rewrites bytes a caller may
	 * still hold. Zeroing all 512 bytes first keeps values from an earlier call out of the gaps
	 * between fields.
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
		// index is 32 here, the offset parse reads the mark from, because magic takes 0-3 and the
		// seven ints take 4-31.
		int startIndex = index;
		for(byte i=0; i<32; i++)
			buffer[startIndex+i] = mark[i];
		index = ByteUtils.writeInt(timeStamp , buffer, startIndex + 32);
		index = ByteUtils.writeInt(cmd, buffer, index);
		// ret is stored at a fixed offset
		index = ByteUtils.writeInt(ret, buffer, 192);
		return buffer;
	}
	
	/**
	 * Reads fixed offsets without checking magic or the size fields, so buf must reach past offset
	 * 72. ret is never read here and keeps its old value.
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
		timeStamp = ByteUtils.readInt(buf, 64);
		cmd = ByteUtils.readInt(buf, 68);
		screenCaptureSupport = ByteUtils.readInt(buf, 72);

	}
	
	
	@Override
	public String toString() {
		return "MirrorSupport [dataType=" + dataType + ", totalsize="
				+ totalSize + ", headersize=" + headerSize
				+ ", commonHeaderSize=" + commonHeaderSize
				+ ", requestHeaderSize=" + requestHeaderSize + ", ret=" + ret
				+ ", responseHeaderSize=" + responseHeaderSize + ", action="
				+ action + ", timeStamp=" + timeStamp + ", cmd=" + cmd
				+ ", sreenCaptureSupport=" + screenCaptureSupport + "]";
	}

}

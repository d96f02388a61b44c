/*
 * Converts a 512-byte '!BIN' message to and from fields holding status, cmd, value and ret.
 * getBuffer and parse use matching offsets: status at 64, cmd at 68, value at 72 and ret at 192,
 * after the common header and a 32-byte mark. Both methods log action, cmd, value and ret.
 */
package com.neusoft.interconnection.linkconnection.message;

import com.neusoft.interconnection.utils.ByteUtils;
import com.neusoft.interconnection.utils.LogUtils2;

public class PlayStatusMessage {
	public char []magic; 
	public int dataType;
	public int totalSize;
	public int headerSize;//512
	public int commonHeaderSize;
	public int requestHeaderSize;
	public int responseHeaderSize;//128 
	public byte []mark;
	public int status;
	public int action;
	public int cmd;
	public int value;
	public int ret;
	byte[] buffer;
	
	public PlayStatusMessage(){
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
	 * Zeroes and refills the single buffer field on every call and returns it, so a caller keeping
	 * the array sees it change on the next call.
	 */
	public byte[] getBuffer(){
		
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
		// startIndex is 32, just after action at 28, and the 32 mark bytes end at 63.
		int startIndex = index;
		for(int i=0; i<32; i++)
			buffer[startIndex+i] = mark[i];
		index = ByteUtils.writeInt(status , buffer, startIndex + 32);
		index = ByteUtils.writeInt(cmd, buffer, index);
		index = ByteUtils.writeInt(value, buffer, index);
		// ret is stored at a fixed offset
		index = ByteUtils.writeInt(ret, buffer, 192);
		LogUtils2.log("PlayStatus getBuffer action:"+action+",cmd:"+cmd+",value:"+value+",ret:"+ret);
		return buffer;
	}
	
	/**
	 * Fills every field except magic from buf, which must reach offset 192 plus the int read
	 * there. The '!BIN' tag and the size fields are taken as they come, without checks.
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
		status = ByteUtils.readInt(buf, 64);
		cmd = ByteUtils.readInt(buf, 68);
		value = ByteUtils.readInt(buf, 72);
		ret = ByteUtils.readInt(buf, 192);
		LogUtils2.log("PlayStatus setValueByBuffer action:"+action+",cmd:"+cmd+",value:"+value+",ret:"+ret);
	}

	
}

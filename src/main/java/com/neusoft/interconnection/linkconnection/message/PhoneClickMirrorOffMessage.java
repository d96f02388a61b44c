/*
 * Produces a 512-byte '!BIN' message whose constructor presets mode 1, action 2, cmd 19, value 0
 * and ret 0, so it can be sent without setting any fields. toBytes lays out the same header and
 * mark as the sibling messages, then mode, cmd and value, and logs what it wrote.
 */
package com.neusoft.interconnection.linkconnection.message;

import com.neusoft.interconnection.utils.ByteUtils;
import com.neusoft.interconnection.utils.LogUtils2;

public class PhoneClickMirrorOffMessage {
	
	public char []magic; //4
	public int dataType;
	public int totalSize;//512
	public int headerSize;//512
	public int commonHeaderSize;
	public int requestHeaderSize;
	public int responseHeaderSize;
	public byte []mark;//32
	public int mode;
	public int cmd;
	public int value;
	public int action;//2
	public int ret;
	byte[] buffer;
	
	public PhoneClickMirrorOffMessage(){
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
		// Sized from headerSize, while toBytes clears a fixed 512 bytes, so the two agree only
		// while headerSize stays 512.
		buffer = new byte[headerSize];
		mark = new byte[32];
		for(byte i=0; i<32;i++){
			mark[i] = (byte) (i+32);
		}
		mode = 1;
		action = 2;
		cmd = 19;
		value = 0;
		ret = 0; 
		
		LogUtils2.log("PhoneClickMirrOff() 构造函数");
	}
	
	
	/**
	 * Returns the shared buffer field rather than a copy, and every call refills it from scratch.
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
		// mode goes at offset 64 (32 + 32), then cmd at 68 and value at 72, ahead of ret at 192.
		index = ByteUtils.writeInt(mode , buffer, startIndex + 32);
		index = ByteUtils.writeInt(cmd, buffer, index);
		index = ByteUtils.writeInt(value, buffer, index);
		// ret is stored at a fixed offset
		index = ByteUtils.writeInt(ret, buffer, 192);
		LogUtils2.log("PhoneClickMirrOff getBuffer action:"+action+",cmd:"+cmd+",value"+value+",ret:"+ret);
		return buffer;
	}

}

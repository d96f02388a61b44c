/*
 * Builds and decodes a 512-byte upgrade packet headed by !BIN. The constructor sets default header
 * values, action 2, cmd 13, value 5 and a 32-byte key. toBytes writes them into one reused buffer,
 * and fromBytes reads the same offsets back: action at 28, the key at 32 to 63, reserved, cmd and
 * value at 64, 68 and 72, and ret at 192.
 */
package com.neusoft.interconnection.linkconnection.message;

import com.neusoft.interconnection.utils.ByteUtils;
import com.neusoft.interconnection.utils.LogUtils2;

public class UpgradeMessage {
	public char[] magic = new char[4];
	public int headerLength = 0;
	public int bufferSize = 512;
	public int maxPacketSize = 512;
	public int flags = 0x40;
	public int frameSize = 128;
	public int frameCount = 128;
	public int action;
	public byte[] key;
	public int reserved;
	public int cmd;
	public int value;

	public int ret;
	/**
	 * toBytes returns this field rather than a copy, so every call reuses and overwrites the same
	 * 512 bytes.
	 */
	byte[] buffer;

	public UpgradeMessage() {
		magic[0] = '!';
		magic[1] = 'B';
		magic[2] = 'I';
		magic[3] = 'N';
		bufferSize = 512;
		maxPacketSize = bufferSize;
		flags = 0x40;
		frameSize = 128;
		frameCount = 128;
		action = 2;
		cmd = 13;
		value = 5;
		buffer = new byte[bufferSize];
		key = new byte[32];
		for (byte i = 0; i < 32; i++) {
			key[i] = (byte) (i + 32);
		}

	}

	public byte[] toBytes() {
		for (int i = 0; i < 512; i++) {
			buffer[i] = 0;
		}
		int idx = 0;
		// Each char is cast to a byte, so only its low eight bits are written; the four magic
		// characters fill offsets 0 to 3.
		buffer[idx++] = (byte) magic[0];
		buffer[idx++] = (byte) magic[1];
		buffer[idx++] = (byte) magic[2];
		buffer[idx++] = (byte) magic[3];
		idx = ByteUtils.writeInt(headerLength, buffer, idx);
		idx = ByteUtils.writeInt(maxPacketSize, buffer, idx);
		idx = ByteUtils.writeInt(bufferSize, buffer, idx);
		idx = ByteUtils.writeInt(flags, buffer, idx);
		idx = ByteUtils.writeInt(frameSize, buffer, idx);
		idx = ByteUtils.writeInt(frameCount, buffer, idx);
		idx = ByteUtils.writeInt(action, buffer, idx);

		for (int i = 0; i < 32; i++) {
			buffer[idx + i] = key[i];
		}
		idx += 32;
		idx = ByteUtils.writeInt(reserved, buffer, idx);
		idx = ByteUtils.writeInt(cmd, buffer, idx);
		idx = ByteUtils.writeInt(value, buffer, idx);
		// result code is stored at a fixed offset
		idx = 192;
		idx = ByteUtils.writeInt(ret, buffer, idx);
		LogUtils2.log("sendupgradeMsgtToCar action:"+action+",cmd:"+cmd+",value:"+value+",ret:"+ret);
		return buffer;
	}

   public void fromBytes(byte[] buffer) {
    	// The offsets mirror toBytes. The magic is not checked, the key loop needs at least 64
    	// input bytes, and the read of ret reaches offset 192.
    	headerLength = ByteUtils.readInt(buffer, 4);
    	maxPacketSize = ByteUtils.readInt(buffer, 8);
    	bufferSize = ByteUtils.readInt(buffer, 12);
    	flags = ByteUtils.readInt(buffer, 16);
    	frameSize = ByteUtils.readInt(buffer, 20);
    	frameCount = ByteUtils.readInt(buffer, 24);
		action = ByteUtils.readInt(buffer, 28);


    	for (int i = 0; i < 32; i++) {
    		key[i] = buffer[32 + i];
    	}

    	// 32 + 32 is the end of the key, that is 32 header bytes plus 32 key bytes, so reserved
    	// sits at 64, cmd at 68 and value at 72.
    	reserved = ByteUtils.readInt(buffer, 32 + 32 + 0); 
    	cmd = ByteUtils.readInt(buffer, 32 + 32 + 4); 
		value = ByteUtils.readInt(buffer, 32 + 32 + 8);
		ret = ByteUtils.readInt(buffer, 192);
    }
}

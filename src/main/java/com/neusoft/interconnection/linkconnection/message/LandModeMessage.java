/*
 * Serializes and parses a 512-byte land-mode message with the heartbeat layout: tag, seven header
 * ints, 32-byte mark, timestamp, cmd, value and ret at offset 192. An isValue int is written
 * directly after ret. setCallback sets ret and isValue, and toBytes then writes them. parse reads
 * every field except isValue, so isValue keeps whatever was set earlier.
 */
package com.neusoft.interconnection.linkconnection.message;

import com.neusoft.interconnection.utils.ByteUtils;
import com.neusoft.interconnection.utils.LogUtils2;

public class LandModeMessage {
	public char[] format;
	public int dataType;
	public int blockSize;
	public int totalSize;
	public int commonHeaderSize;
	public int requestHeaderSize;
	public int responseHeaderSize;
	public int action;
	public int cmd;
	public int value;
	public byte[] mark;
	public int timeStamp;
	public int ret;
	public int isValue;

	byte[] buffer;

	/**
	 * action, cmd, value, timeStamp, ret and isValue are left at 0 here.
	 */
	public LandModeMessage() {
		this.format = new char[4];
		this.format[0] = (char) 33;
		this.format[1] = (char) 66;
		this.format[2] = (char) 73;
		this.format[3] = (char) 78;
		this.dataType = 0;
		this.blockSize = 512;
		this.totalSize = 512;
		this.commonHeaderSize = 64;
		this.requestHeaderSize = 128;
		this.responseHeaderSize = 128;
		this.buffer = new byte[512];
		this.mark = new byte[32];

		for (byte i = 0; i < this.mark.length; i = (byte) (i + 1)) {
			this.mark[i] = (byte) (i + 32);
		}

		LogUtils2.log("LandMode() 构造函数");
	}

	/**
	 * Returns the internal buffer, which the next toBytes zeroes and rewrites.
	 */
	public byte[] toBytes() {
		for (int i = 0; i < this.buffer.length; i++) {
			this.buffer[i] = 0;
		}

		this.buffer[0] = (byte) this.format[0];
		this.buffer[1] = (byte) this.format[1];
		this.buffer[2] = (byte) this.format[2];
		this.buffer[3] = (byte) this.format[3];

		int n = 4;
		n = ByteUtils.writeInt(this.dataType, this.buffer, n);
		n = ByteUtils.writeInt(this.totalSize, this.buffer, n);
		n = ByteUtils.writeInt(this.blockSize, this.buffer, n);
		n = ByteUtils.writeInt(this.commonHeaderSize, this.buffer, n);
		n = ByteUtils.writeInt(this.requestHeaderSize, this.buffer, n);
		n = ByteUtils.writeInt(this.responseHeaderSize, this.buffer, n);

		n = ByteUtils.writeInt(this.action, this.buffer, n);

		int j = 0;
		while (j < this.mark.length) {
			this.buffer[(n + j)] = this.mark[j];
			j = (byte) (j + 1);
		}

		n += 32;
		n = ByteUtils.writeInt(this.timeStamp, this.buffer, n);
		n = ByteUtils.writeInt(this.cmd, this.buffer, n);
		n = ByteUtils.writeInt(this.value, this.buffer, n);
		// Writing ret at 192 returns the offset just after it, so isValue follows ret rather than
		// value.
		n = ByteUtils.writeInt(this.ret, this.buffer, 192);

		ByteUtils.writeInt(this.isValue, this.buffer, n);

		LogUtils2.log("getBuffer action:" + this.action + ",cmd:" + this.cmd
				+ ",value:" + this.value + ",ret:" + this.ret);

		return this.buffer;
	}

	/**
	 * Only stores the two values; nothing is sent until toBytes runs.
	 */
	public void setCallback(int ret, int isValue) {
		this.ret = ret;
		this.isValue = isValue;
		LogUtils2.log("setCallback ret:" + this.ret + ",isValue:" + this.isValue);
	}

	/**
	 * Updates fields only, not the internal buffer, and buffer must extend past offset 192.
	 */
	public void parse(byte[] buffer) {
		int n = 4;
		this.dataType = ByteUtils.readInt(buffer, n);
		n += 4;
		this.totalSize = ByteUtils.readInt(buffer, n);
		n += 4;
		this.blockSize = ByteUtils.readInt(buffer, n);
		n += 4;
		this.commonHeaderSize = ByteUtils.readInt(buffer, n);
		n += 4;
		this.requestHeaderSize = ByteUtils.readInt(buffer, n);
		n += 4;
		this.responseHeaderSize = ByteUtils.readInt(buffer, n);
		n += 4;
		this.action = ByteUtils.readInt(buffer, n);

		// The mark begins after the tag and seven ints: 4 + 7 × 4 = 32.
		n = 32;
		int j = 0;
		while (j < 32) {
			this.mark[j] = buffer[(n + j)];
			j = (byte) (j + 1);
		}

		n += 32;
		this.timeStamp = ByteUtils.readInt(buffer, n);
		n += 4;
		this.cmd = ByteUtils.readInt(buffer, n);
		n += 4;
		this.value = ByteUtils.readInt(buffer, n);
		n = 192;
		this.ret = ByteUtils.readInt(buffer, n);
		LogUtils2.log("setValueByBuffer action:" + this.action + ",cmd:"
				+ this.cmd + ",value:" + this.value + ",ret:" + this.ret);
	}
}

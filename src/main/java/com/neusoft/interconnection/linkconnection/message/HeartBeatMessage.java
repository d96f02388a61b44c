/*
 * Serializes and parses a 512-byte heartbeat message: tag, seven header ints, a 32-byte mark,
 * timestamp, cmd and value, with the error code ret at fixed offset 192. toBytes and parse use the
 * same offsets for the same fields, so a parsed message serializes back to those values. setRet
 * changes the code written by the next toBytes. The single buffer is zeroed and rewritten on every
 * toBytes call.
 */
package com.neusoft.interconnection.linkconnection.message;

import java.util.Arrays;

import com.neusoft.interconnection.utils.ByteUtils;

public class HeartBeatMessage {
	public char[] format;
	public int dataType;//数据包类型
	public int totalSize;//本次数据包实际大小
	/**
	 * Occupies the third int slot, offset 12, where the other messages put blockSize.
	 */
	public int headerSize;//头数据包大小
	public int commonHeaderSize;// 共通头大小
	public int requestHeaderSize;// 请求头大小
	public int responseHeaderSize;// 响应头大小
	public int action;// 命令
	public int cmd;// 对应命令
	public int value;// 参数值
	public byte[] mark;// 保留
	public int timeStamp;// 时间戳
	public int ret;// 错误码
	byte[] buffer;

	/**
	 * Sets only the tag, sizes and mark; action, cmd, value, timeStamp and ret stay 0 until
	 * assigned or filled by parse.
	 */
	public HeartBeatMessage() {
		this.format = new char[4];
		this.format[0] = (char) 33;
		this.format[1] = (char) 66;
		this.format[2] = (char) 73;
		this.format[3] = (char) 78;
		this.dataType = 0;
		this.headerSize = 512;
		this.totalSize = 512;
		this.commonHeaderSize = 64;
		this.requestHeaderSize = 128;
		this.responseHeaderSize = 128;
		this.buffer = new byte[512];
		this.mark = new byte[32];

		for (byte i = 0; i < this.mark.length; i = (byte) (i + 1)) {
			this.mark[i] = (byte) (i + 32);
		}
	}

	/**
	 * Returns the internal buffer, not a copy, so the next toBytes overwrites what a caller holds.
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
		n = ByteUtils.writeInt(this.headerSize, this.buffer, n);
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

		// ret sits outside the run of sequential fields, so the bytes from the end of value up to
		// 192 stay zero.
		ByteUtils.writeInt(this.ret, this.buffer, 192);

		return this.buffer;
	}

	/**
	 * The parameter shadows the field, so only the fields change and the internal buffer is
	 * untouched. Offsets run 4 to 28 in steps of 4, the mark sits at 32, then 64, 68, 72 and 192.
	 */
	public void parse(byte[] buffer) {
		int n = 4;
		this.dataType = ByteUtils.readInt(buffer, n);
		n += 4;
		this.totalSize = ByteUtils.readInt(buffer, n);
		n += 4;
		this.headerSize = ByteUtils.readInt(buffer, n);
		n += 4;
		this.commonHeaderSize = ByteUtils.readInt(buffer, n);
		n += 4;
		this.requestHeaderSize = ByteUtils.readInt(buffer, n);
		n += 4;
		this.responseHeaderSize = ByteUtils.readInt(buffer, n);
		n += 4;
		this.action = ByteUtils.readInt(buffer, n);

		// The mark begins right after the tag and seven ints: 4 + 7 × 4 = 32.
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
	}

	@Override
	public String toString() {
		return "HeartBeatMsg [format=" + Arrays.toString(this.format)
				+ ", totalsize=" + this.totalSize + ", headersize="
				+ this.headerSize + ", dataType=" + this.dataType + ", action="
				+ this.action + ", cmd=" + this.cmd + ", value=" + this.value
				+ ", commonHeaderSize=" + this.commonHeaderSize
				+ ", requestHeaderSize=" + this.requestHeaderSize
				+ ", responseHeaderSize=" + this.responseHeaderSize + ", mark="
				+ Arrays.toString(this.mark) + ", TimeStamp=" + this.timeStamp
				+ ", ret=" + this.ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}
}

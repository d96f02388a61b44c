/*
 * Builds a fixed 512-byte status message. It carries the shared tag, size fields, action and mark,
 * then timestamp, cmd, value, the device's Android SDK level and an integratorServer code, plus
 * ret at a fixed offset. buildBuffer zeroes and refills one reused buffer on each call and logs
 * the values it wrote.
 */
package com.neusoft.interconnection.linkconnection.message;

import android.os.Build;

import com.neusoft.interconnection.utils.ByteUtils;
import com.neusoft.interconnection.utils.LogUtils2;

public class AppStatusMessage {
	/**
	 * Static, so every instance shares it; each constructor overwrites it with
	 * Build.VERSION.SDK_INT.
	 */
	public static int androidVersion;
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
	/**
	 * ret and timeStamp are not set by the constructor, so they are written as 0 until assigned.
	 */
	public int ret;
	public int integratorServer;
	byte[] buffer;

	public AppStatusMessage() {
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
		this.action = 2;
		this.cmd = 1;
		this.value = 1;
		this.buffer = new byte[512];
		this.mark = new byte[32];

		for (byte i = 0; i < this.mark.length; i = (byte) (i + 1)) {
			this.mark[i] = (byte) (i + 32);
		}
		androidVersion = Build.VERSION.SDK_INT;
		integratorServer = 2;
		LogUtils2.log("new AppStatus  AppStatus versionAndroid:"
				+ androidVersion);
	}

	/**
	 * Returns the internal buffer itself, so a later call overwrites bytes a caller may still
	 * hold.
	 */
	public byte[] buildBuffer() {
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
		while (j < 32) {
			this.buffer[(n + j)] = this.mark[j];
			j = (byte) (j + 1);
		}

		n += 32;

		// These five ints follow straight on from where the mark ends, each write's returned
		// offset placing the next.
		n = ByteUtils.writeInt(this.timeStamp, this.buffer, n);
		n = ByteUtils.writeInt(this.cmd, this.buffer, n);
		n = ByteUtils.writeInt(this.value, this.buffer, n);
		n = ByteUtils.writeInt(androidVersion, this.buffer, n);
		n = ByteUtils.writeInt(this.integratorServer, this.buffer, n);

		// ret goes to fixed offset 192 rather than after integratorServer, so the bytes in between
		// stay zero.
		ByteUtils.writeInt(this.ret, this.buffer, 192);

		LogUtils2.log("action:" + this.action + ",cmd:" + this.cmd + ",value:"
				+ this.value + ",versionAndroid:" + androidVersion
				+ ",integrator_server:" + this.integratorServer + ",ret:"
				+ this.ret);

		return this.buffer;
	}
}

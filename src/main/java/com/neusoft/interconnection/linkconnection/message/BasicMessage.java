/*
 * Builds and reads a minimal 512-byte message holding only the tag, dataType, totalSize and
 * commonHeaderSize. blockSize is kept as a field but never written. buildBuffer and parseBuffer
 * use matching offsets 4, 8 and 64.
 */
package com.neusoft.interconnection.linkconnection.message;

import com.neusoft.interconnection.utils.ByteUtils;

public class BasicMessage {
	public char[] format;
	public int dataType;
	public int commonHeaderSize;
	public int totalSize;
	public int blockSize;
	byte[] buffer;

	public BasicMessage() {
		this.format = new char[4];
		this.format[0] = (char) 33;
		this.format[1] = (char) 66;
		this.format[2] = (char) 73;
		this.format[3] = (char) 78;
		this.dataType = 99;
		this.blockSize = 512;
		this.totalSize = 512;
		this.commonHeaderSize = 64;
		this.buffer = new byte[512];
	}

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

		// commonHeaderSize goes to fixed offset 64, not after totalSize, so the bytes between them
		// stay zero.
		n = ByteUtils.writeInt(this.commonHeaderSize, this.buffer, 64);

		return this.buffer;
	}

	/**
	 * The tag at 0..3 is not read or checked, and data must extend past offset 64.
	 */
	public void parseBuffer(byte[] data) {
		int n = 4;
		this.dataType = ByteUtils.readInt(data, n);
		n += 4;
		this.totalSize = ByteUtils.readInt(data, n);
		n = 64;
		this.commonHeaderSize = ByteUtils.readInt(data, n);
	}
}

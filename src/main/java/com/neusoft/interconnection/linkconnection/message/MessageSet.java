/*
 * Holds three extended messages that share the common tag and header layout but end in eleven
 * shorts instead of ints. The constructor gives primaryMessage action 1 and secondaryMessage
 * action 8. spareMessage keeps action 0 and is the only one reachable through a public getter,
 * since the other two are package-private. ExtendedMessage is an inner class, so each instance
 * belongs to its enclosing MessageSet.
 */
package com.neusoft.interconnection.linkconnection.message;

import com.neusoft.interconnection.utils.ByteUtils;

public class MessageSet {
	public class ExtendedMessage {
		public char[] format;
		public int dataType;
		public int totalSize;
		public int blockSize;
		public int commonHeaderSize;
		public int requestHeaderSize;
		public int responseHeaderSize;
		public int action;
		/**
		 * Left all zeros, because this constructor does not fill the mark.
		 */
		public byte[] mark;
		/**
		 * messageType is serialized, but the ten param fields are only filled by parse;
		 * buildBuffer writes fixed values in their slots.
		 */
		public short messageType;
		public short param1;
		public short param2;
		public short param3;
		public short param4;
		public short param5;
		public short param6;
		public short param7;
		public short param8;
		public short param9;
		public short param10;
		byte[] buffer;

		/**
		 * action is left 0 here; MessageSet sets it for two of its three instances.
		 */
		ExtendedMessage() {
			this.format = new char[4];
			this.format[0] = (char) 33;
			this.format[1] = (char) 66;
			this.format[2] = (char) 73;
			this.format[3] = (char) 78;
			this.dataType = 2;
			this.totalSize = 512;
			this.blockSize = 512;
			this.commonHeaderSize = 64;
			this.requestHeaderSize = 2;
			this.responseHeaderSize = 0;
			this.buffer = new byte[512];
			this.mark = new byte[32];
			this.messageType = 2;
		}

		/**
		 * Returns the internal buffer. After the 64-byte common part come messageType and ten
		 * fixed shorts, 22 bytes ending at offset 86, and the rest stays zero.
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
			while (j < this.mark.length) {
				this.buffer[(n + j)] = this.mark[j];
				j = (byte) (j + 1);
			}

			n += 32;
			n = ByteUtils.writeShort(this.messageType, this.buffer, n);
			// These constants fill the ten param slots in order, so each becomes what parse reads
			// back as param1 through param10.
			n = ByteUtils.writeShort(Short.MIN_VALUE, this.buffer, n);
			n = ByteUtils.writeShort((short) 511, this.buffer, n);
			n = ByteUtils.writeShort((short) 1023, this.buffer, n);
			n = ByteUtils.writeShort((short) 511, this.buffer, n);
			n = ByteUtils.writeShort((short) 0, this.buffer, n);
			n = ByteUtils.writeShort((short) -32766, this.buffer, n);
			n = ByteUtils.writeShort((short) 799, this.buffer, n);
			n = ByteUtils.writeShort((short) 512, this.buffer, n);
			n = ByteUtils.writeShort((short) 127, this.buffer, n);
			n = ByteUtils.writeShort((short) 0, this.buffer, n);

			return this.buffer;
		}

		/**
		 * Reads the header and the eleven shorts into fields, then copies the first counts bytes
		 * of the input into this message's own buffer. counts must not exceed 512 or
		 * buffer.length, and 0 copies nothing. A later buildBuffer zeroes and overwrites that
		 * copy.
		 */
		public void parse(byte[] buffer, int counts) {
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
			this.messageType = ByteUtils.readShort(buffer, n);
			n += 2;
			this.param1 = ByteUtils.readShort(buffer, n);
			n += 2;
			this.param2 = ByteUtils.readShort(buffer, n);
			n += 2;
			this.param3 = ByteUtils.readShort(buffer, n);
			n += 2;
			this.param4 = ByteUtils.readShort(buffer, n);
			n += 2;
			this.param5 = ByteUtils.readShort(buffer, n);
			n += 2;
			this.param6 = ByteUtils.readShort(buffer, n);
			n += 2;
			this.param7 = ByteUtils.readShort(buffer, n);
			n += 2;
			this.param8 = ByteUtils.readShort(buffer, n);
			n += 2;
			this.param9 = ByteUtils.readShort(buffer, n);
			n += 2;
			this.param10 = ByteUtils.readShort(buffer, n);

			int i = 0;
			while (i < counts) {
				this.buffer[i] = buffer[i];
				i++;
			}
		}
	}

	/**
	 * Package-private, so code outside this package reaches only the spare message.
	 */
	ExtendedMessage primaryMessage = new ExtendedMessage();
	ExtendedMessage secondaryMessage = new ExtendedMessage();
	private ExtendedMessage spareMessage;

	public MessageSet() {
		this.primaryMessage.action = 1;
		this.secondaryMessage.action = 8;
		this.spareMessage = new ExtendedMessage();
	}

	public ExtendedMessage getSpareMessage() {
		return this.spareMessage;
	}
}

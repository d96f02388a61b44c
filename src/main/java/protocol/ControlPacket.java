/*
 * Packs and unpacks a 16-byte control header: four header characters, a session id, a length and
 * five one-byte fields. toBytes fills a buffer owned by the object and returns that same array, so
 * each call overwrites the bytes a caller got from the previous call. parse reads a received array
 * at the indexes toBytes writes and stores the values through the setters, so getters reflect the
 * last parse or set.
 */
package protocol;

import com.neusoft.interconnection.utils.ByteUtils;

public class ControlPacket {

	private char[] header = new char[] { '5', 'A', '5', 'A' };

	private byte[] buffer = new byte[16];
	private int sessionId;
	private byte channel; // u8
	private short length; // u16
	private byte messageType; // u8
	private byte flags; // u8
	private byte version; // u8
	private byte status; // u8

	/**
	 * Clearing first keeps byte 15, which no field writes, at zero on every call.
	 */
	public byte[] toBytes() {
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = 0;
		}

		// 存入Header
		buffer[0] = (byte) header[0];
		buffer[1] = (byte) header[1];
		buffer[2] = (byte) header[2];
		buffer[3] = (byte) header[3];

		// 存入sessionID
		int offset = 4;
		// Each ByteUtils writer returns the next free offset: the session id fills 4 to 7, the
		// length 8 and 9, and the five bytes below go to 10 through 14 in this order.
		offset = ByteUtils.writeInt(getSessionId(), buffer, offset);
		offset = ByteUtils.writeUnsignedShort(getLength(), buffer, offset);

		// 存入其余字段
		buffer[offset++] = getMessageType();
		buffer[offset++] = getStatus();
		buffer[offset++] = getChannel();
		buffer[offset++] = getFlags();
		buffer[offset++] = getVersion();

		return buffer;
	}

	/**
	 * Reads fixed indexes, so the array must hold at least 15 bytes; bytes 0 to 3 are skipped and
	 * not checked.
	 */
	public void parse(byte[] buffer) {
		int pos = 4; // Note: Skip Header[4]
		setSessionId(ByteUtils.readInt(buffer, pos));
		setLength(ByteUtils.readShort(buffer, pos + 4));
		setMessageType(buffer[10]);
		setStatus(buffer[11]);
		setChannel(buffer[12]);
		setFlags(buffer[13]);
		setVersion(buffer[14]);
	}

	public byte getChannel() {
		return channel;
	}

	public int getLength() {
		return length;
	}

	public byte getMessageType() {
		return messageType;
	}

	public byte getFlags() {
		return flags;
	}

	public byte getVersion() {
		return version;
	}

	public byte getStatus() {
		return status;
	}

	public int getSessionId() {
		return sessionId;
	}

	public void setChannel(byte channel) {
		this.channel = channel;
	}

	/**
	 * Only the low 16 bits are kept: setLength(40000) stores -25536, which getLength then returns
	 * as a negative int.
	 */
	public void setLength(int length) {
		this.length = (short) length;
	}

	/**
	 * Takes an int but keeps only its low byte, so 0x1FF is stored as -1.
	 */
	public void setMessageType(int messageType) {
		this.messageType = (byte) messageType;
	}

	public void setFlags(byte flags) {
		this.flags = flags;
	}

	public void setVersion(byte version) {
		this.version = version;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}
}

/*
 * Holds a short and two bytes that subclasses serialize. DeviceInfoPacket uses strength as its
 * length and buffer size and writes all three first.
 */
package protocol;

public class SignalInfo {
	private short strength;
	private byte mode;
	private byte status;

	public short getStrength() {
		return strength;
	}

	public byte getMode() {
		return mode;
	}

	public byte getStatus() {
		return status;
	}

	public void setStrength(short strength) {
		this.strength = strength;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public void setStatus(byte status) {
		this.status = status;
	}
}

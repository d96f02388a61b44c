/*
 * Serializes device and video settings into a fixed 32-byte array. The inherited strength field
 * doubles as the declared length: the constructor sets it to 32 and sizes the buffer from it, and
 * toBytes writes it first, followed by the inherited mode and status and then this class's fields.
 * Callers set values through the setters and then call toBytes, which reuses one buffer and
 * returns that same array each time. Only toBytes produces bytes; the class has no parse
 * counterpart.
 */
package protocol;

import com.neusoft.interconnection.utils.ByteUtils;

public class DeviceInfoPacket extends SignalInfo {

    private byte[] buffer;
    /**
     * deviceId and timestamp are stored and have getters, but toBytes writes neither of them.
     */
    private int deviceId;
    private long timestamp;
    private int size;

    private byte kind;
    private byte mode2;
    private byte encoding;
    private int width;
    private int height;
    private int frameRate;
    private int bitRate;
    
    private int pkgSize;
    private short count;
    private String protocolVersion = "32";

    /**
     * The buffer length comes from strength at construction; a later setStrength changes the
     * length written by toBytes but not the buffer size.
     */
    public DeviceInfoPacket() {
        // 长度为32，缓冲区按该长度分配
        setStrength(Short.parseShort("32"));
        buffer = new byte[getStrength()];
    }

    /**
     * With 4-byte ints and 2-byte shorts, as ControlPacket.parse also reads them, the layout is
     * length 0-1, mode 2, status 3, size 4-7, width 8-11, count 12-13, mode2 14, kind 15, height
     * 16-19, bitRate 20-23, frameRate 24-27, encoding 28.
     */
    public byte[] toBytes() {
        // Zeroing first matters because the array is reused, and bytes 29 to 31 are never written,
        // so they stay zero.
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = 0;
        }

        int offset = 0;
        offset = ByteUtils.writeUnsignedShort(getStrength(), buffer, offset);
        buffer[offset++] = getMode();
        buffer[offset++] = getStatus();

        offset = ByteUtils.writeInt(getSize(), buffer, offset);
        // Width precedes count while height comes only after kind, so the write order does not
        // follow the declaration order; a reader must use the offsets listed above.
        offset = ByteUtils.writeInt(getWidth(), buffer, offset);
        offset = ByteUtils.writeUnsignedShort(getCount(), buffer, offset);
        buffer[offset++] = getMode2();
        buffer[offset++] = getKind();
        offset = ByteUtils.writeInt(getHeight(), buffer, offset);
        offset = ByteUtils.writeInt(getBitRate(), buffer, offset);
        offset = ByteUtils.writeInt(getFrameRate(), buffer, offset);
        // The encoding byte at index 28 is the last field written.
        buffer[offset++] = getEncoding();
        return buffer;
    }


    /* #1 设置设备ID信息*/
    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    /* #2 设置时间戳信息*/
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


    /* #3 设置size*/
    public void setSize(int size) {
        this.size = size;
    }

    /* #4 设置kind*/
    public byte getKind() {
        return kind;
    }

    public void setKind(byte kind) {
        this.kind = kind;
    }

    /* #5 设置frameRate*/
    public int getFrameRate() {
        return frameRate;
    }
    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }


    /* #6 设置Height*/
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /* #7 设置Width*/
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }


    /* #8 设置编码格式*/
    public byte getEncoding() {
        return encoding;
    }

    public void setEncoding(byte encoding) {
        this.encoding = encoding;
    }

    /* #9 设置mode2*/
    public byte getMode2() {
        return mode2;
    }
    public void setMode2(byte mode2) {
        this.mode2 = mode2;
    }

    /* #10 设置count*/
    public short getCount() {
        return count;
    }

    public void setCount(short count) {
        this.count = count;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getSize() {
        return size;
    }

    /*#11 设置比特率*/
    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

}

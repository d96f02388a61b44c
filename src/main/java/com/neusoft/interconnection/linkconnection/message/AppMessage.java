/*
 * Frames an application payload as a 512-byte header followed by the payload and zero padding up
 * to a whole number of blocks. The header holds a fixed four-character tag, size fields, an action
 * code and a 32-byte mark. build sets the size and timestamp fields, renders the header into
 * dataBuffer, and lets buildPacket lay header, payload and padding into a reused ByteBuffer before
 * returning a trimmed copy. parseHeader reads the same layout back into the fields, overwriting
 * this object's state. dataBuffer and byteBuffer are reused on every call, so one instance builds
 * one message at a time.
 */
package com.neusoft.interconnection.linkconnection.message;

import java.nio.ByteBuffer;
import java.util.Arrays;

import com.neusoft.interconnection.utils.ByteUtils;
import com.neusoft.interconnection.utils.LogUtils2;

public class AppMessage {
    public char[] format = new char[4];
    public int dataType;
    public int blockSize;
    public int totalSize;
    public int commonHeaderSize;
    public int requestHeaderSize;
    public int responseHeaderSize;
    public int action;
    public byte[] mark;
    public int timeStamp;
    public int reserved;
    byte[] tempBuffer;
    byte[] sendBuffer;
    /**
     * Header image, always 512 bytes whatever blockSize holds; buildHeader rewrites it in place
     * and returns this same array.
     */
    byte[] dataBuffer = new byte[512];
    /**
     * Backing store for buildPacket. It is replaced only when a larger packet is needed and is
     * otherwise reused, so its array may be longer than the packet it currently holds.
     */
    private ByteBuffer byteBuffer;
    
    /**
     * Pairs a byte array with the count of meaningful bytes; data can be longer than size because
     * it is the ByteBuffer's backing array.
     */
    public class Packet {
        byte[] data;
        int size;
        
        public Packet(byte[] data, int size) {
            this.data = data;
            this.size = size;
        }
    }
    
    /**
     * Writes header, the first dataLen bytes of data, then zeros until size bytes are filled.
     * Callers must pass size >= header.length + dataLen, or padding is negative and no zeros are
     * added. The returned data is the shared backing array and stays valid only until the next
     * call.
     */
    private Packet buildPacket(byte[] header,byte[] data,int dataLen,int size) {
        if(byteBuffer == null || size > byteBuffer.capacity()) {
            byteBuffer = ByteBuffer.allocate(size);
        }
        // clear resets the position to 0 so the reused buffer is overwritten from the start;
        // leftover bytes from an earlier, larger packet lie beyond size.
        byteBuffer.clear();
        byteBuffer.put(header);
        for(int i = 0;i < dataLen;i++) {
            byteBuffer.put(data[i]);
        }
        int padding = size - header.length - dataLen;
        for(int i = 0;i < padding;i++) {
            byteBuffer.put((byte) 0x00);
        }
        return new Packet(byteBuffer.array(),size);
    }
    
    public AppMessage() {
        this.format[0] = (char)'!';
        this.format[1] = (char)'B';
        this.format[2] = (char)'I';
        this.format[3] = (char)'N';
        this.dataType = 3;
        this.blockSize = 512;
        this.totalSize = 512;
        this.commonHeaderSize = 64;
        this.requestHeaderSize = 64;
        this.responseHeaderSize = 0;
        this.action = 2;
        this.mark = new byte[32];

        // Fills the mark with mark[i] = i + 32, giving bytes 0x20 through 0x3F.
        int i = 0;
        while (i < 32) {
            byte b = (byte)i;
            this.mark[i] = (byte)(b + 0x20);
            i = (byte)(b + 1);
        }

        this.timeStamp = 0;
        this.reserved = 0;
    }

    /**
     * Zeroes all 512 bytes, then writes the tag at 0..3 and seven ints from offset 4, each write's
     * returned offset feeding the next, followed by the mark, timeStamp and reserved. parseHeader
     * reads at fixed offsets 4..28, 32, 64 and 68, so the two must change together.
     */
    public byte[] buildHeader() {
        int i = 0;
        while (i < 512) {
            this.dataBuffer[i] = 0;
            ++i;
        }

        this.dataBuffer[0] = (byte)this.format[0];
        this.dataBuffer[1] = (byte)this.format[1];
        this.dataBuffer[2] = (byte)this.format[2];
        this.dataBuffer[3] = (byte)this.format[3];
        i = ByteUtils.writeInt(this.dataType, this.dataBuffer, 4);
        i = ByteUtils.writeInt(this.totalSize, this.dataBuffer, i);
        i = ByteUtils.writeInt(this.blockSize, this.dataBuffer, i);
        i = ByteUtils.writeInt(this.commonHeaderSize, this.dataBuffer, i);
        i = ByteUtils.writeInt(this.requestHeaderSize, this.dataBuffer, i);
        i = ByteUtils.writeInt(this.responseHeaderSize, this.dataBuffer, i);
        i = ByteUtils.writeInt(this.action, this.dataBuffer, i);

        int j = 0;
        while (j < 32) {
            this.dataBuffer[i + j] = this.mark[j];
            ++j;
        }

        // Skips past the mark so timeStamp lands at offset 64, where parseHeader reads it.
        i += 32;
        i = ByteUtils.writeInt(this.timeStamp, this.dataBuffer, i);
        ByteUtils.writeInt(this.reserved, this.dataBuffer, i);

        return this.dataBuffer;
    }
    
    /**
     * Returns null when dataLen is negative or larger than data.length; otherwise returns header
     * plus payload padded to a block multiple.
     */
    public byte[] build(byte[] data, int dataLen) {
        String tempString = "AppMessage sendAppMessage:" + new String(data) + ",len:" + dataLen;
        LogUtils2.log(tempString);
        if (data.length < dataLen || dataLen < 0) {
            return null;
        }
        LogUtils2.log("AppMessage sendAppMessage1");
        // The padding makes the payload fill whole blocks. For example, dataLen 700 with blockSize
        // 512 gives 700 % 512 = 188, padding 324 and totalSize 700 + 512 + 324 = 1536. dataLen 0
        // gives totalSize 512, the header alone.
        int remainder = dataLen % this.blockSize;//消除余数
        if(remainder > 0) {
            remainder = blockSize - remainder;
        }
        this.totalSize = dataLen + this.blockSize + remainder;
        // The timeStamp slot carries the unpadded payload length, since totalSize includes the
        // padding.
        this.timeStamp = dataLen;
        // Must run after totalSize and timeStamp are set, because buildHeader serializes the
        // current field values.
        this.sendBuffer = this.buildHeader();
        // A copy of exactly totalSize bytes: the caller writes it on another thread while the next
        // message is built in the shared buffer.
        return Arrays.copyOf(buildPacket(sendBuffer,data,dataLen,totalSize).data, totalSize);
    }

    /**
     * The tag bytes are neither read nor checked, and buffer must extend past offset 68.
     */
    public void parseHeader(byte[] buffer) {
        this.dataType = ByteUtils.readInt(buffer, 4);
        this.totalSize = ByteUtils.readInt(buffer, 8);
        this.blockSize = ByteUtils.readInt(buffer, 12);
        this.commonHeaderSize = ByteUtils.readInt(buffer, 16);
        this.requestHeaderSize = ByteUtils.readInt(buffer, 20);
        this.responseHeaderSize = ByteUtils.readInt(buffer, 24);
        this.action = ByteUtils.readInt(buffer, 28);

        int i = 0;
        while (i < 32) {
            // The mark is copied from offset 32 into the existing 32-byte array.
            this.mark[i] = buffer[i + 32];
            ++i;
        }

        this.timeStamp = ByteUtils.readInt(buffer, 64);
        this.reserved = ByteUtils.readInt(buffer, 68);
    }
}

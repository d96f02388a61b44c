/*
 * Serializes a 512-byte speech status packet headed by !BIN; it can only be written, with no
 * parsing method. The constructor sets the defaults version 2, cmd 21, value 0 and ret 0, plus a
 * 32-byte key. toBytes lays out header ints at 4 to 28, the key at 32 to 63, encodingType, cmd and
 * value at 64, 68 and 72, and ret at 192.
 */
package com.neusoft.interconnection.linkconnection.message;

import com.neusoft.interconnection.utils.ByteUtils;
import com.neusoft.interconnection.utils.LogUtils2;

public class SpeechStatusMessage {
    public int ret;
    public int version;
    public char[] magic = new char[4];
    public int headerLength = 0;
    public int bufferSize = 512;
    public int maxPacketSize = 512;
    public int flags = 0x40;
    public int frameSize = 128;
    public int frameCount = 128;
    public int cmd;
    public byte[] key;

    /**
     * Every toBytes call hands back this same array, so each call rewrites what an earlier caller
     * received.
     */
    byte[] buffer;

    public int encodingType;
    public int value;


    public SpeechStatusMessage() {
        magic[0] = '!';
        magic[1] = 'B';
        magic[2] = 'I';
        magic[3] = 'N';

        bufferSize = 512;
        maxPacketSize = bufferSize;
        flags = 0x40;
        frameSize = 128;
        frameCount = 128;
        buffer = new byte[bufferSize];
        key = new byte[32];
        for (byte i = 0; i < 32; i++) {
            key[i] = (byte) (i + 32);
        }
        this.encodingType = 1;
        this.version = 2;
        this.cmd = 21;
        this.value = 0;
        this.ret = 0;
    }

    public byte[] toBytes() {
        for (int i = 0; i < 512; i++) {
            buffer[i] = 0;
        }
        int idx = 0;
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
        // Offset 28 carries version here, where the other message types in this package put a
        // session id or action.
        idx = ByteUtils.writeInt(version, buffer, idx);

        for (int i = 0; i < 32; i++) {
            buffer[idx + i] = key[i];
        }
        idx += 32;
        idx = ByteUtils.writeInt(encodingType, buffer, idx);
        idx = ByteUtils.writeInt(cmd, buffer, idx);
        idx = ByteUtils.writeInt(value, buffer, idx);

        // result code is stored at a fixed offset
        idx = 192;
        idx = ByteUtils.writeInt(ret, buffer, idx);
        LogUtils2.log("SpeechStatus value:"+value+",cmd:"+cmd);
        return buffer;
    }

}

/*
 * Exchanges a 512-byte version packet headed by !BIN, with different fields in each direction.
 * toBytes sends the header ints, action, the 32-byte key, reserved and mode, then sdkVersion and
 * four screen sizes from offset 192. parse reads back the header, action, key, reserved, mode, a
 * device name and model, four extra ints and sdkVersion, but not the screen sizes. Calling
 * loadSdkVersion before toBytes puts the running device's API level into the packet; otherwise
 * sdkVersion goes out as 0 or as whatever parse last stored.
 */
package com.neusoft.interconnection.linkconnection.message;

import android.os.Build;

import com.neusoft.interconnection.utils.ByteUtils;
import com.neusoft.interconnection.utils.LogUtils2;

public class VersionMessage {
    public char[] magic = new char[4];
    public int headerLength = 0;
    public int bufferSize = 512;
    public int maxPacketSize = 512;
    public int flags = 0x40;
    public int frameSize = 128;
    public int frameCount = 128;
    public int action;
    public int reserved;
    public int mode;
    public int sdkVersion;
    public String deviceName = null;
    public String deviceModel = null;
    public byte[] key;
    public int extra1 = 0;
    public int extra2 = 0;
    public int extra3 = 0;
    public int extra4 = 0;


    /**
     * The screen sizes only go out: toBytes writes them at 196, 200, 204 and 208, parse never sets
     * them, and they stay 0 unless a caller assigns them.
     */
    public int phoneWidth = 0;
    public int phoneHeight = 0;
    public int outAppWidth =0;
    public int outAppHeight =0;

    /**
     * This is the one array that every toBytes call clears, fills and returns.
     */
    byte[] buffer;

    public VersionMessage() {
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
        LogUtils2.log("Version() 构造函数");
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
        idx = ByteUtils.writeInt(action, buffer, idx);

        for (int i = 0; i < 32; i++) {
            buffer[idx + i] = key[i];
        }
        idx += 32;
        idx = ByteUtils.writeInt(reserved, buffer, idx);
        idx = ByteUtils.writeInt(mode, buffer, idx);

        // version and screen values start at a fixed offset
        idx = 192;
        idx = ByteUtils.writeInt(sdkVersion, buffer, idx);
        idx = ByteUtils.writeInt(phoneWidth, buffer, idx);
        idx = ByteUtils.writeInt(phoneHeight, buffer, idx);
        idx = ByteUtils.writeInt(outAppWidth, buffer, idx);
        idx = ByteUtils.writeInt(outAppHeight, buffer, idx);
        LogUtils2.log("version getBuffer() phoneWidth:"+phoneWidth+",phoneHeight:"+phoneHeight
        +",outAppWidth:"+outAppWidth+",outAppHeight:"+outAppHeight);

        return buffer;
    }

    public void parse(byte[] buffer) {
        headerLength = ByteUtils.readInt(buffer, 4);
        maxPacketSize = ByteUtils.readInt(buffer, 8);
        bufferSize = ByteUtils.readInt(buffer, 12);
        flags = ByteUtils.readInt(buffer, 16);
        frameSize = ByteUtils.readInt(buffer, 20);
        frameCount = ByteUtils.readInt(buffer, 24);
        action = ByteUtils.readInt(buffer, 28);


        for (int i = 0; i < 32; i++) {
            key[i] = buffer[32 + i];
        }

        // Offset 64 is the first byte after the 32 header bytes and the 32-byte key.
        reserved = ByteUtils.readInt(buffer, 32 + 32 + 0);
        mode = ByteUtils.readInt(buffer, 32 + 32 + 4);

        // readString gets 32 and 72 for the name and 16 and 104 for the model; since 72 + 32 = 104
        // and 104 + 16 = 120, where the extra ints begin, the two text fields sit back to back.
        // trim then strips leading and trailing characters up to U+0020, which includes zero
        // padding.
        deviceName = ByteUtils.readString(buffer, 32, 72);
        deviceName = deviceName.trim();
        deviceModel = ByteUtils.readString(buffer, 16, 104);
        deviceModel = deviceModel.trim();
        extra1 = ByteUtils.readInt(buffer, 120);
        extra2 = ByteUtils.readInt(buffer, 124);
        extra3 = ByteUtils.readInt(buffer, 128);
        extra4 = ByteUtils.readInt(buffer, 132);

        // sdkVersion is read from offset 192, the same offset toBytes writes it to, so the value
        // survives a round trip.
        sdkVersion=ByteUtils.readInt(buffer, 192);
    }

    public void loadSdkVersion(){
        // SDK_INT is the API level of the device running this code; ret and sdk hold the same
        // value, and apart from the assignment they are only logged.
        int ret=Build.VERSION.SDK_INT;
        int sdk= Build.VERSION.SDK_INT;
        sdkVersion=sdk;
        LogUtils2.log("setVersion() ret:"+ret+",sdk:"+sdk);
    }
}

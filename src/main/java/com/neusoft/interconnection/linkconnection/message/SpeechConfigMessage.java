/*
 * Builds and reads a fixed 512-byte speech configuration packet that starts with the four
 * characters !BIN. The constructor fills in default header values, a 32-byte key and audio
 * settings, and allocates the single buffer that toBytes refills on every call. parse copies
 * header ints, the key and trailing extras from a received array back into the same fields. Both
 * methods share one layout: ints at 4 through 28, the key at 32 to 63, audio settings at 64 to 79,
 * and six extra ints from 288.
 */
package com.neusoft.interconnection.linkconnection.message;

import com.neusoft.interconnection.utils.ByteUtils;
import com.neusoft.interconnection.utils.LogUtils2;

public class SpeechConfigMessage {
    public int ret;
    public int reserved;
    public char[] magic = new char[4];
    public int headerLength = 12;
    /**
     * bufferSize also sizes the buffer array, but only once, in the constructor; a later change
     * (for example by parse) does not resize it, and toBytes always clears exactly 512 bytes.
     */
    public int bufferSize = 512;
    public int maxPacketSize = 512;
    public int flags = 0x40;
    public int frameSize = 16;
    public int frameCount = 16;
    public int sessionId;
    public byte[] key;
    public int encodingType;
    public int sampleRate;
    public int channelConfig;
    public int audioFormat;
    public int extra1;
    public int extra2;
    public int extra3;
    public int extra4;
    public int extra5;
    public int extra6;

    /**
     * toBytes returns this array itself, not a copy, so each call overwrites the bytes an earlier
     * caller still holds.
     */
    byte[] buffer;

    public SpeechConfigMessage() {
        magic[0] = '!';
        magic[1] = 'B';
        magic[2] = 'I';
        magic[3] = 'N';

        bufferSize = 512;
        maxPacketSize = bufferSize;
        flags = 0x40;
        frameSize = 16;
        frameCount = 16;
        buffer = new byte[bufferSize];

        key = new byte[32];
        // The key bytes run from 32 to 63 (key[0] = 32, key[31] = 63); a byte counter is wide
        // enough because the loop stops at 32.
        for (byte i = 0; i < 32; i++) {
            key[i] = (byte) (i + 32);
        }

        encodingType = 1;
        sampleRate = 16000;
        channelConfig = 1;
        audioFormat = 16;
    }

    public byte[] toBytes() {
        // Clearing first means every byte not written below, such as offsets 80 to 287 and 312
        // onward, goes out as zero.
        for (int i = 0; i < 512; i++) {
            buffer[i] = 0;
        }
        int idx = 0;
        buffer[idx++] = (byte) magic[0];
        buffer[idx++] = (byte) magic[1];
        buffer[idx++] = (byte) magic[2];
        buffer[idx++] = (byte) magic[3];
        // idx carries the offset that writeInt returns; parse expects these seven ints at 4, 8,
        // 12, 16, 20, 24 and 28 in exactly this order, so reordering them here breaks the round
        // trip.
        idx = ByteUtils.writeInt(headerLength, buffer, idx);
        idx = ByteUtils.writeInt(maxPacketSize, buffer, idx);
        idx = ByteUtils.writeInt(bufferSize, buffer, idx);
        idx = ByteUtils.writeInt(flags, buffer, idx);
        idx = ByteUtils.writeInt(frameSize, buffer, idx);
        idx = ByteUtils.writeInt(frameCount, buffer, idx);
        idx = ByteUtils.writeInt(sessionId, buffer, idx);

        for (int i = 0; i < 32; i++) {
            buffer[idx + i] = key[i];
        }
        idx += 32;
        idx = ByteUtils.writeInt(encodingType, buffer, idx);
        idx = ByteUtils.writeInt(sampleRate, buffer, idx);
        idx = ByteUtils.writeInt(channelConfig, buffer, idx);
        idx = ByteUtils.writeInt(audioFormat, buffer, idx);
        // extra values start at a fixed offset
        idx = 288;
        idx = ByteUtils.writeInt(extra1, buffer, idx);
        idx = ByteUtils.writeInt(extra2, buffer, idx);
        idx = ByteUtils.writeInt(extra3, buffer, idx);
        idx = ByteUtils.writeInt(extra4, buffer, idx);
        idx = ByteUtils.writeInt(extra5, buffer, idx);
        idx = ByteUtils.writeInt(extra6, buffer, idx);
        LogUtils2.log("Speech EncodingType:"+encodingType+",SampleRate:"+sampleRate+",ChannelConfig:"+channelConfig+",AudioFormat:"+audioFormat);
        return buffer;
    }

    public void parse(byte[] buffer) {
        // The magic at 0 to 3 is not checked, and ret, reserved and the audio settings at 64 to 79
        // are not read, so those fields keep their current values; the input must be at least 64
        // bytes long for the key copy, and the extras are read from offsets up to 308.
        headerLength = ByteUtils.readInt(buffer, 4);
        maxPacketSize = ByteUtils.readInt(buffer, 8);
        bufferSize = ByteUtils.readInt(buffer, 12);
        flags = ByteUtils.readInt(buffer, 16);
        frameSize = ByteUtils.readInt(buffer, 20);
        frameCount = ByteUtils.readInt(buffer, 24);
        sessionId = ByteUtils.readInt(buffer, 28);

        for (int i = 0; i < 32; i++) {
            key[i] = buffer[32 + i];
        }

        extra1 = ByteUtils.readInt(buffer, 288);
        extra2 = ByteUtils.readInt(buffer, 288 + 4);
        extra3 = ByteUtils.readInt(buffer, 288 + 8);
        extra4 = ByteUtils.readInt(buffer, 288 + 12);
        extra5 = ByteUtils.readInt(buffer, 288 + 16);
        extra6 = ByteUtils.readInt(buffer, 288 + 20);
    }
}

/*
 * Computes a 16-bit CRC bit by bit, most significant bit first, with polynomial 0x1021 and
 * starting value 0. The result is masked to 0..65535.
 */
package com.neusoft.parse;

public class CRC16 {

    /**
     * A null array returns -1, which no real result can equal. An empty array returns 0.
     */
    public static int crcProcess( byte[] source) {
        if (source == null) {
            return -1;
        }
        int crc = 0;
        for (int i = 0; i < source.length; i++) {
            for (char j = 0x80; j != 0; j >>= 1) {
                if ((crc & 0x8000) != 0) {
                    crc = (crc << 1) ^ 0x1021;
                } else {
                    crc <<= 1;
                }
                if ((source[i] & j) != 0) {
                    crc ^= 0x1021;
                }
            }
        }
        // crc is an int, so shifts carry bits above bit 15. Only bit 15 is ever tested, and the
        // mask keeps the low 16 bits.
        return crc& 0xffff;
    }

    /**
     * The second argument is an end index, not a count. For start=2 and length=5, indices 2, 3 and
     * 4 are covered. There is no null check here.
     */
    public static int crcProcess( byte[] source,int start,int length) {
        int crc = 0;
        for (int i = start; i < length; i++) {
            for (char j = 0x80; j != 0; j >>= 1) {
                if ((crc & 0x8000) != 0) {
                    crc = (crc << 1) ^ 0x1021;
                } else {
                    crc <<= 1;
                }
                if ((source[i] & j) != 0) {
                    crc ^= 0x1021;
                }
            }
        }
        return crc& 0xffff;
    }
}

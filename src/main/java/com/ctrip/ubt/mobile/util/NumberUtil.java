/*
 * Big-endian int helpers that work in pairs: encodeBigEndian writes four bytes that
 * decodeIntBigEndian reads back.
 */
package com.ctrip.ubt.mobile.util;

/**
 * Big-endian int coding and byte array joining for the TCP frames.
 */
public class NumberUtil {

    public static byte[] byteMerge(byte[] first, byte[] second) {
        byte[] merged = new byte[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }

    public static void encodeBigEndian(int value, byte[] dst, int offset) {
        // For 258 this writes 00 00 01 02 from offset on, so dst needs four bytes starting at
        // offset.
        dst[offset] = (byte) (value >>> 24);
        dst[offset + 1] = (byte) (value >>> 16);
        dst[offset + 2] = (byte) (value >>> 8);
        dst[offset + 3] = (byte) value;
    }

    public static int decodeIntBigEndian(byte[] src, int offset) {
        // Masking with 0xff stops sign extension; without it, byte 0x80 would become a negative
        // int and corrupt the high bits.
        return ((src[offset] & 0xff) << 24)
                | ((src[offset + 1] & 0xff) << 16)
                | ((src[offset + 2] & 0xff) << 8)
                | (src[offset + 3] & 0xff);
    }
}

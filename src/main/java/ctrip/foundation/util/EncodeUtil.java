/*
 * Repeating-key XOR: byte i is XORed with KEY[i mod key length], and the result is a new array of
 * the same length.
 */
package ctrip.foundation.util;

/** Obfuscates report bytes before upload: each byte XOR the key, repeated (applying it twice gives the input back). */
public class EncodeUtil {

    private static final byte[] KEY = "CtripCrashKey".getBytes();

    public static byte[] Encode(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // With the 13-byte key, data byte 13 reuses key byte 0.
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }
}

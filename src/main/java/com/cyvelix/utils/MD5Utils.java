/*
 * Hashes the UTF-8 bytes of the text with MD5 and returns the 16 bytes as 32 lower-case hex
 * digits.
 */
package com.cyvelix.utils;

import java.security.MessageDigest;

/** MD5 digests as lower-case hex, used to name cached files by their address. */
public class MD5Utils {

    public static String GetMD5Code(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns a negative byte such as -1 into 255, which prints as ff,
                // and %02x pads 10 to 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including null text, yields an empty string.
            return "";
        }
    }
}

/*
 * Static string helpers that work on the UTF-8 bytes of their input.
 */
package com.selvetix.htkjtrip.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Base64 encoding of header values and MD5 digests. */
public class EncryptUtils {
    public static String encode(String str) {
        // NO_WRAP leaves out line breaks, so the result stays on one line.
        return Base64.encodeToString(str.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 and formatting with %02x give two lowercase hex digits per
                // byte, which makes 32 characters for the 16-byte digest.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // The Java platform requires MD5 support, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}

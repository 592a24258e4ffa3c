/*
 * Hashes a string with MD5 over its UTF-8 bytes and returns the digest as 32 lower-case hex
 * characters.
 */
package net.quanotec.app.yodoosaas.util;

import java.security.MessageDigest;

/**
 * One-way encoding of identifiers sent to the server (MD5, lower-case hex).
 */
public class EncryptUtils {

    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns the signed byte into 0–255, so -1 prints as "ff" and not
                // as a sign-extended value.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            // When hashing fails, the input itself is returned, so callers cannot tell a failure
            // from a hash by the result type.
            return text;
        }
    }
}

/*
 * Converts between dp and pixels using the app context's display density, hashes strings to hex
 * MD5, and percent-encodes non-ASCII characters.
 */
package com.selvetix.htkjtrip.corpfoundation.utils;

import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Unit and string conversions. */
public class ConvertUtils {

    public static int dipToPx(float dip) {
        float density = CorpContextHolder.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest value: 10 dip at density 2.75 gives
        // 27.5 + 0.5, which becomes 28 px.
        return (int) (dip * density + 0.5f);
    }

    public static int pxToDip(int px) {
        float density = CorpContextHolder.getContext().getResources().getDisplayMetrics().density;
        // Uses the same rounding the other way: 28 px at density 2.75 gives 10.18 + 0.5, truncated
        // to 10.
        return (int) (px / density + 0.5f);
    }

    /** Lower-case hex MD5 of the UTF-8 bytes; null for null input. */
    public static String getMD5(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns the signed byte into 0 to 255, so -1 becomes "ff"; 16 digest
                // bytes give 32 hex characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Percent-encodes (UTF-8) every non-ASCII character and leaves the rest as it is. */
    public static String toUtf8String(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // ASCII characters, including spaces and reserved ones such as "&", stay as they are.
            if (c < 128) {
                sb.append(c);
            } else {
                try {
                    // Each non-ASCII char is encoded on its own, so "é" becomes "%C3%A9".
                    sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }
}

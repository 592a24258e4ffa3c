/*
 * Null-safe checks for empty lists and arrays, plus a reader that loads a whole asset file into a
 * UTF-8 string.
 */
package com.selvetix.htkjtrip.corpfoundation.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/** Emptiness checks and asset reading. */
public class IOUtils {

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static <T> boolean isArrayEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    /** The whole asset as UTF-8 text, or null when it cannot be read. */
    public static String readStringFromAssets(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Only the bytes actually read are copied; the last chunk is usually shorter than
                // the 4096-byte buffer.
                out.write(buffer, 0, read);
            }
            // The bytes are decoded once at the end, so a multi-byte character split between
            // chunks still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on success and on failure; a failure to close is ignored
            // because the text has already been read.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}

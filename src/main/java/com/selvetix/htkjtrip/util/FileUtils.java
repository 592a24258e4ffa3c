/*
 * Turns a file name or type word into a bare lower-case type, and that type into the MIME type of
 * a file-picking intent; getFileType's output is meant as getIntentSpecificTypeByFileType's input.
 */
package com.selvetix.htkjtrip.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/** File types the page names (e.g. "pdf", ".docx", "a.jpg", "image") and their MIME types. */
public class FileUtils {
    /** The lower-case extension or type word, without the dot. */
    public static String getFileType(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        String name = fileName.trim().toLowerCase(Locale.US);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : name;
    }

    /** The MIME type for an intent picking files of that type; any file when unknown. */
    public static String getIntentSpecificTypeByFileType(String fileType) {
        if (TextUtils.isEmpty(fileType)) {
            return "*/*";
        }
        if (fileType.equals("image") || fileType.equals("video") || fileType.equals("audio") || fileType.equals("text")) {
            return fileType + "/*";
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType);
        return mime == null ? "*/*" : mime;
    }
}

/*
 * Checks strings for digits and maps a content or file Uri back to a filesystem path. It goes
 * first by scheme, then by document provider authority, and finally asks the provider for its
 * _data column through getDataColumn.
 */
package com.selvetix.htkjtrip.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

/** Digit checks and file paths of content URIs. */
public class Utils {
    public static boolean isNumeric(String str) {
        // Null and empty give false; every char must pass Character.isDigit, so "0042" is true and
        // "-1" or "1.5" are false.
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** The file path behind a file:, content: or document URI; null if there is none. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document URIs are content URIs too, so they are sorted out before the generic content
        // branch and resolved by their provider's authority.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    // e.g. document id "primary:DCIM/a.jpg" becomes the external storage root plus
                    // "/DCIM/a.jpg"; ids on other volumes give null.
                    if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    return null;
                case "com.android.providers.downloads.documents":
                    // A "raw:" id already holds the path after its four-char prefix.
                    if (docId.startsWith("raw:")) {
                        return docId.substring(4);
                    }
                    if (!isNumeric(docId)) {
                        return null;
                    }
                    Uri downloads = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    return getDataColumn(context, downloads, null, null);
                case "com.android.providers.media.documents":
                    Uri contentUri;
                    if ("image".equals(split[0])) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(split[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        contentUri = MediaStore.Files.getContentUri("external");
                    }
                    // The id part, e.g. "45" from "image:45", picks the row by _id in the media
                    // table that the prefix chose; unknown prefixes use the generic files table.
                    return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                default:
                    // Other document providers give null rather than trying the generic query.
                    return null;
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            // Only the _data column is asked for and the first row wins; a missing column, a query
            // error or an empty cursor all end in null, and finally closes the cursor on every
            // path.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}

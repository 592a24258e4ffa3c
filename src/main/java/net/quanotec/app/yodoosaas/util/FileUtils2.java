/*
 * Groups file-system helpers: emptying the app caches, creating and moving files, asking a server
 * for a file's length, choosing an icon from a file name, and resolving a content or file uri to a
 * path. The cache methods share deleteContents, and PathResolver routes document uris to queryData
 * by their authority. All methods are static and keep no state.
 */
package net.quanotec.app.yodoosaas.util;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.yodoo.crec.android.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * File helpers: cache cleaning, moving, remote sizes, type icons and content-uri paths.
 */
public class FileUtils2 {

    public static boolean clearCache(Context context) {
        return deleteContents(context.getCacheDir());
    }

    /**
     * &= does not short-circuit, so the external cache is still emptied after the internal one
     * reports a failure. The result is true only if every delete succeeded.
     */
    public static boolean clearCaches(Context context) {
        boolean success = deleteContents(context.getCacheDir());
        File external = context.getExternalCacheDir();
        if (external != null) {
            success &= deleteContents(external);
        }
        return success;
    }

    /**
     * Empties a directory but keeps the directory itself. A missing directory counts as success.
     */
    private static boolean deleteContents(File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        boolean success = true;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Subdirectories are emptied first because File.delete fails on a directory that
                // still has entries.
                if (child.isDirectory()) {
                    success &= deleteContents(child);
                }
                success &= child.delete();
            }
        }
        return success;
    }

    /**
     * Only the parent directories are created, and the mkdirs result is not checked. The returned
     * File is not created on disk.
     */
    public static File createFile(String dirPath, String fileName) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }

    /**
     * Tries a rename first, which works within one file system. If that fails, it copies through
     * an 8 KB buffer and then deletes the source. Returns false for a missing source or a copy
     * error. The result of deleting the source is not checked.
     */
    public static boolean moveFile(File source, String dirPath, String fileName) {
        if (source == null || !source.exists()) {
            return false;
        }
        File target = createFile(dirPath, fileName);
        if (source.renameTo(target)) {
            return true;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
        source.delete();
        return true;
    }

    /**
     * A HEAD request fetches only the headers. getContentLength gives -1 when the length header is
     * absent, and any connection error also yields -1, so -1 means unknown. Each timeout is 10
     * seconds.
     */
    public static long getRemoteFileSize(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            return connection.getContentLength();
        } catch (Exception e) {
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static int getFileTypeIcon(String fileName) {
        return getFileIcon(fileName);
    }

    public static int getFileIcon(String fileName) {
        // Lower-casing with a fixed locale lets ".PDF" match. A null name becomes "" and gets
        // no_photo.
        String lower = fileName == null ? "" : fileName.toLowerCase(Locale.US);
        if (lower.endsWith(".pdf")) {
            return R.drawable.z_invoice_pdf;
        }
        if (PathUtils.isImage(lower)) {
            return R.drawable.pic_default;
        }
        return R.drawable.no_photo;
    }

    /**
     * Resolves a picked content/file uri to a file-system path, or null.
     */
    public static class PathResolver {

        @TargetApi(Build.VERSION_CODES.KITKAT)
        public static String getPath(Context context, Uri uri) {
            if (uri == null) {
                return null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && DocumentsContract.isDocumentUri(context, uri)) {
                String authority = uri.getAuthority();
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                if ("com.android.externalstorage.documents".equals(authority)) {
                    // For a document id like "primary:DCIM/a.jpg" the result is the external
                    // storage directory plus "/DCIM/a.jpg". Ids on other volumes resolve to null.
                    if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    return null;
                }
                if ("com.android.providers.downloads.documents".equals(authority)) {
                    try {
                        Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                        return queryData(context, contentUri, null, null);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }
                if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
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
                    // An id like "image:42" queries the images table for _id 42. Unknown types
                    // query the general files table.
                    return queryData(context, contentUri, "_id=?", new String[]{split[1]});
                }
                return null;
            }
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                return queryData(context, uri, null, null);
            }
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
            return null;
        }

        /**
         * Returns the _data column of the first row, or null when the cursor is null, empty, lacks
         * the column or the query throws. The cursor is closed on every path.
         */
        private static String queryData(Context context, Uri uri, String selection, String[] args) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                        selection, args, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (Exception e) {
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }
    }
}

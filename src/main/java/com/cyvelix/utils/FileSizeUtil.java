/*
 * Sums the length of a file, or recursively of every file under a directory, then divides the byte
 * count by powers of 1024 for the unit code given.
 */
package com.cyvelix.utils;

import java.io.File;

/** Size of a file or a directory tree in the unit asked for (1 B, 2 KB, 3 MB, 4 GB). */
public class FileSizeUtil {

    public static double getFileOrFilesSize(String filePath, int sizeType) {
        long size = getSize(new File(filePath));
        // Any code other than 2, 3 or 4 returns plain bytes; 3,145,728 bytes with code 3 gives
        // 3.0.
        switch (sizeType) {
            case 2:
                return size / 1024.0;
            case 3:
                return size / (1024.0 * 1024);
            case 4:
                return size / (1024.0 * 1024 * 1024);
            default:
                return size;
        }
    }

    private static long getSize(File file) {
        // A missing path counts as 0 and does not fail. A directory whose listFiles returns null
        // also adds 0.
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }
}

/*
 * Reads the stored number on demand, keeping the file open read-only between reads until close().
 */
package com.ctrip.ubt.mobile.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file holding one sequence number as an 8-byte big-endian long; a missing or shorter file reads
 * as 0.
 */
public class MsgSequenceNumFile {
    private final File file;
    private RandomAccessFile raf;

    public MsgSequenceNumFile(String path) {
        this.file = new File(path);
    }

    public synchronized long read() throws IOException {
        if (raf == null) {
            // A missing file returns 0 without opening anything, so the next call checks for it
            // again.
            if (!file.exists()) {
                return 0;
            }
            raf = new RandomAccessFile(file, "r");
        }
        // A file of 1 to 7 bytes also reads as 0 instead of failing at end of file.
        if (raf.length() < 8) {
            return 0;
        }
        // readLong moves the pointer 8 bytes, so without this seek a second read on the open file
        // would fail.
        raf.seek(0);
        return raf.readLong();
    }

    public synchronized void close() throws IOException {
        if (raf != null) {
            raf.close();
            raf = null;
        }
    }
}

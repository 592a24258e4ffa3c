/*
 * Holds small helpers shared by the crash code. readStream reads text line by line through a
 * filter, sendHeartBeat forwards to HeartBeatSender, and gzip compresses the bytes of an encoded
 * report.
 */
package ctrip.android.crash;

import android.support.annotation.Nullable;

import com.android.internal.util.Predicate;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPOutputStream;

public class CrashUtils {

    /**
     * Uses a predicate that keeps every line, so the result is the whole stream.
     */
    static String readStream(final InputStream is) {
        return readStream(is, new Predicate<String>() {

			@Override
			public boolean apply(String line) {
				return true;
			}
        });
    }
    
    /**
     * A "\n" is appended after each kept line, even when the source lacked a final newline. Errors
     * are printed and the text read so far is returned. A null stream makes the reader constructor
     * throw at once, giving "". The stream is closed only when reading finishes without error.
     */
    static String readStream(@Nullable final InputStream is, Predicate<String> predicate) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader;
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
            	if(predicate.apply(line)){
            		sb.append(line).append("\n");
            	}
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 发送心跳日志
     */
    static void sendHeartBeat() {
        HeartBeatSender.sendHeartBeat();
    }

    /**
     * Returns null if an IOException occurs. The GZIPOutputStream must be closed before
     * toByteArray, because close writes the remaining data and the gzip trailer.
     */
    static byte[] gzip(byte[] bs) {
        ByteArrayOutputStream mStream = new ByteArrayOutputStream();
        byte[] compressed = null;
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(mStream);
            gzip.write(bs);
            gzip.close();
            compressed = mStream.toByteArray();
            mStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return compressed;
    }
}

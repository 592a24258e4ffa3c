/*
 * Filters messages by a minimum priority and forwards the ones that pass to android.util.Log. In
 * debug builds with recording switched on, it also appends them to a shared in-memory buffer.
 * Every level method compares the static threshold with the matching Log priority, records the
 * message first and then prints it. A filtered call returns -1 instead of Log's result. The
 * threshold, the record flag and the buffer are static, so LogLevel and setFlag affect every
 * caller in the process.
 */
package com.selvetix.htkjtrip.corpfoundation.logger;

import android.util.Log;

import com.selvetix.htkjtrip.corpfoundation.base.DateUtil;
import com.selvetix.htkjtrip.corpfoundation.base.Env;

/**
 * 根据等级打印具体信息，调试模式下可记录到缓冲区
 */

public final class CorpLog {

    /**
     * Returned by every level method when the threshold filters the message out, so callers can
     * tell it apart from Log's own return value.
     */
    private static final int REFUSED = -1;
    private static StringBuffer sb = new StringBuffer();
    private static boolean isRecord = false;
    /**
     * Lowest Log priority that still prints; for example, with Log.WARN (5), d and i return -1
     * while w and e print.
     */
    private static int level = Env.LOG_LEVEL;

    public static void LogLevel(int level) {
        CorpLog.level = level;
    }

    public static void appendLog(String tag, String msg) {
        // Records nothing unless both the debug build flag and the record flag are on; each entry
        // is one line made of time, tag and message, separated by spaces.
        if (!Env.isDebug) return;
        if (isRecord) {
            sb.append(DateUtil.getCurrentTime() + " ").append(tag + " ").append(msg + " ").append("\n");
        }
    }

    /**
     * Empties the buffer in place, so a reference obtained earlier from getSb sees the cleared
     * contents, because getSb hands out the live buffer rather than a copy.
     */
    public static void clear() {
        if (sb != null)
            sb.delete(0, sb.length());
    }

    public static int d(String tag, String msg) {
        if (level <= Log.DEBUG) {
            appendLog(tag, msg);
            return Log.d(tag, msg);
        }
        return REFUSED;
    }

    public static int d(String tag, String msg, Throwable tr) {
        if (level <= Log.DEBUG) {
            appendLog(tag, msg);
            return Log.d(tag, msg, tr);
        }
        return REFUSED;
    }

    public static int e(String tag, String msg) {
        if (level <= Log.ERROR) {
            appendLog(tag, msg);
            return Log.e(tag, msg);
        }
        return REFUSED;
    }

    public static int e(String tag, String msg, Throwable tr) {
        if (level <= Log.ERROR) {
            appendLog(tag, msg);
            return Log.e(tag, msg, tr);
        }
        return REFUSED;
    }

    public static StringBuffer getSb() {
        return sb;
    }

    public static int i(String tag, String msg) {
        if (level <= Log.INFO) {
            appendLog(tag, msg);
            return Log.i(tag, msg);
        }
        return REFUSED;
    }

    public static int i(String tag, String msg, Throwable tr) {
        if (level <= Log.INFO) {
            appendLog(tag, msg);
            return Log.i(tag, msg, tr);
        }
        return REFUSED;
    }

    public static void setFlag(boolean isRecord) {
        CorpLog.isRecord = isRecord;
    }

    public static int v(String tag, String msg) {
        if (level <= Log.VERBOSE) {
            appendLog(tag, msg);
            return Log.v(tag, msg);
        }
        return REFUSED;
    }

    public static int v(String tag, String msg, Throwable tr) {
        if (level <= Log.VERBOSE) {
            appendLog(tag, msg);
            return Log.v(tag, msg, tr);
        }
        return REFUSED;
    }

    public static int w(String tag, String msg) {
        if (level <= Log.WARN) {
            appendLog(tag, msg);
            return Log.w(tag, msg);
        }
        return REFUSED;
    }

    public static int w(String tag, String msg, Throwable tr) {
        if (level <= Log.WARN) {
            appendLog(tag, msg);
            return Log.w(tag, msg, tr);
        }
        return REFUSED;
    }

    public static int w(String tag, Throwable tr) {
        if (level <= Log.WARN) {
            appendLog(tag, null);
            return Log.w(tag, tr);
        }
        return REFUSED;
    }
}

/*
 * Installs itself as the process's default uncaught-exception handler. It writes each crash's
 * stack trace to private preferences, then passes the crash on to the handler it replaced. On a
 * later start, uploadCrashLog sends the saved trace in the background and deletes it only after
 * the server answers. init must run before any crash or upload, because prefs() needs the stored
 * context.
 */
package com.selvetix.htkjtrip.model.exception;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.corpfoundation.logger.LogInfo;
import com.selvetix.htkjtrip.model.http.HttpApis;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps the stack trace of an uncaught exception and uploads it on the next start. */
public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String PREF_CRASH = "crash_log";
    private static final String KEY_CRASH = "last_crash";
    private static CrashExceptionHandler instance;

    private Context context;
    /**
     * The handler installed before init, called after saving so the platform's normal crash
     * handling still runs.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static synchronized CrashExceptionHandler getInstance() {
        if (instance == null) {
            instance = new CrashExceptionHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept, so the singleton holds no activity.
        this.context = context.getApplicationContext();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Only the latest crash is kept, since a new trace overwrites the old one under the same
        // key.
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        // commit() so the trace is on disk before the process dies.
        prefs().edit().putString(KEY_CRASH, writer.toString()).commit();
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    public void uploadCrashLog() {
        // A missing or empty stored trace means there is nothing to send.
        final String crash = prefs().getString(KEY_CRASH, null);
        if (TextUtils.isEmpty(crash)) {
            return;
        }
        // The network call runs off the calling thread and sends the trace with level FATAL and
        // title Corp_Crash.
        CorpTaskDispatcher.runBackGround(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("level", LogInfo.Level.FATAL.toString());
                params.put("title", "Corp_Crash");
                params.put("value", crash);
                // The trace is kept until the server has answered.
                if (HttpApis.uploadExceptionLog(params) != null) {
                    prefs().edit().remove(KEY_CRASH).apply();
                }
            }
        });
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREF_CRASH, Context.MODE_PRIVATE);
    }
}

/*
 * Keeps a lazily created pool of ten worker threads for background work and a main-looper Handler
 * that posts work, with an optional delay, to the main thread.
 */
package ctrip.android.http;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 工具类线程池，主线程工具方法
 */
public class ThreadUtils {

    private static Executor executor;
    private static Handler mainHandler;

    private static synchronized Executor getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(10);
        }
        return executor;
    }

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }


    private static void internalRunOnUiThread(Runnable runnable, long delayMillis) {
        // Called for its side effect, so mainHandler exists before postDelayed runs.
        getMainHandler();
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void runOnBackgroundThread(Runnable runnable) {
        getExecutor().execute(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        // A zero delay posts the task at once and never runs it in place, even on the main thread.
        internalRunOnUiThread(runnable, 0);
    }

    public static void runOnUiThread(Runnable runnable, long delayMillis) {
        internalRunOnUiThread(runnable, delayMillis);
    }
}

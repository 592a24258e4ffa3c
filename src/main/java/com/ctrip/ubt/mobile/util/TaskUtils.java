/*
 * Calls executeOnExecutor with the thread pool instead of execute, whose default executor runs
 * tasks one at a time.
 */
package com.ctrip.ubt.mobile.util;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on the shared thread pool so they do not queue behind each other.
 */
public class TaskUtils {

    @SafeVarargs
    public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> task, T... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}

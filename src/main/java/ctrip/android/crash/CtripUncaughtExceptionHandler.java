/*
 * Turns Java and native crashes into cached reports. handleCrash writes a report when the provider
 * enables crash capture and the exception is not ignored. The static uncaughtException runs
 * handleCrash, then for exceptions that are not ignored it starts CrashLogService and calls the
 * previous handler. It then kills its own process in every case. The instance method is the
 * installed default handler and delegates with the stored context and handler as a Java crash.
 */
package ctrip.android.crash;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import ctrip.foundation.util.LogUtil;

import java.util.concurrent.TimeoutException;

public class CtripUncaughtExceptionHandler implements
        Thread.UncaughtExceptionHandler {

    private Context mContext;
    private Thread.UncaughtExceptionHandler mOtherHandler;

    public CtripUncaughtExceptionHandler(Context context,
                                         Thread.UncaughtExceptionHandler mHandler) {
        mContext = context;
        mOtherHandler = mHandler;
    }

    static void handleCrash(Thread thread, Throwable e, Context context, boolean isNativeCrash, String nativeDumpPath) {

        // The stack is logged here only for native crashes. Their Throwable is null, and
        // Log.getStackTraceString returns "" for null.
        if (CtripCrashManager.dataProvider.isLogOpen() && isNativeCrash) {
            LogUtil.e(
                    "CTRIP_CRASH",
                    "FATAL EXCEPTION: "
                            + thread.getId()
                            + "\n"
                            + Log.getStackTraceString(e));
        }

        if (CtripCrashManager.dataProvider.isCrashOpen()) {
            if (!isIgnoreException(e)) {
                // Catching Throwable means a failure while writing still lets the caller go on to
                // start the service, call the previous handler and kill the process.
                try {
                    CrashCache.writeToCache(context, thread, e, isNativeCrash, nativeDumpPath);
                } catch (Throwable ee) {
                    LogUtil.e(
                            "error when write to cache",ee);
                }
            }
        }

    }

    /**
     * A null Throwable, as in native crashes, is never ignored. Apart from that, a
     * TimeoutException whose message mentions the AssetInputStream finalize call is ignored, as is
     * anything the provider's filter accepts.
     */
    private static boolean isIgnoreException(Throwable throwable) {
        if (throwable == null) {
            return false;
        }
        if (throwable instanceof TimeoutException
                && !TextUtils.isEmpty(throwable.getMessage())
                && throwable.getMessage().contains("android.content.res.AssetManager$AssetInputStream.finalize()")) {
            return true;
        }
        //或者是要过滤的异常
        if (CtripCrashManager.dataProvider.needFilterException(throwable)) {
            return true;
        }
        return false;
    }

    //可以供开发者使用的入口
    public static void uncaughtException(Thread thread,
                                         Throwable throwable, Context context, Thread.UncaughtExceptionHandler otherHandler, boolean isNativeCrash, String nativeDumpPath) {
        handleCrash(thread, throwable, context, isNativeCrash, nativeDumpPath);
        // An ignored exception skips the service and the previous handler, but the process is
        // still killed below.
        if (!isIgnoreException(throwable)) {
            context.startService(new Intent(context, CrashLogService.class));
            if (otherHandler != null) {
                otherHandler.uncaughtException(thread, throwable);
            }
        }
        // 杀死进程
        android.os.Process.killProcess(android.os.Process.myPid());

    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        uncaughtException(thread, ex, mContext, mOtherHandler, false, null);
    }

}

/*
 * Serves as the public entry point. init stores the provider, appId and application context in
 * static fields that the other classes read directly. It installs CtripUncaughtExceptionHandler in
 * front of the previous default handler and picks the config. It may set up native crash capture,
 * then posts a task with 1000 that sends a heartbeat and starts the upload loop. init must come
 * before every other call, because those statics stay null until then. postException records
 * caught exceptions on a background thread and can upload right away.
 */
package ctrip.android.crash;

import android.content.Context;
import android.os.Build;

import ctrip.android.ctripnativecatch.CtripNativeBacktraceCatcher;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.android.http.ThreadUtils;

import java.io.File;

public class CtripCrashManager {

    /**
     * These fields are shared state for the package and are written only by init and
     * setCrashAppId.
     */
    static CtripCrashConfig config;
    static CrashDataProvider dataProvider;
    static Context appContext;
    static String appId = "";

    public static String getCrashAppId() {
        return appId;
    }

    /**
     * 页面跳转时，调用埋点
     *
     * @param pageId
     */
    public static void inPage(String pageId) {
        PageCollector.inPage(pageId);
    }

    public static void init(Context context, String appId,
                            CtripCrashConfig ctripCrashConfig, final CrashDataProvider crashDataProvider) {
        dataProvider = crashDataProvider;
        CtripCrashManager.appId = appId;
        appContext = context.getApplicationContext();

        // The previous handler is kept so that the new handler can forward each crash to it after
        // writing its report.
        Thread.UncaughtExceptionHandler originHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CtripUncaughtExceptionHandler(context, originHandler));

        // config must be set before PageCollector.init and the native setup read its fields.
        if (ctripCrashConfig == null) {
            config = CtripCrashConfig.getDefault();
        } else {
            config = ctripCrashConfig;
        }
        PageCollector.init(config.a);
        if (config.c) {
            setupNativeCrash(context);
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The provider is asked when the task runs, not at init. Only the main process
                // sends heartbeats and runs the upload loop.
                if (crashDataProvider.isCrashOpen() && crashDataProvider.isMainProcess()) {
                    CrashUtils.sendHeartBeat();
                    CrashSender.checkAndUpload();
                }

            }
        }, 1000);

    }

    /**
     * 页面跳转时，调用埋点
     *
     * @param pageId
     */
    public static void outPage(String pageId) {
        PageCollector.outPage(pageId);
    }

    /*
     * 记录捕获的异常，按需立即上传crash
     */
    public static void postException(Throwable e, boolean flag) {
        // Values are copied into finals for the task. thread is the caller's thread, so the report
        // names it and not the background thread.
        final Throwable throwable = e;
        final Thread thread = Thread.currentThread();
        final boolean checkUpload = flag;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Calls handleCrash directly, so the process is not killed and the previous
                // handler is not called, unlike the path for uncaught exceptions.
                CtripUncaughtExceptionHandler
                        .handleCrash(thread, throwable, appContext, false, null);
                if (checkUpload) {
                    CrashSender.uploadAllFiles();
                }

            }

        };
        ThreadUtils.runOnBackgroundThread(task);
    }

    public static void setCrashAppId(String crashAppId) {
        CtripCrashManager.appId = crashAppId;
    }

    public static void setupNativeCrash(Context context) {

        // Below API 21, or on a CPU that is not ARM, the method returns before loading the native
        // library.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LogUtil.e("Ctrip Native Crash supported API level >= 21");
            return;
        }

        if (!DeviceUtil.isARMCPU(context)) {
            LogUtil.e("Ctrip Native Crash supported ARM only");
            return;
        }

        try {

            // If the library fails to load, the error is caught by the Throwable catch below, and
            // the app runs on without native capture.
            System.loadLibrary("ctripcatch");

            String dumpDir = context.getFilesDir().getAbsolutePath() +"/nativeDumps";

            File file = new File(dumpDir);

            file.mkdirs();

            // The dump file name comes from System.nanoTime at setup time.
            CtripNativeBacktraceCatcher.init(dumpDir + "/"
                    + System.nanoTime() + ".txt", 1);

            CtripNativeBacktraceCatcher.CtripNativeCrashHandler nativeCrashHandler = new CtripNativeBacktraceCatcher.CtripNativeCrashHandler() {

                @Override
                public void onNativeCrashReported(int signal, int code, String dumpFile) {
                    // Passes a null Throwable and no previous handler. The report body comes from
                    // dumpFile, and the process is killed at the end.
                    CtripUncaughtExceptionHandler.uncaughtException(
                            Thread.currentThread(), null, appContext, null, true, dumpFile);

                }
            };

            CtripNativeBacktraceCatcher.setCtripNativeCrashHandler(nativeCrashHandler);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}

/*
 * Turns a crash into files on disk. writeToCache is the entry point. It names both outputs after
 * the current second, and may first write a readable text log to its own cache folder. It then
 * always writes an upload file under the log/cache folder of the cache directory. That file holds
 * one JSON object whose "key" field carries the full report, passed through EncodeUtil.Encode,
 * then gzip, then Base64. getAllUploadFile lists that same folder for the sender. Every path reads
 * CtripCrashManager's static dataProvider and appContext, so init must have run first.
 */
package ctrip.android.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CrashCache {

    /**
     * Together with ERROR_LOG_DIR this forms the relative path "log" + separator + "cache". Both
     * getAllUploadFile and writeToCache build it the same way, so changing either constant moves
     * the reading side and the writing side together.
     */
    private final static String ERROR_LOG_UPLOAD_CACHE = "cache";

    private final static String ERROR_LOG_DIR = "log";

    /**
     * fragmentName is added only when it is not null, and lastUrl only inside that branch, so a
     * URL is dropped when the fragment name is null. The provider's defaults return "", not null,
     * so by default all three keys are present. putAll then merges the current page map over them,
     * and any key with the same name is replaced. If an exception is thrown, whatever was put
     * before it is still returned.
     */
    private static String collect() {
        JSONObject activitiesJson = new JSONObject();
        try {
            activitiesJson.put("activityName",
                    CtripCrashManager.dataProvider.getLastActivityName());
            if (CtripCrashManager.dataProvider.getLastFragmentName() != null) {
                activitiesJson.put("fragmentName",
                        CtripCrashManager.dataProvider.getLastFragmentName());
                if (CtripCrashManager.dataProvider.getLastUrl() != null) {
                    activitiesJson.put("lastUrl",
                            CtripCrashManager.dataProvider.getLastUrl());
                }
            }

            activitiesJson.putAll(UBTMobileAgent.getInstance()
                    .getCurrentPage());
        } catch (Exception e) {
            LogUtil.e("CTRIP_CRASH",
                    "error when collect",e);
        }
        return activitiesJson.toString();
    }

    /**
     * Copies every entry of the upload folder, subfolders included, in the order listFiles gives.
     * When the folder does not exist or cannot be read, listFiles returns null and the list comes
     * back empty.
     */
    public static List<File> getAllUploadFile() {
        List<File> files = new ArrayList<File>();
        File[] listFiles = getDiskCacheDir(CtripCrashManager.appContext,
                ERROR_LOG_DIR + File.separator + ERROR_LOG_UPLOAD_CACHE)
                .listFiles();
        if (listFiles == null)
            return files;
        for (File file : listFiles) {
            files.add(file);
        }
        return files;
    }

    /**
     * Only builds the path under StorageUtils' cache directory and does not create it. Callers
     * that write must call mkdirs themselves.
     */
    public static File getDiskCacheDir(Context context,
                                       String fileName) {
        File file = StorageUtils.getCacheDirectory(context);
        return new File(file.getPath() + File.separator
                + fileName);
    }

    /**
     * The pattern gives names of the form crash_time_<date>_HH-mm-ss.txt. Two crashes in the same
     * second get the same name, and because both writers open files in append mode, the second
     * report is added to the same file.
     */
    private static String getFileName() {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd_HH-mm-ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return "crash_time_" + formatter.format(curDate) + ".txt";
    }

    /**
     * Returns the dump text with "\n" after each line, or "" when no file exists at the path.
     */
    private static String readStackFrames(String filePath) throws IOException {

        File nativeDump = new File(filePath);

        StringBuilder builder = new StringBuilder();

        if (nativeDump != null && nativeDump.exists()) {

            BufferedReader bufferedReader = new BufferedReader(
                    new FileReader(nativeDump));

            String line = null;

            while ((line = bufferedReader.readLine()) != null) {

                builder.append(line + "\n");

            }

            // The dump is deleted once it has been read, so each native dump goes into exactly one
            // report.
            nativeDump.delete();

        }

        return builder.toString();

    }

    public static void writeToCache(Context context, Thread thread,
                                    Throwable ex, boolean isNativeCrash, String nativeDumpPath) {
        String fileName = getFileName();
        File logDir = StorageUtils.getOwnCacheDirectory(context, "/Ctrip"
                + "/crash");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        //日志不会上传 本地测试
        File f = new File(Environment.getExternalStorageDirectory().getPath()
                + "/d.x");
        // Native crashes arrive with a null Throwable and Thread from the native handler, and
        // writeToFile formats both, so only Java crashes get the readable log.
        if ((CtripCrashManager.dataProvider.isLogOpen() || f.exists()) && !isNativeCrash) {
            writeToFile(context, new File(logDir.getAbsolutePath()
                    + File.separator + fileName), thread, ex);
        }
        // The upload file is written whatever the log flags say. Only the readable copy depends on
        // them.
        File uploadDir = getDiskCacheDir(context, ERROR_LOG_DIR
                + File.separator + ERROR_LOG_UPLOAD_CACHE);
        if (!uploadDir.exists()) {
            uploadDir.mkdirs();
        }
        File uploadFile = new File(uploadDir.getAbsolutePath()
                + File.separator + fileName);
        writeToUpLoadFile(context, uploadFile, ex, isNativeCrash, nativeDumpPath);

        LogUtil.d("CTRIP_CRASH", "write to cache：" + uploadFile);
    }

    /**
     * Appends one formatted report and a dashed separator line. Heap Size is maxMemory in whole
     * MB: for example, 268435456 bytes / 1024 / 1024 gives 256. Every error, package lookup
     * included, is only printed, so a failed log never interrupts the crash path.
     */
    private static void writeToFile(Context context, File file, Thread thread,
                                    Throwable ex) {
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(new FileWriter(file, true));
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            String stringBuilder = String
                    .format("%s\r\n\r\nThread: %d\r\n\r\nMessage: %s\r\n\r\nManufacturer: %s\r\nModel: %s\r\nProduct: %s\r\n\r\nAndroid Version: %s\r\nAPI Level: %d\r\nHeap Size: %sMB\r\n\r\nVersion Code: %s\r\nVersion Name: %s\r\n\r\nStack Trace:\r\n\r\n%s",
                            new Date(), thread.getId(), ex.getMessage(),
                            Build.MANUFACTURER, Build.MODEL, Build.PRODUCT,
                            Build.VERSION.RELEASE, Build.VERSION.SDK_INT,
                            Runtime.getRuntime().maxMemory() / 1024L / 1024L,
                            pi.versionCode, pi.versionName,
                            Log.getStackTraceString(ex));
            pw.print(stringBuilder);
            pw.print("\n\n---------------------------------------------------------------------------\n\n");
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (pw != null) {
                    pw.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private static void writeToUpLoadFile(Context context, File file,
                                          Throwable ex, boolean isNative, String nativeDumpPath) {
        PrintWriter pw = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject
                    .put("deviceInfo", DeviceInfoCollector.collector(context));
            jsonObject.put("isForeground",
                    CtripCrashManager.dataProvider.isAppOnForeground());
            //添加额外还没采集的信息
            jsonObject.put("appValues", CtripCrashManager.dataProvider.extData());
            try {
                jsonObject.put("pageFlow", PageCollector.getPageFlow());
            } catch (Exception e) {
            }
            StringBuilder builder = new StringBuilder();

            // For a Java crash the text is the canonical class name, then the message if it is not
            // empty, then the stack frames one per line.
            if (!isNative) {

                StackTraceElement[] trace = ex.getStackTrace();

                builder.append(ex.getClass().getCanonicalName() + "\n");

                if (!TextUtils.isEmpty(ex.getMessage())) {

                    builder.append(ex.getMessage() + "\n");

                }

                // i counts frames from 1. A frame is kept once i reaches JMP_NATIVE_LINES. With
                // the value 1 every frame is kept; with 3, frames 1 and 2 would be skipped and
                // frame 3 onward appended.
                int i = 1;

                for (StackTraceElement traceElement : trace) {
                    if (i >= JMP_NATIVE_LINES) {
                        builder.append(traceElement.toString() + "\n");
                    }
                    ++i;
                }
            } else {

                // readStackFrames deletes the dump it reads, so this branch consumes the file at
                // nativeDumpPath.
                builder.append("Native Crash:\n");
                builder.append(readStackFrames(nativeDumpPath));


            }


            jsonObject.put("crashInfo", builder.toString());
            jsonObject.put("appId",
                    CtripCrashManager.appId);
            jsonObject.put("timestamp", System.currentTimeMillis());
            jsonObject.put("logcat", LogCatCollector.collectLogCat(null));
            jsonObject.put("thread", ThreadCollector.collect());
            jsonObject.put("activity", collect());
            jsonObject.put("pageCode", UBTMobileAgent.getInstance().getPageID());
            //加密
            JSONObject encodeObject = new JSONObject();
            // 2 is Base64.NO_WRAP, so the encoded text is one line with no line breaks.
            int flag = 2;
            // String.getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] b = jsonObject.toString().getBytes();
            // The layers are Encode, then gzip, then Base64. To read the report back, reverse
            // them: Base64-decode, gunzip, then undo Encode.
            encodeObject.put("key",
                    Base64.encodeToString(
                            CrashUtils.gzip(EncodeUtil.Encode(b)),
                            flag));
            pw = new PrintWriter(new FileWriter(file, true));

            pw.print(encodeObject.toJSONString());
            pw.flush();
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("CTRIP_CRASH",
                        e.getMessage(),e);
        } finally {
            try {
                if (pw != null) {
                    pw.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This is the 1-based index of the first stack frame kept in crashInfo. See the loop in
     * writeToUpLoadFile.
     */
    private static final int JMP_NATIVE_LINES = 1;

}

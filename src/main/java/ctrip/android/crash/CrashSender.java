/*
 * Schedules uploads of the cached crash files. The first checkAndUpload call uploads at once and
 * posts a callback through ThreadUtils.runOnUiThread with config.b. That callback passes
 * sended=true, so it uploads again and posts itself once more, forming one repeating chain. Files
 * are deleted only after a successful upload, so a file can be queued again on a later round.
 */
package ctrip.android.crash;

import ctrip.foundation.util.LogUtil;
import ctrip.android.http.ThreadUtils;

import java.io.File;
import java.util.List;

public class CrashSender {

    /**
     * Each cached file is posted to this endpoint (under the configured collector) by CrashUploadRunnable.
     */
    private final static String UPLOAD_CRASH_URL = "collectCrash.json";

    /**
     * 启动发送logroad线程，启动之后将定期的检查所有上传文件，并去上传。
     */
    static void checkAndUpload() {
        checkAndUploadIfDue(false);
    }

    /**
     * 上传所有的文件
     */
    static void uploadAllFiles() {
        List<File> uploadFile = CrashCache.getAllUploadFile();
        LogUtil.d("CTRIP_CRASH",
                "checkUploadCrashLogNow:" + uploadFile.size());

        for (int i = 0; i < uploadFile.size(); i++) {
            // Only the first config.d files are queued each round. For example, with 5 files and
            // config.d at 3, files 0, 1 and 2 go to background threads and the loop breaks at i =
            // 3.
            if (i < CtripCrashManager.config.d) {
                LogUtil.d("CTRIP_CRASH", "has crash, so upload");
                ThreadUtils
                        .runOnBackgroundThread(new CrashUploadRunnable(
                                uploadFile.get(i), CtripCrashManager.config.collectorUrl + UPLOAD_CRASH_URL));
            } else {
                LogUtil.d("CTRIP_CRASH",
                        "max upload times:" + i);
                break;
            }

        }
    }

    /**
     * This is set on the first run. Because only the scheduled callback passes sended=true, later
     * checkAndUpload calls do nothing and cannot start a second chain.
     */
    private static boolean started = false;

    // 每隔按照一定的时间发送时间
    private static void checkAndUploadIfDue(boolean sended) {
        if (!started || sended) {
            started = true;
            // 执行上传
            uploadAllFiles();
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkAndUploadIfDue(true);
                    LogUtil.d("CTRIP_CRASH",
                            "check and upload period");
                }
            }, CtripCrashManager.config.b);
        }
    }
}

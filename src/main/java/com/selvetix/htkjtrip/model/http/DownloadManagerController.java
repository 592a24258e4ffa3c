/*
 * Starts an APK download through the Android system DownloadManager, with a notification shown
 * during and after the download. A lazily created single instance is returned by getInstance. Each
 * call stores the new download ID in CorpConfig.downloadID, so the next call can first remove the
 * earlier download before it enqueues its own.
 */
package com.selvetix.htkjtrip.model.http;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.yodoo.crec.android.R;

public class DownloadManagerController {
    private static DownloadManagerController instance;

    private DownloadManagerController() {
    }

    public static DownloadManagerController getInstance() {
        if (instance == null) {
            instance = new DownloadManagerController();
        }
        return instance;
    }

    /**
     * Throws IllegalArgumentException for a null or empty URL before any request is built.
     */
    public void executeDownloadTask(String downloadUrl, String pkgName) {
        if (TextUtils.isEmpty(downloadUrl)) {
            throw new IllegalArgumentException("DownloadUrl should not be null or empty!");
        }

        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(CorpConfig.appContext.getResources().getString(R.string.app_name));//显示在notification标题上
        request.setDescription(CorpConfig.appContext.getResources().getString(R.string.download_description));//显示在notification副标题上
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file name is the prefix plus the optional package name, so pkgName "2" gives
        // CorpCtrip2.apk and a null or empty pkgName gives CorpCtrip.apk.
        String doanloadPkgName = "CorpCtrip" + (TextUtils.isEmpty(pkgName) ? "" : pkgName) + ".apk";
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, doanloadPkgName);

        DownloadManager manager = (DownloadManager) CorpConfig.appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // If the service is unavailable, the method logs and returns with nothing enqueued, and
        // the stored download ID keeps its old value.
        if (null == manager) {
            CorpLog.e("DownloadManagerController", "DownloadManager is null");
            return;
        }
        //移除之前下载的文件
        if (CorpConfig.downloadID != 0) {
            manager.remove(CorpConfig.downloadID);
        }

        // The ID is kept in shared config so the next call can remove this download.
        CorpConfig.downloadID = manager.enqueue(request);
    }


}

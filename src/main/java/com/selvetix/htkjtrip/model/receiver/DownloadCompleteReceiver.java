/*
 * Handles DownloadManager broadcasts only for the download whose id is stored in
 * CorpConfig.downloadID. On completion it looks up the finished row, builds a file URI, checks
 * that the byte counts match, and opens the file with an APK installer intent. On a notification
 * click it opens the system downloads view. Broadcasts for other download ids are ignored, so
 * CorpConfig.downloadID has to hold the id returned when the download was queued.
 */
package com.selvetix.htkjtrip.model.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            long completeDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (completeDownLoadId == CorpConfig.downloadID) {
                String filePath = getDownloadFilePath(completeDownLoadId);
                if (!TextUtils.isEmpty(filePath)) {
                    installApk(context, filePath);
                }
            }
        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            long[] clickDownLoadId = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
            for (long id : clickDownLoadId) {
                if (id == CorpConfig.downloadID) {
                    Intent viewDownloadIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                    // Starting an activity from a receiver context needs FLAG_ACTIVITY_NEW_TASK
                    // because there is no calling activity task.
                    viewDownloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(viewDownloadIntent);
                }
            }
        }
    }

    /**
     * Returns a file URI string for a successful, fully downloaded entry, or null when no
     * successful row exists or the byte counts differ.
     */
    private String getDownloadFilePath(long completeDownLoadId) {
        DownloadManager downloadManager = (DownloadManager) CorpConfig.appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(completeDownLoadId);
        // With the status filter, a failed or still-running download gives an empty cursor, so the
        // method returns null.
        query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
        Cursor cursor = downloadManager.query(query);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        String diskPath = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            diskPath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        } else {
            String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
            diskPath = localUri;
            if (!localUri.startsWith("file://")) {
                diskPath = "file://" + localUri;
            }
        }
        CorpLog.d("isDownloadComplete", diskPath);
        // 已经下载的字节总数
        long currentBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        // 下载文件的总字节数
        long totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        // A partial result such as 500 of 1000 bytes discards the path, so no install is
        // attempted.
        if (currentBytes != totalBytes) {
            diskPath = null;
        }
        return diskPath;
    }

    /**
     * Opens the path with ACTION_VIEW as an APK in a new task; returns without doing anything when
     * the DownloadManager service is unavailable.
     */
    private void installApk(Context context, String physicalPath) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(physicalPath);
        if (uri != null) {
            CorpLog.i("DownloadManager", uri.toString());
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            CorpLog.i("DownloadManager", "download error");
        }
    }
}

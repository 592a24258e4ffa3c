/*
 * Shows the running app's version and the last known update state, and lets the user check for an
 * update again or open the service terms, privacy policy or contact page. When the server reports
 * an update, showUpdateDialog stores the download URL in downloadUrl and shows a dialog.
 * Confirming it checks storage write permission with request code 50, and the download starts
 * either at once or later from onRequestPermissionsResult. ApkDownloader streams the file into
 * DOWNLOAD_DIR on a worker thread while driving a progress dialog, then hands the file to the
 * system installer on the main thread. downloadUrl is the state these steps share, so
 * showUpdateDialog must run before startDownload.
 */
package net.quanotec.app.yodoosaas.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.dateformat.DateFormats.VersionInfo;
import net.quanotec.app.yodoosaas.entity.VersionMsg;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.PageLauncher;
import net.quanotec.app.yodoosaas.util.UrlUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.VersionUpdateDialog;

public class AboutActivity extends BaseActivity {

    @ViewInject(R.id.tv_version)
    private TextView versionText;

    @ViewInject(R.id.tv_update_version)
    private TextView updateVersionText;

    private String downloadUrl;

    /**
     * Computed once when the class loads. Every download is written to the same file in this
     * directory, DOWNLOAD_DIR/crec_release.apk, replacing any earlier one.
     */
    public static final String DOWNLOAD_DIR = AppUtils2.getSdCardPath() + "/" + "CRECFile";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

    @Override
    public void initView(Bundle savedInstanceState) {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_about);
        setBackTitleRes(R.string.back);
        versionText.setText(getString(R.string.lable_now_version, UrlUtils.VersionFormatter.getVersionName(currentActivity)));
        // Reads static state set elsewhere; no network call is made here, so the label can be
        // stale until the update row is tapped.
        if (VersionInfo.hasNewVersion) {
            updateVersionText.setText(getString(R.string.lable_has_new_version, VersionInfo.newVersion));
        } else {
            updateVersionText.setText(R.string.lable_new_version);
        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {

    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_update_version:
                // A fresh server check runs only on this tap. An update leads to the dialog; no
                // update or any error resets the label to the up-to-date text.
                ApiClient.getInstance(this).checkVersion(new HttpRequest.ResultCallback<VersionMsg>() {
                    @Override
                    public void onSuccess2(VersionMsg result) {
                        checkVersion(result);
                    }

                    @Override
                    public void onError2(int code, String msg) {
                        // The callback can arrive after the view is gone, so the label is
                        // null-checked before use.
                        if (updateVersionText != null) {
                            updateVersionText.setText(R.string.lable_new_version);
                        }
                    }

                    public void checkVersion(VersionMsg versionMsg) {
                        if (versionMsg.isHasUpdate()) {
                            showUpdateDialog(versionMsg);
                        } else {
                            if (updateVersionText != null) {
                                updateVersionText.setText(R.string.lable_new_version);
                            }
                        }
                    }
                });
                break;
            case R.id.btn_service:
                PageLauncher.getInstance(this).openServiceTerms();
                break;
            case R.id.btn_private:
                PageLauncher.getInstance(this).openPrivacyPolicy();
                break;
            case R.id.btn_contact_we:
                openActivity(ContactWeActivity.class);
                break;
        }
    }

    /**
     * One listener serves the cancel, update and force-update buttons, so it filters on which and
     * acts only for the positive button.
     */
    DialogInterface.OnClickListener updateClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which != DialogInterface.BUTTON_POSITIVE) {
                return;
            }
            String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
            // When this returns false, nothing more happens here; the download then continues only
            // through onRequestPermissionsResult, which checks the same request code 50.
            if (!AppUtils2.checkPermissions(AboutActivity.this, 50, perms)) {
                return;
            }
            startDownload();
        }
    };


    private void showUpdateDialog(VersionMsg msg) {
        // Kept in a field because startDownload may run later, from the permission callback, long
        // after this message object is gone.
        downloadUrl = msg.getDownloadUrl();
        VersionUpdateDialog dialog = new VersionUpdateDialog(this);

        dialog.setCanceledOnTouchOutside(!msg.isMustUpdate());
        // The back key never dismisses the dialog. A cancel button is added only when the update
        // is not mandatory.
        dialog.setCancelable(false);
        if (!msg.isMustUpdate()) {
            dialog.setNegativeButton(R.string.quanotec_lable_cancel, updateClickListener);
        }
        dialog.setPositiveButton(R.string.lable_update, updateClickListener);

        dialog.setForceUpdate(msg.isMustUpdate(), updateClickListener);
        dialog.setVersionText(getString(R.string.lable_has_new_version, msg.getNewVersion()));
        dialog.setDescription(msg.getDescription());
        dialog.show();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches the code 50 passed to checkPermissions; on grant it continues straight into the
        // download, on denial it shows a toast.
        if (requestCode == 50) {
            boolean allow = AppUtils2.allGranted(grantResults);
            if (allow) {
                startDownload();
                return;
            } else {
                // 没获取到系统赋予的权限
                showToast(R.string.toast_not_permission);
                return;
            }
        }

    }

    private void startDownload() {
        // Stops with a toast when no URL has been stored or no SD card is present; in both cases
        // no dialog or task is created.
        if (TextUtils.isEmpty(downloadUrl)) {
            showToast(R.string.File_does_not_exist);
            return;
        }

        if (!AppUtils2.hasSdCard()) {
            showToast(R.string.toast_no_sdcard);
            return;
        }

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.quanotec_lable_prompt));
        progressDialog.setMessage(getString(R.string.is_downloading));
        // A determinate 0 to 100 bar matches the percentage ApkDownloader publishes. It is not
        // cancelable, so it stays up until onPostExecute dismisses it.
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();

        new ApkDownloader(progressDialog).execute(new String[] { downloadUrl });
    }

    /**
     * doInBackground runs on a worker thread; onProgressUpdate and onPostExecute run on the main
     * thread. The returned string is always null; success is signalled only by apkFile being
     * non-null.
     */
    private class ApkDownloader extends AsyncTask<String, Integer, String> {

        ProgressDialog progressDialog;

        /**
         * Set when the target file is created and reset to null on any failure, which
         * onPostExecute reads as a failed download.
         */
        File apkFile;

        public ApkDownloader(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        protected String doInBackground(String... params) {
            BufferedInputStream in = null;
            FileOutputStream out = null;
            try {
                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(15000);

                // Returns -1 when the server sends no length; that value decides whether the
                // completeness check below applies.
                int contentLength = connection.getContentLength();

                in = new BufferedInputStream(connection.getInputStream());

                String apkName = DOWNLOAD_DIR + "/" + "crec_release" + ".apk";
                apkFile = new File(apkName);
                // An existing file is deleted and recreated so writing starts from an empty file;
                // otherwise the parent directories are created first.
                if (apkFile.exists()) {
                    apkFile.delete();
                    apkFile.createNewFile();
                } else {
                    if (!apkFile.exists()) {
                        if (!apkFile.getParentFile().exists()) {
                            apkFile.getParentFile().mkdirs();
                        }
                        apkFile.createNewFile();
                    }
                }
                out = new FileOutputStream(apkFile);

                byte[] data = new byte[4096];
                long length = 0;
                int n;
                int progress = 0;
                while (true) {
                    n = in.read(data);
                    if (n == -1) {
                        // With a known length, an early end of stream throws, so the catch block
                        // deletes the partial file. With no length, any end of stream counts as
                        // complete.
                        if (contentLength > 0 && length < contentLength) {
                            throw new IOException("incomplete download");
                        }
                        out.flush();
                        break;
                    }
                    length += n;
                    // Example: 4096 bytes read of 40960 gives 100*4096/40960 = 10. length is a
                    // long, so 100*length does not overflow int for large files.
                    progress = (int) (100 * length / contentLength);
                    publishProgress(progress);
                    out.write(data, 0, n);
                    out.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including the incomplete-download check, deletes the file and
                // clears apkFile so no partial file is offered for install.
                if (apkFile != null) {
                    apkFile.delete();
                    apkFile = null;
                }
            } finally {
                // Both streams are closed on every path; errors while closing are only logged and
                // do not change the result.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // On failure a toast is shown; installApk then does nothing because it checks for
            // null, and the progress dialog is dismissed either way.
            if (apkFile == null) {
                showToast(R.string.File_does_not_exist);
            }
            installApk(apkFile);
            progressDialog.dismiss();
        }

        private void installApk(File apkFile) {
            if (apkFile != null) {
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //判断版本是否在7.0以上
                    Uri apkUri = FileProvider.getUriForFile(AboutActivity.this, "com.yodoo.crec.android.fileprovider", apkFile);
                    //添加这一句表示对目标应用临时授权该Uri所代表的文件
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                } else {
                    installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                }
                startActivity(installIntent);
            }
        }
    }
}

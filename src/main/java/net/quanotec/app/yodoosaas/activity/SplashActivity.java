/*
 * Shows a splash screen that fades the window in, waits two seconds, then asks the server whether
 * a newer app version exists. With no update, or if the check fails, navigateNext opens
 * MainActivity or LoginActivity and finishes the splash. With an update, a dialog is shown. Its
 * update button first makes sure storage permission is granted (request code 50), then
 * DownloadTask fetches the APK in the background while a progress dialog shows percentages, and
 * installApk hands the file to the system installer. The base-URL field and button re-run the same
 * version check after changing the current account.
 */
package net.quanotec.app.yodoosaas.activity;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.yodoo.crec.android.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.quanotec.app.yodoosaas.AppContext;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.controller.UserController;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.entity.VersionMsg;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;
import net.quanotec.app.yodoosaas.view.VersionUpdateDialog;

public class SplashActivity extends BaseActivity {
    /**
     * Computed once when the class loads; DownloadTask always writes the APK as crec_release.apk
     * inside this directory.
     */
    public static final String apkDirectory = AppUtils2.getSdcardPath() + "/CRECFile";

    private SplashTimer splashTimer;
    private ImageView loadingImage;
    private EditText baseUrlEdit;
    private Button confirmBaseUrlButton;
    /**
     * Set by showUpdateDialog and read later by downloadApk, possibly only after the permission
     * round trip, so it is kept on the activity rather than passed along.
     */
    private String downloadUrl;

    public SplashActivity() {
        // 2000 ms in total with 1000 ms ticks; onTick is empty, so only onFinish matters, and the
        // timer does not run until initData starts it.
        splashTimer = new SplashTimer(2000, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language chosen in LanguageSetting applies from the start.
        AppUtils2.setLanguage(this, PreferenceHelper.getInstance(this).getInt("language_type", 0));

        Window window = getWindow();
        // In the immersive branch the layout extends behind the status and navigation bars and the
        // status bar keeps dark icons; otherwise FLAG_FULLSCREEN hides the status bar entirely.
        if (AppUtils2.isImmersiveSupported()) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_splash);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        loadingImage = (ImageView) findViewById(R.id.img_shlash_loading);
        baseUrlEdit = (EditText) findViewById(R.id.et_temp_baseurl);
        confirmBaseUrlButton = (Button) findViewById(R.id.btn_confirm_baseurl);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        View root = getWindow().getDecorView();
        // Alpha is zeroed before the animator starts so no frame is drawn at full opacity; the
        // window then fades from 0 to 1 over 300 ms.
        root.setAlpha(0);
        ObjectAnimator animator = ObjectAnimator.ofFloat(root, "alpha", 0, 1);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
        splashTimer.start();
    }

    private class SplashTimer extends CountDownTimer {

        public SplashTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Both outcomes lead on: an error calls navigateNext just like a no-update reply, so a
            // failed check never holds the user on the splash screen.
            ApiClient.getInstance(SplashActivity.this).checkVersion(new HttpRequest.ResultCallback<VersionMsg>() {
                @Override
                public void onSuccess2(VersionMsg versionMsg) {
                    // Stored in static fields of DateFormats.VersionInfo so other screens can
                    // still read the result after this activity has finished.
                    DateFormats.VersionInfo.hasNewVersion = versionMsg.isHasUpdate();
                    DateFormats.VersionInfo.newVersion = versionMsg.getNewVersion();
                    if (versionMsg.isHasUpdate()) {
                        showUpdateDialog(versionMsg);
                    } else {
                        navigateNext();
                    }
                }

                @Override
                public void onError2(int errorNo, String strMsg) {
                    navigateNext();
                }
            });
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        confirmBaseUrlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edited text becomes the current account before checkVersion is issued, so
                // this request runs after the change; the callback then follows the same rules as
                // SplashTimer.onFinish.
                YodooApplication.getInstance().setCurrentAccount(getTrimedText(baseUrlEdit));
                ApiClient.getInstance(SplashActivity.this).checkVersion(new HttpRequest.ResultCallback<VersionMsg>() {
                    @Override
                    public void onSuccess2(VersionMsg versionMsg) {
                        DateFormats.VersionInfo.hasNewVersion = versionMsg.isHasUpdate();
                        DateFormats.VersionInfo.newVersion = versionMsg.getNewVersion();
                        if (versionMsg.isHasUpdate()) {
                            showUpdateDialog(versionMsg);
                        } else {
                            navigateNext();
                        }
                    }

                    @Override
                    public void onError2(int errorNo, String strMsg) {
                        navigateNext();
                    }
                });
            }
        });
    }

    public void navigateNext() {
        UserController userController = AppContext.getUserController();
        // A logged-in user goes to MainActivity with the launch bundle plus docStatus; a new
        // bundle is made only when the launch had none and a current user exists, otherwise the
        // original bundle (possibly null) is passed unchanged.
        if (userController.isLoggedIn()) {
            User user = userController.getCurrentUser();
            Bundle bundle = getIntentBundle();
            if (user != null) {
                if (bundle == null) bundle = new Bundle();
                bundle.putInt("docStatus", user.getDocStatus());
            }
            openActivity(MainActivity.class, bundle);
        } else {
            openActivity(LoginActivity.class, getIntentBundle());
        }
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    private void showUpdateDialog(VersionMsg versionMsg) {
        downloadUrl = versionMsg.getDownloadUrl();
        VersionUpdateDialog dialog = new VersionUpdateDialog(this);
        // For a mandatory update, outside touches do not dismiss the dialog and no cancel button
        // is added; setCancelable(false) blocks the Back key in both cases.
        dialog.setCanceledOnTouchOutside(!versionMsg.isMustUpdate());
        dialog.setCancelable(false);
        if (!versionMsg.isMustUpdate()) {
            dialog.setNegativeButton(R.string.quanotec_lable_cancel, updateDialogListener);
        }
        dialog.setPositiveButton(R.string.lable_update, updateDialogListener);
        // The listener's BUTTON_NEUTRAL case finishes the activity, and BUTTON_NEGATIVE continues
        // into the app.
        dialog.setCloseButton(versionMsg.isMustUpdate(), updateDialogListener);
        dialog.setMessage(getString(R.string.lable_has_new_version, versionMsg.getNewVersion()));
        dialog.setDescription(versionMsg.getDescription());
        dialog.show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 50 matches the checkPermission call in updateDialogListener; once granted, the
        // download that was skipped there starts here.
        switch (requestCode) {
            case 50:
                if (AppUtils2.isPermissionGranted(grantResults)) {
                    downloadApk();
                } else {
                    showToast(R.string.toast_not_permission);
                }
                break;
        }
    }

    private void downloadApk() {
        // downloadUrl comes from the server reply, so it can be empty; both guards show a toast
        // and start nothing.
        if (TextUtils.isEmpty(downloadUrl)) {
            showToast(R.string.File_does_not_exist);
            return;
        }
        if (!AppUtils2.isSdcardAvailable()) {
            showToast(R.string.toast_no_sdcard);
            return;
        }

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.quanotec_lable_prompt));
        progressDialog.setMessage(getString(R.string.is_downloading));
        progressDialog.setIndeterminate(false);
        // A maximum of 100 matches the whole percentages published by DownloadTask.
        progressDialog.setMax(100);                            //设置ProgressDialog 的进度条最大值
        // Not cancelable, so the dialog stays until onPostExecute dismisses it, whether the
        // download succeeded or failed.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);    //设置ProgressDialog 的进度条风格

        progressDialog.show();
        new DownloadTask(progressDialog).execute(downloadUrl);
    }

    DialogInterface.OnClickListener updateDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // When permission is still missing, checkPermission returns false, and the
                    // download is resumed in onRequestPermissionsResult with the same code 50.
                    if (!AppUtils2.checkPermission(SplashActivity.this, 50,
                            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                        return;
                    }
                    downloadApk();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    // This button exists only for optional updates, because showUpdateDialog adds
                    // it only when isMustUpdate is false.
                    navigateNext();
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    finish();
                    break;
            }
        }
    };

    /**
     * The String result is always null; the outcome travels in apkFile instead, which holds the
     * written file on success and is null on any failure.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialog;
        File apkFile;

        public DownloadTask(ProgressDialog progressDialog) {
            super();
            this.progressDialog = progressDialog;
        }

        @Override
        protected String doInBackground(String... params) {
            FileOutputStream fos = null;
            BufferedInputStream bis = null;
            HttpURLConnection httpURLConnection = null;
            try {
                // params[0] is downloadUrl, as passed by downloadApk.
                URL url = new URL(params[0]);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                int contentLength = 0;
                httpURLConnection.setConnectTimeout(1000 * 15);
                // HttpURLConnection returns -1 when the server sends no length, so the
                // completeness check below applies only to a positive length.
                contentLength = httpURLConnection.getContentLength();
                InputStream inputStream = httpURLConnection.getInputStream();
                bis = new BufferedInputStream(inputStream);

                String apkPath = apkDirectory + "/crec_release.apk";
                apkFile = new File(apkPath);
                // An existing file is deleted and recreated so each download starts from an empty
                // file; parent directories are created when missing.
                if (apkFile.exists()) {
                    apkFile.delete();
                    apkFile.createNewFile();
                } else if (!apkFile.exists()) {
                    if (!apkFile.getParentFile().exists()) {
                        apkFile.getParentFile().mkdirs();
                    }
                    apkFile.createNewFile();
                }

                fos = new FileOutputStream(apkFile);

                long total = 0;
                byte[] buffer = new byte[1024 * 4];
                int readSize = -1;
                while ((readSize = bis.read(buffer)) != -1) {
                    total += readSize;
                    // total is a long, so total * 100 does not overflow on large files; for
                    // example, 1,000,000 of 2,000,000 bytes gives 100,000,000 / 2,000,000 = 50
                    // percent.
                    publishProgress((int) ((total * 100) / contentLength));
                    fos.write(buffer, 0, readSize);
                    fos.flush();
                }
                // A short read throws, so the catch below clears apkFile and a partial APK is
                // never offered for installation.
                if (contentLength > 0 && total < contentLength) throw new IOException("incomplete download");
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing apkFile is the failure signal that onPostExecute checks.
                apkFile = null;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bis != null) {
                    try {
                        bis.close();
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
            // Runs on the UI thread, so the dialog can be updated directly.
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // installApk does nothing for a null file; in that case the toast reports the failure
            // instead, and the dialog is dismissed either way.
            installApk(apkFile);
            if (apkFile == null) showToast(R.string.File_does_not_exist);
            progressDialog.dismiss();
        }
    }


    private void installApk(File file) {
        if (file != null) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the installer run as its own task, separate from this activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(this, "com.yodoo.crec.android.fileprovider", file);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            startActivity(i);
        }
    }
}

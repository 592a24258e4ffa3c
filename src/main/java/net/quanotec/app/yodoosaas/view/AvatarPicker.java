/*
 * Shows a bottom sheet offering the camera or the gallery, starts the chosen app through the host
 * activity, and turns its result into a file path for the save listener. The host must forward
 * activity and permission results here. handleActivityResult locates the file, may send it through
 * the system crop screen, which returns under REQUEST_CROP, and then calls finishPick. cameraFile
 * and cropFile hold the output targets between starting an app and receiving its result. A started
 * pick calls onPickStart; its result later calls onPickEnd and then onSave or onCancel, and when
 * cropping these come only after the crop result.
 */
package net.quanotec.app.yodoosaas.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.yodoo.crec.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 头像选择：拍照或从相册选图，裁剪成正方形后把文件路径交给 OnSaveListener.onSave
 */
public class AvatarPicker extends Dialog {

    /**
     * onSave gets the picked file's path. onPickStart and onPickEnd bracket the time spent in the
     * camera or gallery; onCancel (passing on to onPickCancel) is called when nothing was picked.
     */
    public interface OnSaveListener {

        void onSave(String path);

        default void onPickStart() {
        }

        default void onPickEnd() {
        }

        /**
         * By default a cancel is forwarded to onPickCancel, so a listener may override either one.
         * The cancel button calls onCancel without onPickEnd.
         */
        default void onCancel() {
            onPickCancel();
        }

        default void onPickCancel() {
        }
    }

    /**
     * lockScreen and unlockScreen bracket the crop step.
     */
    public interface CropListener {

        default void lockScreen() {
        }

        default void unlockScreen() {
        }
    }

    /**
     * All request codes share one range, so handleActivityResult can skip results meant for the
     * rest of the activity; subclasses use codes outside it.
     */
    static final int REQUEST_CAMERA = 4081;
    static final int REQUEST_ALBUM = 4082;
    static final int REQUEST_CROP = 4083;
    static final int REQUEST_PDF = 4084;
    static final int REQUEST_CAMERA_PERMISSION = 4085;
    /**
     * Authority passed to FileProvider.getUriForFile; toUri catches the IllegalArgumentException
     * thrown for a file outside the provider's configured paths.
     */
    private static final String FILE_PROVIDER = "com.yodoo.crec.android.fileprovider";

    protected final Activity activity;
    private final boolean cropEnabled;
    /**
     * Set by openCamera before the camera starts and read when REQUEST_CAMERA returns; protected
     * so a subclass can save and restore it.
     */
    protected File cameraFile;
    /**
     * Target of the crop screen, set by startCrop and read when REQUEST_CROP returns.
     */
    private File cropFile;
    private OnSaveListener saveListener;
    private CropListener cropListener;

    /**
     * The context must be the activity whose onActivityResult and permission results are passed
     * to this picker.
     */
    public AvatarPicker(Context context) {
        this(context, true);
    }

    AvatarPicker(Context context, boolean cropEnabled) {
        super(context, R.style.bottom_menu);
        // A context that is not an Activity fails here with ClassCastException; results are
        // delivered through the activity.
        this.activity = (Activity) context;
        this.cropEnabled = cropEnabled;
        setContentView(R.layout.view_picker_dialog);
        findViewById(R.id.btn_picker_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet closes first in every branch, so it is not left showing while the
                // other app runs.
                dismiss();
                // Without camera permission, the request is sent and the camera opens later from
                // handlePermissionResult, which the host must call.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                            REQUEST_CAMERA_PERMISSION);
                    return;
                }
                openCamera();
            }
        });
        findViewById(R.id.btn_picker_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                startPick(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        REQUEST_ALBUM);
            }
        });
        findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (saveListener != null) {
                    saveListener.onCancel();
                }
            }
        });
        // Stretches the window to full width and pins it to the bottom edge, as a bottom sheet.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    public void setOnSaveListener(OnSaveListener listener) {
        saveListener = listener;
    }

    public void setCropListener(CropListener listener) {
        cropListener = listener;
    }

    public void dismissPicker() {
        dismiss();
    }

    protected void openCamera() {
        // Each shot gets a new file name built from the current time, and the camera app writes
        // the photo into that file.
        cameraFile = newFile(".jpg");
        Uri uri = toUri(cameraFile);
        // toUri has already shown a toast, and no onPickStart was sent, so returning here leaves
        // the listener untouched.
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write through the content uri used on Android 7 and later.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startPick(intent, REQUEST_CAMERA);
    }

    protected void startPick(Intent intent, int requestCode) {
        if (saveListener != null) {
            saveListener.onPickStart();
        }
        // Any failure to start, such as no app handling the intent, shows a toast and sends
        // onPickEnd to close the bracket opened by onPickStart; no onCancel follows.
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Toast.makeText(activity, R.string.view_toast_no_picker_app, Toast.LENGTH_SHORT).show();
            if (saveListener != null) {
                saveListener.onPickEnd();
            }
        }
    }

    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        handlePermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * The camera opens once its permission is granted; a refusal only shows a toast.
     */
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        if (isGranted(grantResults)) {
            openCamera();
        } else {
            Toast.makeText(activity, R.string.view_toast_no_permission, Toast.LENGTH_SHORT).show();
        }
    }

    static boolean isGranted(int[] grantResults) {
        // A null or empty array counts as refused; otherwise every entry must be granted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Results of other request codes are ignored, so every activity result may be passed here.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM
                && requestCode != REQUEST_CROP && requestCode != REQUEST_PDF) {
            return;
        }
        // Unlocks before the result code is checked, so a cancelled crop also releases the screen.
        if (requestCode == REQUEST_CROP && cropListener != null) {
            cropListener.unlockScreen();
        }
        // A cancelled camera, gallery or crop ends the pick through finishPick with null, that is
        // onCancel.
        if (resultCode != Activity.RESULT_OK) {
            finishPick(null);
            return;
        }
        File picked = null;
        // The camera returns its photo in cameraFile, not in data. The gallery and PDF pickers
        // return a content uri, which is copied into a cache file.
        if (requestCode == REQUEST_CAMERA) {
            picked = cameraFile;
        } else if (requestCode == REQUEST_CROP) {
            picked = cropFile;
        } else if (data != null && data.getData() != null) {
            picked = copyToFile(data.getData(), requestCode == REQUEST_PDF ? ".pdf" : ".jpg");
        }
        // This also covers a camera that returned OK without writing the file, and a copy that
        // failed.
        if (picked == null || !picked.exists()) {
            finishPick(null);
            return;
        }
        // Only camera and gallery pictures are cropped. If the crop screen starts, this pick ends
        // later when REQUEST_CROP returns. For example, with cropping on, a gallery image is
        // copied to one cache file, cropped into a second, and the second path reaches onSave.
        if (cropEnabled && requestCode != REQUEST_CROP && requestCode != REQUEST_PDF && startCrop(picked)) {
            return;
        }
        finishPick(picked.getAbsolutePath());
    }

    /**
     * Does nothing without a listener. Otherwise it closes the bracket with onPickEnd, then
     * reports the path, or onCancel for null.
     */
    private void finishPick(String path) {
        if (saveListener == null) {
            return;
        }
        saveListener.onPickEnd();
        if (path == null) {
            saveListener.onCancel();
        } else {
            saveListener.onSave(path);
        }
    }

    /**
     * Asks the system crop screen for a 300 x 300 square; false when no app can crop, and then
     * the uncropped picture is used.
     */
    private boolean startCrop(File source) {
        Uri sourceUri = toUri(source);
        // cropFile is replaced even when false is returned below, but it is only read for
        // REQUEST_CROP results.
        cropFile = newFile(".jpg");
        Uri cropUri = toUri(cropFile);
        if (sourceUri == null || cropUri == null) {
            return false;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(sourceUri, "image/*");
        // aspectX and aspectY of 1 fix a square frame, and return-data false asks for the image in
        // EXTRA_OUTPUT rather than in the result intent.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Checked before lockScreen, so the screen is locked only when a crop activity is actually
        // started.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        if (cropListener != null) {
            cropListener.lockScreen();
        }
        activity.startActivityForResult(intent, REQUEST_CROP);
        return true;
    }

    protected File newFile(String suffix) {
        // Prefers the external cache, which is null when external storage is unavailable, and
        // falls back to the internal cache.
        File dir = activity.getExternalCacheDir();
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        // Named pick_, then the current time in milliseconds, then the suffix, such as .jpg or
        // .pdf.
        return new File(dir, "pick_" + System.currentTimeMillis() + suffix);
    }

    /**
     * A content uri from the app's FileProvider on Android 7 and later, a file uri before; null
     * with a toast when the file cannot be shared.
     */
    private Uri toUri(File file) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return FileProvider.getUriForFile(activity, FILE_PROVIDER, file);
            }
            return Uri.fromFile(file);
        } catch (IllegalArgumentException e) {
            Toast.makeText(activity, R.string.view_toast_no_picker_app, Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /**
     * Copies a picked content uri into a private file, since the uploads need a path.
     */
    private File copyToFile(Uri uri, String suffix) {
        // Any exception, such as an unreadable uri, returns null, which handleActivityResult
        // treats as a cancel.
        File file = newFile(suffix);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            // openInputStream may return null; that also counts as a failed pick.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks, writing only as many bytes as each read returned, until read
            // gives -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return file;
        } catch (Exception e) {
            return null;
        } finally {
            // Errors while closing are ignored, since the return value is already decided.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}

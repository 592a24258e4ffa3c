/*
 * Extends the picture picker with a PDF option and turns cropping off, so a photo or file reaches
 * the save listener unchanged. Callers run checkPermissions before showing the picker. The host
 * activity must forward its permission and activity results to onPermissionsResult and
 * onActivityResult, which fall through to the shared handlers of the base class. saveState and
 * restoreState carry the camera output path across a rebuild of the activity.
 */
package net.quanotec.app.yodoosaas.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.yodoo.crec.android.R;

import java.io.File;

/**
 * 附件选择：拍照、相册，可选PDF文件；不裁剪，选中文件的路径交给 OnSaveListener.onSave
 */
public class AttachmentPicker extends AvatarPicker {

    /**
     * Kept apart from the base request codes 4081 to 4085, so onPermissionsResult can tell this
     * request from the camera-button one.
     */
    private static final int REQUEST_PERMISSIONS = 4086;
    private static final String KEY_CAMERA_FILE = "attachment_picker_camera_file";
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public AttachmentPicker(Context context) {
        super(context, false);
        findViewById(R.id.btn_picker_pdf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("application/pdf");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // The base class copies REQUEST_PDF results into a .pdf cache file and never crops
                // them.
                startPick(intent, REQUEST_PDF);
            }
        });
    }

    public void setSupportPdf(boolean supportPdf) {
        findViewById(R.id.btn_picker_pdf).setVisibility(supportPdf ? View.VISIBLE : View.GONE);
    }

    /**
     * True when camera and storage are allowed; otherwise asks for them and returns false, and
     * the picker opens from onPermissionsResult once they are granted.
     */
    public boolean checkPermissions() {
        // One missing permission is enough to request the whole array again, including any already
        // granted.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_PERMISSIONS);
                return false;
            }
        }
        return true;
    }

    public void onPermissionsResult(int requestCode, int[] grantResults) {
        // The picker opens only when every result came back granted; a refusal or an empty result
        // leaves it closed.
        if (requestCode == REQUEST_PERMISSIONS) {
            if (isGranted(grantResults)) {
                show();
            }
            return;
        }
        // Other codes, such as the camera-button request, go to the base handler; there are no
        // permission names to pass, so null is given.
        handlePermissionResult(requestCode, null, grantResults);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps the path the camera writes to, since the screen may be rebuilt while the camera is
     * open.
     */
    public void saveState(Bundle outState) {
        if (cameraFile != null) {
            outState.putString(KEY_CAMERA_FILE, cameraFile.getAbsolutePath());
        }
    }

    public void restoreState(Bundle savedState) {
        // Without a saved path, cameraFile keeps whatever value it already has.
        String path = savedState.getString(KEY_CAMERA_FILE);
        if (path != null) {
            cameraFile = new File(path);
        }
    }
}

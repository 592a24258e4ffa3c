/*
 * Bottom sheet offering how to add an attachment, with the album button hidden so only the camera
 * and cancel choices show. Each button dismisses the sheet and then hands its request code to the
 * callback, which decides what to do; for the camera code that means the screen checks the
 * permission before taking a photo. The window is made full width at the bottom once in the
 * constructor, so every show looks the same.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.yodoo.crec.android.R;

/**
 * 添加附件方式：拍照（回调 4098，由页面检查相机权限后拍照）或取消（回调 4099）
 */
public class FilePicker extends Dialog {

    public interface Callback {
        void onPermissionResult(int requestCode);
    }

    private static final int REQUEST_CAMERA = 4098;
    private static final int REQUEST_CANCEL = 4099;

    private final Context context;
    /**
     * May be null; the buttons then only dismiss the sheet.
     */
    private Callback callback;

    public FilePicker(Context context) {
        super(context, R.style.bottom_menu);
        this.context = context;
        setContentView(R.layout.view_picker_dialog);
        findViewById(R.id.btn_picker_album).setVisibility(View.GONE);
        findViewById(R.id.btn_picker_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback lets the callback open the camera or another
                // dialog with this sheet already closing.
                dismiss();
                if (callback != null) {
                    callback.onPermissionResult(REQUEST_CAMERA);
                }
            }
        });
        findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onPermissionResult(REQUEST_CANCEL);
                }
            }
        });
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The picker can be shown while its screen is alive.
     */
    public boolean isReady() {
        // A context that is not an Activity always counts as ready; an Activity counts as ready
        // only while it is not finishing.
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }
}

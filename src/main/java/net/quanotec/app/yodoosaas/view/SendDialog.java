/*
 * Shows a full-width dialog pinned to the bottom of the window, with two send choices and a cancel
 * button.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.yodoo.crec.android.R;

/**
 * 底部弹出的发送方式：发给单人（btn_single）或拉所有相关人建群（btn_all）
 */
public class SendDialog extends Dialog {

    /**
     * The two choices are handled by the context's click listener, which tells them apart by id;
     * cancel only closes the dialog.
     */
    public SendDialog(Context context) {
        super(context, R.style.bottom_menu);
        setContentView(R.layout.view_send_dialog);
        // If the context does not implement View.OnClickListener, the two choices get no listener
        // and tapping them does nothing.
        if (context instanceof View.OnClickListener) {
            View.OnClickListener listener = (View.OnClickListener) context;
            findViewById(R.id.btn_single).setOnClickListener(listener);
            findViewById(R.id.btn_all).setOnClickListener(listener);
        }
        findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The window attributes are changed after the content is set and written back with
        // setAttributes, which is what makes the width and gravity take effect.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }
}

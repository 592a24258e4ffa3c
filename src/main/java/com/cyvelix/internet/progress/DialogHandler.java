/*
 * A Handler bound to the main looper, so messages posted from any thread show or hide a
 * ProgressDialog on the UI thread. The dialog is built on first show and reused until a dismiss
 * message clears it; the next show then builds a new one. Only the back key can cancel it, since
 * touches outside are ignored, and cancelling invokes the HttpCancelListener.
 */
package com.cyvelix.internet.progress;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cyvelix.internet.api.HttpCancelListener;

/** Shows (message 1) and dismisses (message 2) a request's loading dialog on the main thread; cancelling it cancels the request. */
public class DialogHandler extends Handler {
    private static final int SHOW_DIALOG = 1;
    private static final int DISMISS_DIALOG = 2;

    private Context context;
    private String content;
    private HttpCancelListener cancelListener;
    private ProgressDialog dialog;

    public DialogHandler(Context context, String content, HttpCancelListener cancelListener) {
        super(Looper.getMainLooper());
        this.context = context;
        this.content = content;
        this.cancelListener = cancelListener;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what value is ignored.
        switch (msg.what) {
            case SHOW_DIALOG:
                showDialog();
                break;
            case DISMISS_DIALOG:
                dismissDialog();
                break;
        }
    }

    private void showDialog() {
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            // An empty or null content falls back to a built-in loading text.
            dialog.setMessage(TextUtils.isEmpty(content) ? "加载中..." : content);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    cancelListener.onCancelHttpRequest();
                }
            });
        }
        // show can throw, for example when the context's window is already gone; the exception is
        // only printed, so handling continues.
        try {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared even when the dialog was not showing, so each show after a dismiss starts with a
        // fresh dialog.
        dialog = null;
    }
}

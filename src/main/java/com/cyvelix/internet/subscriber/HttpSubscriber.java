/*
 * Links a request's lifecycle to an optional progress dialog and a result callback. onStart posts
 * a show message to a lazily created DialogHandler, and onSuccess or onFailure post a hide message
 * before passing the data or error to the callback. The subscriber passes itself to DialogHandler
 * as the cancel listener, so a cancel removes the dialog and nulls the callback, and any result
 * that arrives afterwards is dropped.
 */
package com.cyvelix.internet.subscriber;

import android.content.Context;

import com.cyvelix.internet.api.HttpCancelListener;
import com.cyvelix.internet.api.HttpResultCallBack;
import com.cyvelix.internet.progress.DialogHandler;

public class HttpSubscriber extends  Subscriber implements HttpCancelListener{

    private Context context;

    private HttpResultCallBack httpResultCallBack;

    private DialogHandler dialogHandler;

    private boolean showDialog;

    private String content;

    public HttpSubscriber(Context context, boolean showDialog, String content, HttpResultCallBack httpResultCallBack) {
        this.context = context;
        this.showDialog = showDialog;
        this.content = content;
        this.httpResultCallBack = httpResultCallBack;
    }

    /**
     * 显示dialog
     */
    private void showProgressDialog() {
        if (!showDialog)
            return;
        if (dialogHandler == null) {
            // The handler is built only when a dialog is wanted. Because dismissing nulls it, the
            // next onStart after a result creates a fresh one.
            dialogHandler = new DialogHandler(context, content, this);
        }
        // 1: 显示dialog
        dialogHandler.obtainMessage(1).sendToTarget();
    }

    /**
     * 隐藏dialog
     */
    private void dismissProgressDialog() {
        if (dialogHandler != null) {
            // 2: 隐藏dialog
            dialogHandler.obtainMessage(2).sendToTarget();
            // Nulling the handler turns a repeated dismiss, such as a cancel followed by a late
            // onFailure, into a no-op instead of a second hide message.
            dialogHandler = null;
        }
    }

    @Override
    public void onCancelHttpRequest() {
        dismissProgressDialog();
        httpResultCallBack = null;
    }

    @Override
    public void onStart() {
        showProgressDialog();
    }

    @Override
    public void onSuccess(String data){
        dismissProgressDialog();
        if (httpResultCallBack != null) {
            httpResultCallBack.onSuccess(data);
        }
    }

    @Override
    public void onFailure(String error){
        dismissProgressDialog();
        if (httpResultCallBack != null) {
            httpResultCallBack.onError(error);
        }
    }
}

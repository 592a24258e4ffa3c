package com.cyvelix.config.api;

import android.app.Activity;

/** Replaces the SDK's own message dialogs. */
public interface UserDefinedDialogCallBack {
    void onShowUserDefinedDialog(Activity activity, String title, String content, String negativeText,
                                 String positiveText, DialogBtnClickCallBack callBack);
}

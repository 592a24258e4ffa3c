package com.cyvelix.config.api;

import android.app.Activity;

/** Replaces the SDK's own loading dialog while a request runs. */
public interface HttpRequestLoadingDialogCallBack {
    void onHttpRequestStart(Activity activity, String content);

    void onHttpRequestFinish(Activity activity);
}

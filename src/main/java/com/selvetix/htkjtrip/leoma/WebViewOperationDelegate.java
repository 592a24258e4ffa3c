/*
 * Declares what callers may ask of a wrapped web view: history and back handling, loading by URL
 * or by POST body, running script with a ValueCallback, forwarding resume, pause and destroy, and
 * reading or changing the view itself, its layout and its layer.
 */
package com.selvetix.htkjtrip.leoma;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

public interface WebViewOperationDelegate {
    void clearCache(boolean includeDiskFiles);

    boolean canGoBack();

    void goBack();

    boolean onBackPressed();

    void stopLoading();

    void reload();

    void onResume();

    void onPause();

    void onDestroy();

    void loadUrl(String url);

    void loadMidPage(String url);

    void postUrl(String url, byte[] bytes);

    void executeJS(String js, ValueCallback callback);

    String getJsBackMethod();

    void setJsBackMethod(String method);

    String getFrameTitle();

    void setFrameTitle(String title);

    View getWebView();

    void setLayoutParams(ViewGroup.LayoutParams layoutParams);

    void setLayerType(int layerType, Paint paint);
}

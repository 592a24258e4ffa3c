/*
 * Fragment wrapping one CorpWebView and, unless the bar is hidden, a NavigationBar laid out by the
 * style in the "KEY_BAR_DTO" argument. The web view can be created and loaded before the fragment
 * has a view. onCreateView later detaches it from any old parent and places it. Bar taps come back
 * through NavigationOperationListener. The other methods pass through to the web view and do
 * nothing once onDestroy has cleared it.
 */
package com.selvetix.htkjtrip.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.leoma.model.NavigationBarModel;
import com.selvetix.htkjtrip.model.protocol.NavigationOperationListener;
import com.selvetix.htkjtrip.share.ShareManager;
import com.selvetix.htkjtrip.share.ShareModel;
import com.selvetix.htkjtrip.share.ShareResult;
import com.selvetix.htkjtrip.share.ShareType;
import com.selvetix.htkjtrip.ui.widget.CorpWebView;
import com.selvetix.htkjtrip.ui.widget.NavigationBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One page of the portal: a CorpWebView (with the Leoma bridge) under an optional navigation bar
 * described by the "KEY_BAR_DTO" argument. It keeps its stack index and the site scripts the
 * navigator generated for it.
 */
public class WebViewComponent extends BaseFragment implements NavigationOperationListener {
    private static final String TAG = WebViewComponent.class.getSimpleName();

    private CorpWebView webView;
    private NavigationBar navigationBar;
    private int index;
    /**
     * The last URL asked for, returned by getUrl until the web view reports its own.
     */
    private String url;
    /**
     * When set, it is shared instead of the current page URL.
     */
    private String siteUrl;
    private String environmentConfig;
    private String environmentDetail;

    /** Creates the web view if there is none yet; loads nothing. */
    public void initWebView() {
        if (webView == null) {
            // Uses mContext when it is set, otherwise the hosting activity.
            webView = new CorpWebView(mContext != null ? mContext : getActivity());
        }
    }

    /** Creates the web view if needed and opens url; with data, the data is posted as a form. */
    public void initWebView(String url, JsonObject data) {
        initWebView();
        // The URL is recorded even when empty, so getUrl can return it, but an empty URL loads
        // nothing.
        this.url = url;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (data == null) {
            webView.loadUrl(url);
        } else {
            // With data, the page is opened by a POST of form-encoded fields instead of a plain
            // load.
            webView.postUrl(url, toFormBytes(data));
        }
    }

    /**
     * Builds a form body of URL-encoded key=value pairs. Primitives use their plain text, other
     * values their JSON text, e.g. {"a":"x y","b":[1]} gives a=x+y&b=%5B1%5D.
     */
    private byte[] toFormBytes(JsonObject data) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
                // '&' goes only between pairs, so there is no leading or trailing separator.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                JsonElement value = entry.getValue();
                String text = value.isJsonPrimitive() ? value.getAsString() : value.toString();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(text, "UTF-8"));
            }
            return sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The same web view outlives view re-creation, so it is removed from its old parent first;
        // a view can have only one parent.
        initWebView();
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        NavigationBarModel barDto = getArguments() == null ? null : (NavigationBarModel) getArguments().getSerializable("KEY_BAR_DTO");
        // With no bar argument, or the hide style, the web view alone fills a FrameLayout.
        if (barDto == null || barDto.getStyle() == NavigationBar.NAVI_BAR_STYLE_HIDE) {
            FrameLayout root = new FrameLayout(mContext);
            root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return root;
        }
        // navigationBar is created only on this path, so it stays null when the bar is hidden.
        navigationBar = new NavigationBar(mContext, null);
        navigationBar.setListener(this);
        navigationBar.setTitle(barDto.getTitle());
        navigationBar.setPreTitle(barDto.getPreTitle());
        navigationBar.initItems(barDto);
        if (barDto.isHideLeft()) {
            navigationBar.hideLeft();
        }
        // Linear style stacks the bar above the web view, which takes the remaining height through
        // height 0 and weight 1.
        if (barDto.getStyle() == NavigationBar.NAVI_BAR_STYLE_LINEAR) {
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.addView(navigationBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            return root;
        }
        // Any other style overlays the bar on a full-size web view, added second so it draws on
        // top; the transparent style also calls setTransparentBg.
        if (barDto.getStyle() == NavigationBar.NAVI_BAR_STYLE_TRANSPARENT) {
            navigationBar.setTransparentBg();
        }
        FrameLayout root = new FrameLayout(mContext);
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(navigationBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is dropped after destroy, so every other method sees null and skips.
        if (webView != null) {
            webView.onDestroy();
            webView = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns false with no web view; otherwise the web view decides whether it handled back.
        return webView != null && webView.onBackPressed();
    }

    public void executeJS(String js, ValueCallback callback) {
        if (webView != null) {
            webView.executeJS(js, callback);
        }
    }

    public void loadUrl(String url) {
        // Unlike the other pass-through methods, this one creates the web view if needed instead
        // of skipping.
        initWebView();
        this.url = url;
        webView.loadUrl(url);
    }

    public void reloadWebView() {
        if (webView != null) {
            webView.reload();
        }
    }

    public void stopLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
    }

    public void clearCache(boolean includeDiskFiles) {
        if (webView != null) {
            webView.clearCache(includeDiskFiles);
        }
    }

    /** The page now shown, or the one last asked for while nothing is shown yet. */
    public String getUrl() {
        // When the web view has no URL yet, the recorded url is returned.
        if (webView != null && webView.getUrl() != null) {
            return webView.getUrl();
        }
        return url;
    }

    public boolean isPageFinished() {
        return webView != null && webView.isPageFinished();
    }

    public String getFrameTitle() {
        return webView == null ? null : webView.getFrameTitle();
    }

    public int index() {
        return index;
    }

    public void updateIndex(int index) {
        this.index = index;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public String getEnvironmentConfig() {
        return environmentConfig;
    }

    public void setEnvironmentConfig(String environmentConfig) {
        this.environmentConfig = environmentConfig;
    }

    public String getEnvironmentDetail() {
        return environmentDetail;
    }

    public void setEnvironmentDetail(String environmentDetail) {
        this.environmentDetail = environmentDetail;
    }

    @Override
    public void onClickBackButton() {
        if (getActivity() != null) {
            // Back is handed to the hosting activity; nothing happens once the fragment is
            // detached.
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onClickCloseButton() {
        if (getActivity() != null) {
            // Close finishes the whole activity, not just this page.
            getActivity().finish();
        }
    }

    @Override
    public void onClickHomeButton() {
        // Home loads the home location in this same web view.
        loadUrl(CorpEngine.homeLocation().toString());
    }

    @Override
    public void onClickShareButton() {
        // siteUrl wins over the current page URL. A null title becomes empty and serves as both
        // share title and text, with no image, and the result is only logged.
        String pageUrl = TextUtils.isEmpty(siteUrl) ? getUrl() : siteUrl;
        String title = getFrameTitle() == null ? "" : getFrameTitle();
        new ShareManager(getActivity()).doCommonShare(new ShareModel(title, title, pageUrl, (String) null),
                new ShareManager.CTShareResultListener() {
                    @Override
                    public void onShareResultBlock(ShareResult result, ShareType shareType, String reason) {
                        CorpLog.d(TAG, "share " + shareType + ": " + result + " " + reason);
                    }
                });
    }

    @Override
    public void onClickRefreshButton() {
        reloadWebView();
    }

    @Override
    public void onClickOpenUrlButton() {
        try {
            // Opens the current URL in another app; if none can handle it, the exception is only
            // printed.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getUrl())));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}

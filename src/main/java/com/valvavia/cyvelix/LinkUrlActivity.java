/*
 * Shows the "url" extra in a WebView with JavaScript on, keeps every followed link inside that
 * WebView and puts each page's title in the bar. Back, from the key or from imgBack, steps through
 * the WebView history before closing.
 */
package com.valvavia.cyvelix;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

/** 打开聊天里点击的链接（"url"），页面内跳转留在本页。 */
public class LinkUrlActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imgBack;
    private TextView tvTitle;
    private WebView webView;

    @Override
    protected String getLayoutName() {
        return "kf5_activity_link_url";
    }

    @Override
    protected void initView() {
        imgBack = (ImageView) getWidgetByID("kf5_return_img");
        imgBack.setOnClickListener(this);
        tvTitle = (TextView) getWidgetByID("kf5_title");
        webView = (WebView) getWidgetByID("kf5_link_url_webview");
    }

    @Override
    protected void setUpData() {
        super.setUpData();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps it from being handed to another
                // app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The bar shows the title of whichever page is current, replacing any earlier one.
                tvTitle.setText(title);
            }
        });
        String url = getIntent().getStringExtra("url");
        // Without a url the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            // Both ways back share this rule, so the arrow and the system key behave the same.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}

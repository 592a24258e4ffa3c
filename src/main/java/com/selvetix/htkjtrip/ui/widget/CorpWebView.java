/*
 * Loads web pages for the app, injects script into each main HTML document, sends special links to
 * external apps or to a payment SDK, and drives the splash, loading and error screens from page
 * events. loadUrl and postUrl record the target in redirectUrl, originLoadUrl and loadUrl.
 * shouldInterceptRequest then fetches the request matching loadUrl itself, prepends two Leoma
 * script blocks and sets isFinishInject. onLoadResource and onPageFinished read that flag with
 * isLoadResource and isReceivedError to decide when loading and splash may hide. Worker threads
 * report back through the weakly referenced handler, and every use of the shared page-status
 * tracker is synchronized on it.
 */
package com.selvetix.htkjtrip.ui.widget;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.corpfoundation.base.Env;
import com.selvetix.htkjtrip.corpfoundation.listener.OnLoadWVErrorListener;
import com.selvetix.htkjtrip.corpfoundation.listener.OnLoadingDisplayListener;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.logger.LeomaLogInfo;
import com.selvetix.htkjtrip.corpfoundation.logger.LogInfo;
import com.selvetix.htkjtrip.corpfoundation.logger.WebViewLogger;
import com.selvetix.htkjtrip.corpfoundation.utils.DeviceUtils;
import com.selvetix.htkjtrip.leoma.Leoma;
import com.selvetix.htkjtrip.leoma.LeomaInterface;
import com.selvetix.htkjtrip.leoma.WebViewOperationDelegate;
import com.selvetix.htkjtrip.leoma.model.LeomaInteractionBean;
import com.selvetix.htkjtrip.model.dto.PageStatus;
import com.selvetix.htkjtrip.model.event.HideSplashEvent;
import com.selvetix.htkjtrip.model.handler.WebviewReloadOptimize;
import com.selvetix.htkjtrip.model.protocol.NaviBarUpdateBackListener;
import com.selvetix.htkjtrip.model.protocol.OnNoNetRetryListerner;
import com.selvetix.htkjtrip.ui.activity.WebViewActivity;
import com.selvetix.htkjtrip.util.AppUtils;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Response;
import com.yodoo.crec.android.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Also acts as the WebViewOperationDelegate, so the Leoma bridge reaches the page through
 * executeJS, the back-method getter and setter, and loadMidPage.
 */
public class CorpWebView extends WebView implements WebViewOperationDelegate {

    /**
     * Message codes understood by CorpWebViewHandler; SDK_PAY_FLAG further down must stay
     * different from these two.
     */
    public static final int SHOW_ERROR_PAGE = 1;
    public static final int RELOAD = 0;

    private static final String TAG = CorpWebView.class.getSimpleName();

    private OnLoadWVErrorListener mLoadErrorListener;

    private Context ctx;
    /**
     * Name of a page JavaScript function that onBackPressed calls instead of native back;
     * onPageStarted clears it when the new URL contains ".htm".
     */
    private String jsBackMethod;
    /**
     * Stored and returned only through the delegate getter and setter.
     */
    private String frameTitle;

    private String redirectUrl; //重定向后的url
    /**
     * Cleared to "" when its page finishes; shouldInterceptRequest then restores it from
     * originLoadUrl before comparing.
     */
    private String loadUrl;     //加载的url,否则iframe加载也会走该流程

    /**
     * Tracks page start, finish and error; every call is made inside synchronized (statusHandler),
     * because WebView callbacks and the tracker may run on different threads.
     */
    private PageStatus statusHandler = new PageStatus();

    /**
     * The most recent JavaScript alert or confirm dialog; onBackPressed cancels it first if it is
     * still showing.
     */
    private ConfirmDialog jsAlert;

    private NaviBarUpdateBackListener listener;

    /**
     * False from onPageStarted until onPageFinished, exposed through isPageFinished().
     */
    private boolean isPageFinished;

    /**
     * URL last given to loadUrl or postUrl; also the URL written to the load-failure log.
     */
    private String originLoadUrl;
    /**
     * Together with postData, makes reload() resend the last POST body instead of doing a plain
     * reload.
     */
    private boolean isPostMethod;
    private byte[] postData;

    private WebviewReloadOptimize reloadOpt; //webview加载重试

    public String userAgent;

    /**
     * Reset to false in onPageStarted; set when the console reports that Leoma is undefined, which
     * keeps this attempt from hiding the splash.
     */
    private boolean isReceivedError; //是否加载出错
    /**
     * Set once the page starts pulling stylesheets, scripts or images; onPageFinished hides the
     * splash only when this is true.
     */
    private boolean isLoadResource; // 是否需要展示嵌入页面，因为如果是Leoma中某个步骤出错的话，只显示错误页面
    /**
     * Set after shouldInterceptRequest has served an injected document.
     */
    private boolean isFinishInject;

    private OnLoadingDisplayListener mLoadingDisplayListener;

    private List<Cookie> lastCookieList;
    /**
     * Seconds since the epoch at the last retry tap; onReceivedError compares the current time
     * against it.
     */
    private long timeStamp;


    /**
     * The order matters: the bridge object is registered before any page loads, the default user
     * agent is read before setSettings replaces it, and the handler field is already built when
     * reloadOpt is created.
     */
    public CorpWebView(Context ctx) {
        super(ctx);
        this.ctx = ctx;

        //改变webview的webviewclinet，chromclient，以及setting缓存等
        initJSInterface();
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        //判断键盘高度
        dispatchKeyBoardEvent();

        // Reads the stock WebView user agent before setSettings overwrites it, and stores it only
        // if no earlier instance has already filled webViewVersion.
        String userAgent = getSettings().getUserAgentString();
        if (!TextUtils.isEmpty(userAgent)) {
            if (TextUtils.isEmpty(CorpConfig.webViewVersion)) {
                CorpConfig.webViewVersion = userAgent;
            }
        }
        setSettings();
        initWebViewClient();

        // Receives the context and this view's handler; reloadOpt is non-null from here on, and
        // the WebView callbacks depend on that.
        if (reloadOpt == null) {
            reloadOpt = new WebviewReloadOptimize(ctx, handler);
        }
    }

    /**
     * Height of the visible frame at the last layout, starting at the full screen height; compared
     * on each layout to detect the keyboard.
     */
    private int currentHeight = Config.ScreenHeight;
    /**
     * How far the view is currently shifted up to stay clear of the keyboard.
     */
    private float scrollSize = 0f;
    /**
     * Y position of the last finger-down, used to decide whether the touched field would end up
     * hidden by the keyboard.
     */
    private float touchY = 0;

    /**
     * Only records touchY on ACTION_DOWN; the event itself is always passed on unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            touchY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 软键盘弹出或收起时调整webview位置
     */
    private void dispatchKeyBoardEvent() {
        // Runs on every global layout, not just on keyboard changes, so each branch must leave
        // currentHeight consistent.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onGlobalLayout() {
                // Shifting applies only while the current activity is a WebViewActivity, and is
                // skipped entirely on release 4.0.4.
                Activity activity = CorpEngine.currentActivity();

                if (activity == null) {
                    return;
                }
                if (!(activity instanceof WebViewActivity)) {
                    return;
                }
                if (DeviceUtils.getReleaseVersion().startsWith("4.0.4")) {
                    return;
                }

                // 应用可以显示的区域。此处包括应用占用的区域， 包括标题栏不包括状态栏。
                Rect r = new Rect();
                getWindowVisibleDisplayFrame(r);

                int screenHeight = Config.ScreenHeight;//应用区域
                // A gap over 200 px means the last layout already had the keyboard up. Example:
                // with a screen of 1920 and currentHeight 1100, the gap is 820.
                int heightDifference = screenHeight - currentHeight;// 输入法的高度
                if (heightDifference > 200) {
                    //键盘收起
                    if (r.height() - currentHeight > 200) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(getWebView(), "translationY", -(int) scrollSize, 0);
                        animator.setDuration(300);
                        animator.setInterpolator(new DecelerateInterpolator());
                        animator.start();
                    }
                    scrollSize = 0;

                } else {
                    // If the tapped point still lies inside the shrunken frame (touchY 600, new
                    // height 1100), nothing moves and only the height is recorded.
                    if (touchY < r.height()) {
                        currentHeight = r.height();
                        return;
                    }

                    //键盘弹出
                    if (r.height() != Config.ScreenHeight) {
                        scrollSize = currentHeight - r.height();
                        if (scrollSize < 200) {
                            scrollSize = 0f;
                            currentHeight = r.height();
                            return;
                        }
                        ObjectAnimator animator = ObjectAnimator.ofFloat(getWebView(), "translationY", 0, -(int) scrollSize);
                        animator.setDuration(300);
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator.start();
                    }

                }
                //record the current height
                currentHeight = r.height();
            }
        });
    }

    private void initJSInterface() {
        // Exposes LeomaInterface to page scripts as window.LeomaCore; this is done in the
        // constructor so it is in place before the first load.
        this.addJavascriptInterface(new LeomaInterface(this), "LeomaCore");
    }

    private void initWebViewClient() {
        this.setWebViewClient(new WebViewClient() {

            // A stylesheet arriving after injection, with no error, hides loading with 300. Other
            // scripts, images, or stylesheets arriving earlier hide it with 3000, and only the
            // first time, because isLoadResource is then set. Either way, isLoadResource tells
            // onPageFinished that the page really rendered.
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if ((url.contains(".css")) && isFinishInject && !isReceivedError) {
                    if (mLoadingDisplayListener != null) {
                        mLoadingDisplayListener.hideLoading(300);
                    }
                    isLoadResource = true;
                } else if (url.contains(".css") || url.contains(".js") || url.contains(".png") || url.contains(".jpg")) {
                    if (isFinishInject && !isLoadResource) {
                        if (mLoadingDisplayListener != null) {
                            mLoadingDisplayListener.hideLoading(3000);
                        }
                    }
                    isLoadResource = true;
                }
            }

            // Clears the reload state, marks the page finished, and then acts on the tracker's
            // verdict. Loading is always hidden at the end, whichever branch ran.
            public void onPageFinished(WebView view, String url) {
                CorpLog.i("onPageFinished", url);
                super.onPageFinished(view, url);
                // After a failed load, pending reload messages are dropped and the failure flag is
                // cleared; otherwise the reload state is simply reset.
                if (reloadOpt.getLoadFailed()) {
                    reloadOpt.removeMessages();
                    reloadOpt.setLoadFailed(false);
                } else {
                    reloadOpt.reset();
                }
                isPageFinished = true;

                //回到登录页时清除cookie
                if (url.contains("html#/Login")) {
                    removeCookie();
                }
                view.clearFocus();
                view.requestFocus();
                // The splash is dismissed only for a page that loaded its own resources and has
                // not reported the missing Leoma script.
                if (!isReceivedError && isLoadResource) {
                    EventBus.getDefault().post(new HideSplashEvent());
                }

                synchronized (statusHandler) {

                    // -1 shows the no-network mask, whose retry stamps timeStamp (which
                    // onReceivedError uses) and reloads. 0 is a normal finish of the tracked page.
                    switch (statusHandler.pageFinish(url)) {
                        case -1:
                            CorpSplashView.getInstance(CorpEngine.currentActivity(), new OnNoNetRetryListerner() {
                                @Override
                                public void onRetry() {
                                    timeStamp = Calendar.getInstance().getTimeInMillis() / 1000;
                                    reload();
                                }
                            }).showMask(0);
                            break;
                        case 0:
                            if (url.equals(loadUrl)) {
                                loadUrl = "";
                            }
                            redirectUrl = url.contains("history://") ? redirectUrl : url;
                            CorpSplashView splashView = CorpSplashView.getInstance();
                            if (splashView != null && splashView.isAdded() && !isReceivedError && isLoadResource) {
                                splashView.hideAll(0);
                            }

                            // Keeps the navigation bar's back label in step with the WebView
                            // history.
                            if (listener != null) {
                                if (canGoBack()) {
                                    CorpLog.i(TAG, "can go back true");
                                    listener.shouldUpdateBackText(true);
                                } else {
                                    CorpLog.i(TAG, "can go back false");
                                    listener.shouldUpdateBackText(false);
                                }
                            }
                            //重新设置后退键需要执行的方法
                            if (jsBackMethod != null) {
                                setJsBackMethod(jsBackMethod);
                            }

                            break;
                        default:
                            break;
                    }
                }


                if (mLoadingDisplayListener != null) {
                    mLoadingDisplayListener.hideLoading(0);
                }
            }

            // With a loading listener set and no network type reported, it returns before
            // resetting any flags or calling super, so the previous page's state stays as it was.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                isPageFinished = false;
                if (mLoadingDisplayListener != null) {
                    String networkType = DeviceUtils.getNetWorkType();
                    if (TextUtils.isEmpty(networkType)) {
                        return;
                    }
                }
                // Each new page starts with both error and resource flags cleared, and the tracker
                // is told which URL started.
                reloadOpt.retryDegrade();
                isReceivedError = false;
                isLoadResource = false;
                synchronized (statusHandler) {
                    statusHandler.pageStart(url);
                }

                //对于页面更改，onBackPressed需要检测页面是否已更改，更改的话就无需再执行js后退方法
                if (url.contains(".htm")) {
                    jsBackMethod = null;
                }
                setJsBackMethod(jsBackMethod);
                CorpLog.i("onPageStarted", url);
                super.onPageStarted(view, url, favicon);
            }

            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                CorpLog.e("onReceivedError", "url:" + failingUrl + ";" +
                        "errorcode:" + errorCode + ";" +
                        "description:" + description);
                // Failures of the map-route scheme go to super only, with no logging, error state
                // or error page.
                if (failingUrl.startsWith("androidamap://route")) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    return;
                }
                // Logs the failure against originLoadUrl, the URL the caller asked for, rather
                // than the failing subresource.
                reloadOpt.reset();
                LeomaLogInfo.getInstance().addLogAtMessageLevel(
                        LeomaLogInfo.Status.LOADFAILED,
                        originLoadUrl,
                        "errorcode:" + errorCode + ";description:" + description);
                LeomaLogInfo.getInstance().uploadLogInfo(LogInfo.Level.INFO, LogInfo.Type.MESSAGE, null);
                super.onReceivedError(view, errorCode, description, failingUrl);
                synchronized (statusHandler) {
                    statusHandler.pageError(failingUrl);
                }
                // While the splash is up, it is reset rather than replaced by an error page.
                // Example: a retry at second 100 and a failure at second 101 differ by 1, which is
                // under 2, so the reset waits 2000; at second 103 it resets at once.
                if (CorpSplashView.getInstance() != null && CorpSplashView.getInstance().isShowing()) {
                    if (Calendar.getInstance().getTimeInMillis() / 1000 - timeStamp >= 2) {
                        CorpSplashView.getInstance().reset(0);
                    } else {
                        CorpSplashView.getInstance().reset(2000);
                    }
                    return;
                }
                // Only a failure of the main document shows the error page; failed images, scripts
                // or frames leave the page as it is.
                if (failingUrl.equals(loadUrl)) {
                    showErrorPage();
                }
            }

            // Newer callback forwarded to the legacy signature so both API paths share one error
            // handling.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }

            // Any certificate error cancels that request and clears the reload state.
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
                reloadOpt.reset();
            }

            // URL-only delegation so both callback versions share the interception logic below.
            @Override
            @TargetApi(21)
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return shouldInterceptRequest(view, request.getUrl().toString());
            }

            // Called on a WebView worker thread, so the blocking fetch below is allowed here. Only
            // the request equal to loadUrl (ignoring case, and not on the mapi.alipay.com host) is
            // fetched and rewritten; every other request, and any empty result, goes to the
            // default loader.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                CorpLog.e(TAG, "shouldInterceptRequest url is : " + url);
                WebResourceResponse resourceResponse = null;
                if (TextUtils.isEmpty(url)) {
                    return super.shouldInterceptRequest(view, url);
                }
                if (TextUtils.isEmpty(loadUrl)) {
                    loadUrl = originLoadUrl;
                }
                if (url.equalsIgnoreCase(loadUrl) && !url.startsWith("https://mapi.alipay.com")) {
                    CorpLog.e("shouldInterceptRequest", url);
                    String html = null;
                    if (loadUrl.startsWith("file:///")) {
                        File file = new File(loadUrl.replace("file://", ""));
                        try {
                            html = IOUtils.toString(new FileInputStream(file), "UTF-8");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Synchronous GET with no retries, using OkGo's cookie jar, which
                            // syncCookieLoadForRequest filled on older APIs.
                            Response<String> response = OkGo.<String>get(loadUrl)
                                    .converter(new StringConvert())
                                    .retryCount(0)
                                    .adapt()
                                    .execute();
                            if (response != null) {
                                if (response.code() == 200) {
                                    // 页面重定向到第三方URL，通过检查Response获取重定向的URL
                                    if (response.getRawResponse().priorResponse() != null) {
                                        if (response.getRawResponse().priorResponse().code() == 302) {
                                            if (!response.getRawResponse().request().url().toString().equals(loadUrl)) {
                                                CorpTaskDispatcher.runOnUIThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        loadUrl(response.getRawResponse().request().url().toString());
                                                    }
                                                });
                                                return null;
                                            }
                                        }
                                    }
                                    html = response.body();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any fetch failure shows the error page through the handler, because
                            // that UI must run on the handler's thread.
                            handler.sendEmptyMessage(SHOW_ERROR_PAGE);
                        }
                    }

                    if (!TextUtils.isEmpty(html)) {
                        // Drops a leading doctype and rebuilds the head of the document. Example:
                        // "<!DOCTYPE html><html>..." becomes "<!DOCTYPE
                        // html>\r\n<script>global</script>\r\n<script>site</script>\r\n<html>...".
                        int index = html.contains("<!DOCTYPE html>") ? "<!DOCTYPE html>".length() : 0;
                        String tmp = html.substring(index, html.length());
                        String fixHtmlV2 = "<!DOCTYPE html>\r\n<script>"
                                + Leoma.getInstance().getInjectJs() + "</script>\r\n";
                        String fixHtml = "<script>"
                                + Leoma.getInstance().getCurrentSiteInjectJs() + "</script>\r\n";
                        fixHtml = fixHtmlV2 + fixHtml + tmp;
                        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(fixHtml.getBytes());
                        resourceResponse = new WebResourceResponse("text/html", "utf-8", byteArrayInputStream);
                        isFinishInject = true;
                    }
                } else {
                    resourceResponse = super.shouldInterceptRequest(view, url);
                }
                return resourceResponse;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            // Returns true when the URL is handled here instead of navigating. Branches are tested
            // in order, so one URL that matches several rules takes only the first. loadUrl is set
            // to every URL first, so the next main document is recognised for injection.
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                CorpLog.e("shouldOverrideUrlLoading", url);
                boolean ret = false;
                reloadOpt.reset();

                loadUrl = url;
                if (url.contains("tel:")) {
                    if (url.contains("tel://")) {
                        url = url.replace("tel://", "tel:");
                    }
                    ctx.startActivity(new Intent(Intent.ACTION_DIAL,
                            Uri.parse(url)));
                    ret = true;
                } else if (url.contains("history")) {
                    ret = true;
                } else if (url.startsWith("weixin://wap/pay")) {
                    String suggest = getContext().getResources().getString(R.string.wechat_not_installed);
                    boolean result = awakenThirdApp(url, suggest);
                    if (result) {
                        ret = true;
                    }
                } else if (url.startsWith("baiduboxlite://") || url.startsWith("baiduboxapp://")) {
                    String suggest_baidu = getContext().getResources().getString(R.string.adv_baidu_box_suggest);
                    boolean result = awakenThirdApp(url, suggest_baidu);
                    if (result) {
                        ret = true;
                    }
                } else if (url.contains("Home/Home/Home")) {
                    loadUrl(url);
                    ret = true;
                } else if(url.startsWith("upwrp://")) {
                    boolean result = awakenThirdApp(url, null);
                    if(result) ret = true;
                } else if(url.startsWith("androidamap://route")) {
                    boolean result = awakenThirdApp(url, null);
                    if(result) ret = true;
                } else if(url.contains("alipay_sdk=alipay-sdk")) {
                    // Example: "...&alipay_sdk=alipay-sdk&a=b&orderid=42" gives payParams
                    // "alipay_sdk=alipay-sdk&a=b" and orderId "42". Without "&orderid=", the
                    // parameters run to the end and orderId is "".
                    int orderIndex = url.lastIndexOf("&orderid=");
                    final String payParams = url.substring(url.indexOf("alipay_sdk=alipay-sdk"), orderIndex >= 0 ? orderIndex : url.length());
                    orderId = orderIndex >= 0 ? url.substring(url.lastIndexOf("orderid=")).replace("orderid=", "") : "";
                    CorpLog.e(TAG, "orderId: " + orderId);
                    CorpLog.e(TAG, "url: " + payParams);

                    // payV2 blocks while the payment runs, so it is called on a new thread, and
                    // its result map comes back through SDK_PAY_FLAG on the handler.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> result = new PayTask(CorpEngine.currentActivity()).payV2(payParams, true);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    };
                    // 在子线程中调用支付
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                    ret = true;
                } else if(new PayTask(CorpEngine.currentActivity()).payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(final H5PayResultModel result) {
                        // 支付结果返回
                        final String url = result.getReturnUrl();
                        if(!TextUtils.isEmpty(url)) {
                            CorpTaskDispatcher.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadUrl(url);
                                }
                            });
                        }
                    }
                })) {
                    ret = true;
                } else if(url.startsWith("alipays:") || url.startsWith("alipay")) {
                    boolean result = awakenThirdApp(url, null);
                    if(result) ret = true;
                } else if (url.contains("leomacmd")) {
                    try {
                        //loadUrl解码过,且切割
                        String leomaUrl = URLDecoder.decode(url.substring(url.indexOf("leomacmd")
                                , url.length()), "utf-8");
                        leomaUrl = leomaUrl.replace("leomacmd", "http");
                        URL tmpUrl = new URL(leomaUrl);

                        //业务处理
                        String handlerName = tmpUrl.getHost();
                        String data = tmpUrl.getQuery();

                        if (TextUtils.isEmpty(handlerName)) {
                            ret = false;
                        } else {
                            dispatchHandler(handlerName, data);
                            ret = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                return ret;
            }
        });

        this.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                CorpLog.e("onConsoleMessage", consoleMessage.message());
                // A page with no AppBack function falls back to native history back.
                if (consoleMessage.message().equals("Uncaught TypeError: window.AppBack is not a function")) {
                    if (canGoBack()) {
                        goBack();
                    }
                }
                // A missing Leoma object means the injected script did not run. The flag blocks
                // hiding the splash until the reload's onPageStarted clears it, and the page is
                // reloaded. Other messages go to the error logger; returning true marks the
                // message as handled.
                if (consoleMessage.message().contains("Uncaught ReferenceError: Leoma is not defined")) {
                    isReceivedError = true;
                    reload();
                }else{
                    WebViewLogger.getInstance().sendErrorLog(WebViewLogger.WebViewStatus.ConsoleMessage,loadUrl,consoleMessage.message());
                }
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location access to the requesting origin for this request only; the last
                // argument false stops the WebView from remembering it.
                callback.invoke(origin, true, false);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {

                // Returning true tells the WebView the app shows its own dialog; the OK button
                // from the base builder resolves the JsResult.
                jsAlert = getBaseIOSConfirmBuilder(message, result).createAlert();
                jsAlert.setCancelable(true);
                jsAlert.show();

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       final JsResult result) {
                CorpLog.d("onJsConfirm", message);
                // Adds a Cancel button that calls result.cancel(). With cancelable set to false,
                // touches outside cannot dismiss it without an answer.
                jsAlert = getBaseIOSConfirmBuilder(message, result)
                        .setNegativeButton(ctx.getResources().getString(R.string.dialog_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                        dialog.dismiss();
                                    }
                                })
                        .createConfirm();
                jsAlert.setCancelable(false);
                jsAlert.show();

                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Clears session and persistent cookies. API 21 and later removes them asynchronously and
     * flushes to storage; older versions need CookieSyncManager created before getInstance() and
     * sync() can be used.
     */
    private void removeCookie() {
        CookieSyncManager.createInstance(CorpContextHolder.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void setSettings() {
        WebSettings webSettings = this.getSettings();
        userAgent = CorpConfig.isCorp ? AppUtils.getUserAgent(webSettings)
                : AppUtils.getUserAgentForOtherCorp(webSettings);
        webSettings.setUserAgentString(userAgent);
        webSettings.setJavaScriptEnabled(true);

        //api says 任何带有ID的HTML元素都可以存储本地内容。这样可以方便APP在无网络环境下运行。适应LocalStorage和sessionStorage两个浏览器上的HTML5本地存储机制。
        webSettings.setAppCacheEnabled(true);//设置缓存
        webSettings.setAppCachePath(CorpConfig.appContext.getCacheDir().getAbsolutePath());//路径
        webSettings.setDomStorageEnabled(true);//dom存储api可用
        webSettings.setDatabaseEnabled(true);//使用databaseapi
        webSettings.setSaveFormData(true);
        webSettings.setGeolocationEnabled(true); //允许地理定位
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Remote inspection of page contents is turned on only in debug builds.
        if (Env.isDebug) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // On API 21 and later, third-party cookies and mixed content are not allowed by default,
        // so both are enabled here explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(this, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * Shared builder with the message and an OK button that confirms the JsResult; callers add
     * their own buttons and choose an alert or a confirm layout.
     */
    public ConfirmDialog.Builder getBaseIOSConfirmBuilder(String message, final JsResult result) {
        return new ConfirmDialog.Builder(this.ctx)
                .setMessage(message)
                .setPositiveButton(ctx.getResources().getString(R.string.dialog_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                                dialog.dismiss();
                            }
                        });
    }


    /**
     * The field initializer runs before the constructor body, so the handler exists when reloadOpt
     * is created. The handler is bound to the looper of the thread that builds the view.
     */
    Handler handler = new CorpWebViewHandler(this);

    /**
     * Order id taken from the last payment URL and passed back in the result page URL.
     */
    private String orderId = "";
    private static final int SDK_PAY_FLAG = 1001;

    /**
     * Static and weakly referenced so queued messages do not keep a destroyed view alive; a
     * message that arrives after the view is collected is dropped.
     */
    public static class CorpWebViewHandler extends Handler {
        private WeakReference<CorpWebView> weakReference;

        public CorpWebViewHandler(CorpWebView webView) {
            this.weakReference = new WeakReference<CorpWebView>(webView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CorpWebView wv = weakReference.get();
            if (wv == null) {
                return;
            }
            switch (msg.what) {
                case RELOAD:
                    wv.reload();
                    break;
                case SHOW_ERROR_PAGE:
                    wv.showErrorPage();
                    break;
                case SDK_PAY_FLAG:
                    // The result parameter is true only when resultStatus equals "9000". Example:
                    // out_trade_no "T1" and orderId "42" give
                    // "...?out_trade_no=T1&result=true&orderid=42". Parse errors are caught and
                    // nothing is loaded.
                    if(msg.obj == null) {
                        return;
                    }
                    try {
                        HashMap<String, String> resultHashMap = (HashMap<String, String>) msg.obj;
                        String resultStatus = resultHashMap.get("resultStatus");
                        String outTradeNo = "";
                        String toJson = resultHashMap.get("result");

                        if(!TextUtils.isEmpty(toJson)) {
                            JSONObject resultObj = new JSONObject(toJson);
                            if (resultObj.length() > 0) {
                                JSONObject responseObj = resultObj.optJSONObject("alipay_trade_app_pay_response");
                                outTradeNo = responseObj.optString("out_trade_no");
                            }
                        }
                        String url = "https://travel-portal.example/travel/payTransfer.html?out_trade_no=" +
                                outTradeNo + "&result=" + "9000".equals(resultStatus) + "&orderid=" + wv.orderId;
                        Log.e("AliPay", url);
                        wv.loadUrl(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * 显示错误页面
     */
    private void showErrorPage() {
        CorpSplashView.getInstance(CorpEngine.currentActivity(), new OnNoNetRetryListerner() {
            @Override
            public void onRetry() {
                timeStamp = Calendar.getInstance().getTimeInMillis() / 1000;
                reload();
            }
        }).showMask(0);
        if (mLoadingDisplayListener != null) {
            mLoadingDisplayListener.hideLoading(0);
        }
        CorpWebView.this.stopLoading();
    }

    /**
     * Below API 21 only: copies the WebView cookies for url into OkGo's store, so the fetch in
     * shouldInterceptRequest sends the same session. Example: "a=1; b=2" is split on ";" into two
     * cookies saved for that host.
     */
    private void syncCookieLoadForRequest(String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                String cookieStr = CookieManager.getInstance().getCookie(url);
                HttpUrl httpUrl = HttpUrl.parse(url);
                List<Cookie> cookies;
                if (!TextUtils.isEmpty(cookieStr)) {
                    String[] cookieArr = cookieStr.split(";");
                    cookies = new ArrayList<>(cookieArr.length);
                    for (String s : cookieArr) {
                        Cookie c = Cookie.parse(httpUrl, s);
                        cookies.add(c);
                    }
                    OkGo.getInstance().getCookieJar().getCookieStore().saveCookie(
                            httpUrl, cookies);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void syncCookieSaveFromResponse(String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (!TextUtils.isEmpty(url)) {
                    List<Cookie> cookies = OkGo.getInstance().getCookieJar().getCookieStore().getCookie(HttpUrl.parse(url));
                    if (com.selvetix.htkjtrip.corpfoundation.utils.IOUtils.isListEmpty(lastCookieList)) {
                        lastCookieList = cookies;
                    } else {
                        if (!com.selvetix.htkjtrip.corpfoundation.utils.IOUtils.isListEmpty(lastCookieList)
                                && !com.selvetix.htkjtrip.corpfoundation.utils.IOUtils.isListEmpty(cookies)) {
                            for (Cookie lastCookie : lastCookieList) {
                                if (cookies.contains(lastCookie)) {
                                    cookies.remove(lastCookie);
                                }
                            }
                        }
                        if (!com.selvetix.htkjtrip.corpfoundation.utils.IOUtils.isListEmpty(cookies)) {
                            for (Cookie cookieItem : cookies) {
                                CookieManager.getInstance().setCookie(url, cookieItem.toString());
                            }
                        }
                        lastCookieList = cookies;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Worked out from the history list: if the current index is 0, a step of -1 gives -1 and
     * returns false; if it is 2, the step gives 1, which is in range. An empty list has index -1
     * and always returns false.
     */
    @Override
    public boolean canGoBack() {
        return canGoBackOrForward(-1);
    }

    @Override
    public boolean canGoBackOrForward(int steps) {
        WebBackForwardList mWebBackForwardList = copyBackForwardList();
        if (mWebBackForwardList.getCurrentIndex() >= 0) {
            int index = mWebBackForwardList.getCurrentIndex() + steps;
            return index >= 0 && index < mWebBackForwardList.getSize();
        }
        return false;
    }

    @Override
    public boolean canGoForward() {
        return canGoBackOrForward(1);
    }

    @Override
    public void executeJS(String js, ValueCallback valueCallback) {
        if (TextUtils.isEmpty(js)) {
            return;
        }

        final String finalJS = js;

        final ValueCallback callback = valueCallback;
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript("javascript:" + finalJS, callback);
            }
        });
    }

    @Override
    public String getFrameTitle() {
        return frameTitle;
    }

    @Override
    public String getJsBackMethod() {
        return jsBackMethod;
    }

    @Override
    public View getWebView() {
        return this;
    }

    public boolean isPageFinished() {
        return isPageFinished;
    }

    @Override
    public void loadMidPage(String analyzingContent) {
        this.loadData(analyzingContent, "text/html", "utf-8");
    }

    @Override
    public void loadUrl(String url) {

        CorpLog.d(TAG, "loadUrl is " + url);
        isPostMethod = false;
        if (url.startsWith("javascript")) {
            super.loadUrl(url);
            return;
        }

        if (url.startsWith("/data")) {
            url = "file://" + url;
        }

        this.redirectUrl = url;
        this.originLoadUrl = url;
        this.loadUrl = url;
        syncCookieLoadForRequest(this.loadUrl);

        super.loadUrl(url);
    }


    @Override
    public boolean onBackPressed() {
        boolean handled = true;
        if (jsAlert != null && jsAlert.isShowing()) {
            jsAlert.cancel();
        } else if (!TextUtils.isEmpty(getJsBackMethod())) {
            CorpLog.d("onBackPressed", jsBackMethod + "()");
            executeJS(jsBackMethod + "()", null);
        } else if (this.canGoBack()) {
            this.goBack();

            if (this.listener != null) {
                if (!canGoBack()) {
                    listener.shouldUpdateBackText(false);
                }
            }

        } else {
            handled = false;
        }

        return handled;
    }


    @Override
    public void onDestroy() {
        CorpLog.e(TAG, "onDestroy");
        if (mLoadingDisplayListener != null) {
            mLoadingDisplayListener.hideLoading(0);
        }
        stopLoading();
        removeAllViews();
        destroy();
        reloadOpt.reset();
        reloadOpt.unregisterReceiver();

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void postUrl(String url, byte[] postData) {
        CorpLog.i(TAG, "this is a post method");

        if (url.startsWith("javascript")) {
            this.loadUrl(url);
            return;
        }

        if (url.startsWith("/data")) {
            url = "file://" + url;
        }
        this.redirectUrl = url;
        this.originLoadUrl = url;
        this.loadUrl = url;
        syncCookieLoadForRequest(this.loadUrl);

        isPostMethod = true;
        this.postData = postData;

        super.postUrl(url, postData);
    }

    @Override
    public void reload() {
        if (isPostMethod) {
            postUrl(getUrl(), this.postData);
        } else {
            super.reload();
        }
    }

    @Override
    public void setFrameTitle(String title) {
        this.frameTitle = title;
    }

    @Override
    public void setJsBackMethod(String method) {
        this.jsBackMethod = method;
    }

    public void setListener(NaviBarUpdateBackListener listener) {
        this.listener = listener;
    }

    public void setLoadErrorListener(OnLoadWVErrorListener loadErrorListener) {
        this.mLoadErrorListener = loadErrorListener;
    }

    public void setLoadingDisplayListener(OnLoadingDisplayListener mLoadingDisplayListener) {
        this.mLoadingDisplayListener = mLoadingDisplayListener;
    }

    /**
     * 分发处理,唤起leoma中handler方法
     */
    private void dispatchHandler(String handlerName, String data) {
        LeomaInteractionBean bean = new LeomaInteractionBean();
        String handler = "";
        if ("navi".equals(handlerName)) {

            handler = "AppNavigator" + "." + "init_frame";
        } else if ("open_url".equals(handlerName)) {
            handler = "Business.open_url";
        }

        if (!TextUtils.isEmpty(handler)) {
            bean.setHandler(handler);

            bean.setInterAction(1);
            bean.setData((new JsonParser().parse(data).getAsJsonObject()));
            Leoma.getInstance().LeomaInterActionDispatcher(bean, null);
        }
    }


    /**
     * Opens url with ACTION_VIEW and returns true if an activity started. If none can handle it,
     * it shows suggest in a dialog when suggest is non-empty and returns false.
     */
    private boolean awakenThirdApp(String url, String suggest) {
        boolean ret = false;
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            getContext().startActivity(intent);
            ret = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            if (!TextUtils.isEmpty(suggest)) {
                ConfirmDialog dialog = new ConfirmDialog.Builder(getContext()).setMessage(suggest)
                        .setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).createAlert();
                dialog.show();
            }
        }
        return ret;
    }

}

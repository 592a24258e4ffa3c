/*
 * Shows the web page whose URL arrives as the intent's "content" extra in a WebView with
 * JavaScript, DOM storage, database and geolocation turned on, and lets that page talk to the app
 * through a bridge registered as "invoiceJSHook". When the page calls the bridge, the listener
 * from initListener decides whether to act. It then either sends the URL through ApiClient or
 * opens the invoice detail screen. A successful response is Base64-encoded and passed back to the
 * page's responseFromMobile function along with the stored resultCode. invoiceBridge is created in
 * initView and must exist before initData registers it and initListener sets its listener.
 */
package net.quanotec.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yodoo.crec.android.R;

import java.io.File;
import java.io.UnsupportedEncodingException;

import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.js.WebInvoiceBridge;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 网页视图
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BaseActivity implements DownloadListener, WebView.FindListener {

	@ViewInject(value = R.id.vb_content)
	private WebView webView;
	private WebInvoiceBridge invoiceBridge;
	/**
	 * Code from the last accepted bridge call, read later by invoiceCallback when the response
	 * arrives, so a second call made before the first response comes back overwrites it.
	 */
	private int resultCode;

	/**
	 * 发票查询回调
	 */
	private HttpRequest.ResultCallback<String> invoiceCallback = new HttpRequest.ResultCallback<String>() {

		@Override
		public void onSuccess2(String data) {
			handleResult(data);
		}

		@Override
		public void onError2(int eCode, String strMsg) {
			// Failures only log and toast; the page receives no callback.
			logDebug(eCode + "==onRequestFailure===" + strMsg);
			showToast(strMsg);
		}

		// NO_WRAP keeps the Base64 text free of line breaks, so it fits inside the single-quoted
		// JavaScript literal. With resultCode 2 the script is
		// javascript:responseFromMobile('<base64>',2). If encoding fails, jsStr stays null and
		// runScript skips it.
		public void handleResult(String arg0) {
			logDebug("onRequestSuccess arg0===" + arg0);
			String json = arg0;
			// javascript
			String jsStr = null;
			try {
				// BASE64编码
				String invoiceinfo = Base64.encodeToString(json.getBytes("UTF-8"), Base64.NO_WRAP);
				jsStr = "javascript:responseFromMobile('" + invoiceinfo + "'," + resultCode + ")";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// 调用js方法
			runScript(jsStr);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		setTitleBarVisible(false);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		invoiceBridge = new WebInvoiceBridge();
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// 标题
		String title = getIntentBundle().getString("title");
		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		} else {
			setTitle(R.string.app_name);
		}
		setBackTitleRes(R.string.back); // 设置左标题
		// 判断是否为发票功能
		if (getIntentBundle().getBoolean("invoiceScan")) {
			getRightImageButton().setVisibility(View.VISIBLE);
			getRightImageButton().setImageResource(R.drawable.z_invoice_query);
		}
		// 获取缓存路径
		File distFile = getApplicationContext().getDir("database", Context.MODE_PRIVATE);
		String distPath = distFile.getPath();
		// HTML5数据库启动
		WebSettings settings = webView.getSettings();
		// web view设置
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setJavaScriptEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setGeolocationDatabasePath(distPath);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setAllowFileAccess(true);
		// Every load goes to the network and ignores cached copies.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Drops any object under this name so page scripts see only the invoice bridge added next.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		// 发票javascript交互
		webView.addJavascriptInterface(invoiceBridge, "invoiceJSHook");
		webView.setFocusableInTouchMode(true);
		// 设置回调事件
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded inside this same WebView; returning true tells the WebView
				// the app handled the navigation.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error aborts the load.
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// This callback also fires for failed sub-resources such as images, so one broken
				// resource shows the toast.
				showToast(R.string.toast_webview_load_failure);
				dismissLoadingDialog();
			}
		});

		// 设置WebChromeClient
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				askLocation(origin, callback);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The page's own title replaces the one taken from the "title" extra.
				setTitle(title);
			};

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The loading dialog shown before loadUrl closes only when progress reaches 100.
				if (progress == 100) {
					dismissLoadingDialog();
				}
				super.onProgressChanged(view, progress);
			}

			@Override
			public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
				// Grants twice the requested space, e.g. 5 MB needed gives a 10 MB quota.
				quotaUpdater.updateQuota(spaceNeeded * 2);
			}
		});
		webView.setFindListener(this); // 发现监听
		webView.setDownloadListener(this); // 下载监听
		// 加载内容
		String content = getIntentBundle().getString("content");
		// 判断是否为微信页面
		try {
			// A null content or a URL without a host throws inside this try, which is caught, so
			// the page is still loaded below.
			Uri uri = Uri.parse(content);
			String host = uri.getHost();
			if (host.contains("weixin.qq.com")) {
				AppUtils2.openWeixinPage(this);
				finish();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 加载页面
		showLoadingDialog(currentActivity, R.string.is_loading).show();
		// Loads the "content" URL in the WebView after showing the loading dialog.
		webView.loadUrl(content);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		invoiceBridge.setListener(new WebInvoiceBridge.WebInvoiceListener() {

			@Override
			public void onResponse(String url, int code) {
				// Only the invoice page that the screen was opened with, on its own site, may have
				// the app send requests with the user's session.
				Uri page = Uri.parse(String.valueOf(webView.getUrl()));
				Uri start = Uri.parse(String.valueOf(getIntentBundle().getString("content")));
				if (code != 4 && (!getIntentBundle().getBoolean("invoiceScan") || !TextUtils.equals(page.getScheme(), start.getScheme())
						|| !TextUtils.equals(page.getAuthority(), start.getAuthority()))) {
					return;
				}
				resultCode = code;
				logDebug("code==" + code + "==response==" + url);
				// Code 4 treats the URL as an invoice item and opens the detail screen instead of
				// making a request.
				if (code != 4) {
					// 发送业务逻辑
					ApiClient.getInstance(WebActivity.this).sendInvoiceRequest(url, invoiceCallback);
				} else {
					openInvoiceMsg(url);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back walks the page history first and leaves the screen only when there is none.
		if (webView.canGoBack()) {
			webView.goBack(); // 后退
		} else {
			super.onBackPressed(); // 退出页面
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// Downloads are handed to whatever app views the URL, and this screen closes.
		dismissLoadingDialog();
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
		finish();
	}

	@Override
	public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
		// Find results are used only to close the loading dialog.
		dismissLoadingDialog();
	}

	@Override
	public void onRightIbClick(View v) {
		super.onRightIbClick(v);
		// 手势扫描
		openActivity(GestureZoomActivity.class);
	}

	/**
	 * 运行javascript
	 */
	private void runScript(final String script) {
		try {
			// Null or empty scripts are skipped; post queues the load on the WebView's own thread,
			// so this may be called from any thread.
			if (!TextUtils.isEmpty(script)) {
				webView.post(new Runnable() {

					@Override
					public void run() {
						webView.loadUrl(script);
					}
				});
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 打开发票信息
	 */
	private void openInvoiceMsg(String item) {
		// The web screen finishes after opening the detail screen, so Back does not return to it.
		Bundle bundle = new Bundle();
		bundle.putString("invoiceItem", item);
		bundle.putBoolean("invoice_status", true);
		openActivity(InvoiceMsgActivity.class, bundle);
		finish();
	}
}
